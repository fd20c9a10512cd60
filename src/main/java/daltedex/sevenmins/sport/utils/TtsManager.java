/*
 * Lazily creates one TextToSpeech engine on the application context and shares it as a singleton.
 * The engine starts up asynchronously, so ready becomes true only after onInit reports SUCCESS.
 * Callers should check isReady before speaking through getTts.
 */
package daltedex.sevenmins.sport.utils;

import android.speech.tts.TextToSpeech;

import com.daltedex.business.bbase;

/**
 * 单例形式提供服务
 */
public class TtsManager {

    private static volatile TtsManager instance = null;

    private TextToSpeech mTts;

    private boolean ready;

    private final TextToSpeech.OnInitListener onInitListener = new TextToSpeech.OnInitListener() {
        @Override
        public void onInit(int status) {
            // A later onInit with a failure status sets ready back to false.
            if (status == TextToSpeech.SUCCESS) {
                ready = true;
            } else {
                ready = false;
            }
        }
    };

    private TtsManager() {
        mTts = new TextToSpeech(bbase.app(), onInitListener);
    }


    /**
     * This is double-checked locking: the volatile field lets the unsynchronized first check see a
     * fully constructed instance, and the lock ensures only one engine is created.
     */
    public static TtsManager getInstance() {
        if (instance == null) {
            synchronized (TtsManager.class) {
                if (instance == null) {
                    instance = new TtsManager();
                }
            }
        }
        return instance;
    }

    public TextToSpeech getTts() {
        return mTts;
    }

    public boolean isReady() {
        return ready;
    }
}
