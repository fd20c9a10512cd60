/*
 * Plays workout sound effects and looping background music for one course, tied to a lifecycle. On
 * create it checks its inputs, loads three short clips into a SoundPool keyed by name and, if the
 * music file exists, starts a looping MediaPlayer at 30% volume. On destroy it releases both.
 * Before create or after destroy the pool is null, so playSound returns without playing, and the
 * music controls do nothing without a player.
 */
package daltedex.sevenmins.sport.media.sound;

import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.OnLifecycleEvent;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.net.Uri;

import com.daltedex.fit.bean.FitCourse;

import daltedex.sevenmins.sport.refactoring.data.local.ActionFileHelper;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class SoundManager implements LifecycleObserver {
    private Map<String, Integer> sounds;
    private MediaPlayer mediaPlayer;
    private Context context;
    private FitCourse course;
    private SoundPool soundPool;

    /**
     * Nothing is loaded here; loading waits for the ON_CREATE event.
     */
    public SoundManager(Context context, Lifecycle lifecycle, FitCourse course) {
        this.context = context;
        this.course = course;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    public void init() {
        // Thrown during ON_CREATE dispatch, so a null course or context fails when the owner is
        // created, not at construction.
        if (course == null) {
            throw new IllegalArgumentException("course is null in soundManager");
        }

        if (context == null) {
            throw new IllegalArgumentException("context is null in soundManager");
        }

        loadSounds();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void onDestroy() {
        releaseResources();
    }

    /**
     * Nulls each handle after releasing it, so a repeated call and any later play or music call
     * find null and do nothing.
     */
    private void releaseResources() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (soundPool != null) {
            soundPool.release();
            soundPool = null;
        }
        sounds.clear();
    }

    private void loadSounds() {
        sounds = new HashMap<>();
        // At most 6 clips can sound at once, all on the music stream.
        soundPool = new SoundPool(6, AudioManager.STREAM_MUSIC, 100);
        // load returns an id at once while decoding continues in the background, so a clip played
        // before loading ends may be silent.
        sounds.put(SoundName.COUNTDOWN, soundPool.load(ActionFileHelper.getFilePath("abs_countdown.mp3"), 1));
        sounds.put(SoundName.BEGIN_WHISTLE, soundPool.load(ActionFileHelper.getFilePath("abs_begin_whistle.mp3"), 1));
        sounds.put(SoundName.END_WHISTLE, soundPool.load(ActionFileHelper.getFilePath("abs_end_whistle.mp3"), 1));

        // Music starts only if this file exists. On IOException the player is released and the
        // pause/resume methods do nothing.
        String path = ActionFileHelper.getFilePath("abs_music.mp3");
        File file = new File(path);
        if (file.exists()) {
            Uri uri = Uri.fromFile(file);
            // Releases a player left over from an earlier load before a new one replaces it.
            if (mediaPlayer != null) {
                mediaPlayer.release();
            }
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            try {
                mediaPlayer.setDataSource(context, uri);
                // prepare() runs synchronously, so the file is ready on the calling thread before
                // start().
                mediaPlayer.prepare();
                mediaPlayer.setLooping(true);
                mediaPlayer.setVolume(0.3f, 0.3f);
                mediaPlayer.start();
            } catch (IOException e) {
                e.printStackTrace();
                mediaPlayer.release();
                mediaPlayer = null;
            }

        }
    }

    public void playSound(String name) {
        if (soundPool == null || sounds == null) {
            return;
        }

        // An id of 0 is skipped; any other id plays at full volume, priority 50, with no loop and
        // at normal rate.
        int soundId = sounds.get(name);
        if (soundId != 0) {
            soundPool.play(soundId, 1.0f, 1.0f, 50, 0, 1.0f);
        }
    }

    /**
     * true starts and false pauses; each branch checks isPlaying first, so repeated calls change
     * nothing, as with pauseMusic and resumeMusic.
     */
    public void setMusicPlaying(boolean playing) {
        if (playing) {
            if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
                mediaPlayer.start();
            }
        } else {
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            }
        }
    }

    public void pauseMusic() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
    }

    public void resumeMusic() {
        if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
            mediaPlayer.start();
        }
    }

    /**
     * The keys used in the sounds map; playSound only finds entries for these three names.
     */
    public @interface SoundName {
        String BEGIN_WHISTLE = "begin_whistle";
        String END_WHISTLE = "end_whistle";
        String COUNTDOWN = "countdown";
    }
}
