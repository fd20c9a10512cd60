/*
 * A single description row that inflates item_action_desc into itself and lets callers set the
 * text of its tv_action_desc view.
 */
package daltedex.sevenmins.sport.refactoring.presentation.ui.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import daltedex.sevenmins.sport.R;

public class ActionDescriptionItemView extends FrameLayout {

    TextView descText;

    public ActionDescriptionItemView(@NonNull Context context) {
        this(context, null);
    }

    public ActionDescriptionItemView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The other constructors funnel here, so the layout is inflated once whichever one is used and
     * descText is ready before setDesc can be called.
     */
    public ActionDescriptionItemView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        View.inflate(context, R.layout.item_action_desc, this);
        descText = findViewById(R.id.tv_action_desc);
    }

    public void setDesc(String desc) {
        descText.setText(desc);
    }
}
