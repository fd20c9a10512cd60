/*
 * Builds its view tree in code: an ExoPlayerView fills the widget and holds a VideoView that does
 * the decoding, plus a PlayerControlView along the bottom with play and volume buttons. A centred
 * retry text shows only after an error. Two flags carry the state: playing is the requested state,
 * and prepared says whether the VideoView is ready, so setPlaying can come before or after
 * setVideoUrl and onPrepared starts playback if it was asked for. firstLoad is reset by each
 * setVideoUrl, so onPlayStateChanged reports true only for the first start of a load.
 */
package daltedex.sevenmins.sport.player;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ui.PlayerControlView;

import daltedex.sevenmins.sport.R;

/**
 * Online video player: the video in an ExoPlayerView with a control panel (play/pause, volume,
 * retry after an error). Taps on the video show or hide the panel. Loading, playing, errors and
 * the end of the video are reported to the PlayerListener, every click to the ClickListener.
 */
public class ExoVideoWidget extends FrameLayout {

    public enum EnumClick {
        VIDEO, BTN_RETRY, BTN_PLAY, BTN_PAUSE, BTN_VOLUME
    }

    public interface PlayerListener {
        void onLoadingStart(String videoUrl);

        void onLoadingEnd(String videoUrl);

        void onPlayStateChanged(String videoUrl, boolean isFirstLoad);

        void onPlayError(String videoUrl, ExoPlaybackException ex);

        void onPlayCompleted(String videoUrl);
    }

    public interface ClickListener {
        void onClick(EnumClick clickType, View view, int viewStatus);
    }

    /** The view statuses passed with a click. */
    public static final class Companion {
        /**
         * Hide and volume-closed share 0, and show and volume-open share 1; the click type tells
         * which pair applies.
         */
        public int getStatusHide() {
            return 0;
        }

        public int getStatusShow() {
            return 1;
        }

        public int getStatusVolumeClose() {
            return 0;
        }

        public int getStatusVolumeOpen() {
            return 1;
        }
    }

    public static final Companion Companion = new Companion();

    private final ExoPlayerView playerView;
    private final VideoView videoView;
    private final PlayerControlView controlView;
    private final ImageView playButton;
    private final ImageView volumeButton;
    private final TextView retryButton;

    private PlayerListener playerListener;
    private ClickListener clickListener;
    /**
     * Set only by onPrepared and cleared by release, so a volume change before preparation only
     * updates the icon.
     */
    private MediaPlayer mediaPlayer;
    private String videoUrl;
    private boolean prepared;
    private boolean playing;
    private boolean firstLoad = true;
    private boolean volumeOpen = true;

    public ExoVideoWidget(Context context) {
        super(context);
        playerView = new ExoPlayerView(context);
        addView(playerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        videoView = new VideoView(context);
        playerView.addView(videoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        controlView = new PlayerControlView(context);
        playerView.addView(controlView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        LinearLayout buttons = new LinearLayout(context);
        buttons.setGravity(Gravity.CENTER);
        controlView.addView(buttons);
        playButton = addButton(context, buttons, android.R.drawable.ic_media_play);
        volumeButton = addButton(context, buttons, android.R.drawable.ic_lock_silent_mode_off);
        retryButton = new TextView(context);
        retryButton.setText(R.string.loading_retry);
        retryButton.setVisibility(GONE);
        addView(retryButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        videoView.setOnPreparedListener(this::onPrepared);
        // Clearing playing makes the button offer play again.
        videoView.setOnCompletionListener(mp -> {
            playing = false;
            updatePlayButton();
            if (playerListener != null) {
                playerListener.onPlayCompleted(videoUrl);
            }
        });
        videoView.setOnErrorListener((mp, what, extra) -> {
            prepared = false;
            retryButton.setVisibility(VISIBLE);
            if (playerListener != null) {
                playerListener.onPlayError(videoUrl, new ExoPlaybackException(ExoPlaybackException.TYPE_SOURCE,
                        new Exception("MediaPlayer error " + what + "/" + extra)));
            }
            // Returning true marks the error as handled, so MediaPlayer does not go on to call the
            // completion listener and VideoView shows no dialog of its own.
            return true;
        });
        playerView.setOnTouchToggleControl(view -> {
            if (controlView.isVisible()) {
                controlView.hide();
            } else {
                controlView.show();
            }
            // The status is read after toggling, so it reports the panel's new visibility: a tap
            // that opened the panel reports show.
            click(EnumClick.VIDEO, view, controlView.isVisible() ? Companion.getStatusShow() : Companion.getStatusHide());
        });
        playButton.setOnClickListener(v -> {
            // The click names the action chosen from the state before the toggle: a tap while
            // playing reports BTN_PAUSE and then pauses.
            click(playing ? EnumClick.BTN_PAUSE : EnumClick.BTN_PLAY, v, 0);
            setPlaying(!playing);
        });
        volumeButton.setOnClickListener(v -> {
            // The mute state flips and is applied before the click is reported, so the status
            // passed is the new one.
            volumeOpen = !volumeOpen;
            applyVolume();
            click(EnumClick.BTN_VOLUME, v, volumeOpen ? Companion.getStatusVolumeOpen() : Companion.getStatusVolumeClose());
        });
        retryButton.setOnClickListener(v -> {
            click(EnumClick.BTN_RETRY, v, 0);
            // Reloading the same URL leaves playing as it was, so a video that was meant to play
            // starts on its own once it is prepared again.
            setVideoUrl(videoUrl);
        });
    }

    private static ImageView addButton(Context context, LinearLayout parent, int icon) {
        ImageView button = new ImageView(context);
        button.setImageResource(icon);
        // Converts 48 dp to pixels: at density 2.0 a button is 96 by 96 px, and the cast drops any
        // fraction.
        int size = (int) (48 * context.getResources().getDisplayMetrics().density);
        parent.addView(button, new LinearLayout.LayoutParams(size, size));
        return button;
    }

    public void setPlayerListener(PlayerListener listener) {
        playerListener = listener;
    }

    public void setClickListener(ClickListener listener) {
        clickListener = listener;
    }

    public void setResizeMode(int resizeMode) {
        playerView.setResizeMode(resizeMode);
    }

    /**
     * Loads the video; it plays once prepared if playing is on.
     */
    public void setVideoUrl(String url) {
        videoUrl = url;
        prepared = false;
        // Each load starts with firstLoad true and prepared false, so setPlaying waits for
        // onPrepared, and the next start reports a first load.
        firstLoad = true;
        retryButton.setVisibility(GONE);
        if (playerListener != null) {
            playerListener.onLoadingStart(url);
        }
        videoView.setVideoURI(Uri.parse(url));
    }

    public void setPlaying(boolean play) {
        playing = play;
        // While not prepared, only the playing flag is stored; onPrepared calls back here with
        // true to start.
        if (play && prepared) {
            videoView.start();
            if (playerListener != null) {
                playerListener.onPlayStateChanged(videoUrl, firstLoad);
            }
            firstLoad = false;
        } else if (!play && videoView.isPlaying()) {
            videoView.pause();
        }
        updatePlayButton();
    }

    public boolean isPlaying() {
        return playing;
    }

    public boolean isPrepared() {
        return prepared;
    }

    public void release() {
        videoView.stopPlayback();
        // Dropping the MediaPlayer keeps applyVolume from touching the stopped player, and
        // clearing playing stops a later onPrepared from starting playback.
        mediaPlayer = null;
        prepared = false;
        playing = false;
    }

    private void onPrepared(MediaPlayer mp) {
        mediaPlayer = mp;
        prepared = true;
        // Applies any mute chosen before preparation, now that the MediaPlayer exists.
        applyVolume();
        if (playerListener != null) {
            playerListener.onLoadingEnd(videoUrl);
        }
        if (playing) {
            setPlaying(true);
        }
    }

    private void applyVolume() {
        volumeButton.setImageResource(volumeOpen ? android.R.drawable.ic_lock_silent_mode_off : android.R.drawable.ic_lock_silent_mode);
        if (mediaPlayer != null) {
            float volume = volumeOpen ? 1f : 0f;
            mediaPlayer.setVolume(volume, volume);
        }
    }

    private void updatePlayButton() {
        playButton.setImageResource(playing ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
    }

    private void click(EnumClick type, View view, int status) {
        if (clickListener != null) {
            clickListener.onClick(type, view, status);
        }
    }
}
