package daltedex.sevenmins.sport.refactoring.presentation.ui.widget;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import daltedex.sevenmins.sport.R;

/**
 * The prompt over a video on mobile data: the cover, the video's size and a play button. Its
 * views are inflated from the stub the first time it shows.
 */
public class MobileNetworkWidget {

    public interface MobileNetworkListener {
        void onPlayClick();
    }

    private static final int BYTES_PER_MB = 1024 * 1024;

    private ViewStub viewStub;
    private View rootView;
    private MobileNetworkListener listener;
    private String coverUrl;
    private int videoSize;

    public void bindViewStub(ViewStub stub) {
        viewStub = stub;
    }

    public void setListener(MobileNetworkListener listener) {
        this.listener = listener;
    }

    public void setCoverUrl(String url) {
        coverUrl = url;
    }

    /**
     * The size in bytes; the prompt shows it in whole MB.
     */
    public void setVideoSize(int size) {
        videoSize = size;
    }

    public void show() {
        if (rootView == null) {
            rootView = viewStub.inflate();
            rootView.findViewById(R.id.tv_mobile_network_play).setOnClickListener(v -> {
                if (listener != null) {
                    listener.onPlayClick();
                }
            });
        }
        TextView hint = rootView.findViewById(R.id.tv_mobile_network_hint);
        hint.setText(rootView.getContext().getString(R.string.mobile_network_hint, Math.max(1, videoSize / BYTES_PER_MB)));
        if (!TextUtils.isEmpty(coverUrl)) {
            Glide.with(rootView.getContext()).load(coverUrl).into((ImageView) rootView.findViewById(R.id.iv_mobile_network_cover));
        }
        rootView.setVisibility(View.VISIBLE);
    }

    public void hide() {
        if (rootView != null) {
            rootView.setVisibility(View.GONE);
        }
    }

    public boolean isShowing() {
        return rootView != null && rootView.getVisibility() == View.VISIBLE;
    }
}
