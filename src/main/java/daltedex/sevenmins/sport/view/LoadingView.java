package daltedex.sevenmins.sport.view;

import android.view.View;

/**
 * A placeholder shown while a screen loads: a loading state, an error state with a retry button,
 * and hidden once the content is there.
 */
public interface LoadingView {

    void setRetryClickLis(View.OnClickListener listener);

    void showLoading();

    void showError();

    void hide();

    /**
     * The content has arrived, so the placeholder goes away.
     */
    default void showContent() {
        hide();
    }
}
