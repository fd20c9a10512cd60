/*
 * Builds a dialog themed with Theme_Material_Dialog whose title, content and buttons come from app
 * layouts instead of the stock AlertDialog parts. The Builder inflates one root layout with a
 * content panel and a bottom panel when it is constructed, and hands that root to the base builder
 * as the dialog view, so later content setters only swap what sits inside the content panel. Title
 * and icon setters edit a separately inflated title layout, while button setters show or hide two
 * buttons held in an inflated button row. The dialog made by create() is kept in a field so button
 * clicks and dismiss() can reach it.
 */
package com.daltedex.business.func.noah.presentation.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.support.v7.app.AlertDialog;
import android.support.v7.view.ContextThemeWrapper;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.daltedex.business.R;

public class CustomAlertDialog extends AlertDialog {
    /**
     * Wraps the given context in the dialog theme before the base dialog uses it.
     */
    protected CustomAlertDialog(Context context) {
        super(getWrapperThemeContext(context));
    }

    public static class Builder extends AlertDialog.Builder {
        /**
         * Every layout below is inflated with a null parent, so the root layout parameters in
         * those layout files are not applied.
         */
        protected LayoutInflater layoutInflater;
        /**
         * Inflated title layout holding title, sub_title and icon views; it reaches the dialog
         * only once setCustomTitle(title, subTitle) installs it.
         */
        private View titlePanel;
        /**
         * The single view given to the base builder; setView always passes this root, never the
         * caller's view.
         */
        private View rootView;
        /**
         * Holds the current content view, with one child after each setView call that gets a
         * non-null view.
         */
        private ViewGroup contentPanel;
        /**
         * Holds either the default button row or a view from setCustomBottomView.
         */
        private ViewGroup bottomPanel;
        /**
         * Both buttons live inside defaultButtons and start GONE; they stay referenced even when a
         * custom bottom view replaces that row.
         */
        private Button positiveButton;
        private Button negativeButton;
        private View defaultButtons;
        /**
         * Set only by create(); the base show() also goes through create(), so after show() this
         * is the shown dialog.
         */
        private AlertDialog dialog;

        public Builder(Context context) {
            // The theme is applied twice, once through the wrapped context and once as the
            // builder's theme id.
            super(getWrapperThemeContext(context), R.style.Theme_Material_Dialog);
            init();
        }

        /**
         * Order matters: the inflater must exist before setupPanel inflates, and setView(null)
         * needs contentPanel from setupPanel; it hides the empty content panel and registers
         * rootView with the base builder.
         */
        private void init() {
            layoutInflater = LayoutInflater.from(getContext());
            setupPanel();
            setView((View) null);
        }

        /**
         * Called after every button setter. The panel is hidden when both default buttons are
         * GONE, even if it holds a custom bottom view then, and shown when either is visible; e.g.
         * after setCustomBottomView(null) empties it, setPositiveButton("OK", l) shows the panel
         * and re-adds the button row.
         */
        private void setBottomPanelVisible() {
            if (null != positiveButton && null != negativeButton) {
                boolean isP = positiveButton.getVisibility() == View.VISIBLE;
                boolean isN = negativeButton.getVisibility() == View.VISIBLE;
                if (!isP && !isN) {
                    bottomPanel.setVisibility(View.GONE);
                } else {
                    bottomPanel.setVisibility(View.VISIBLE);
                }
            }
            // Restores the default row only when the panel is empty; a custom bottom view stays in
            // place and the default buttons remain detached.
            if (bottomPanel.getChildCount() == 0) {
                bottomPanel.addView(defaultButtons);
            }
        }

        /**
         * Inflates the three parts once per builder; the bottom panel's own children from its
         * layout are removed and replaced by the button row, which starts hidden until a button
         * setter gives a button text.
         */
        private void setupPanel() {
            titlePanel = layoutInflater.inflate(R.layout.dialog_custom_title_with_subtitle, null);
            defaultButtons = layoutInflater.inflate(R.layout.material_dialog_buttons, null);
            positiveButton = defaultButtons.findViewById(R.id.positive_button);
            negativeButton = defaultButtons.findViewById(R.id.negative_button);
            positiveButton.setVisibility(View.GONE);
            negativeButton.setVisibility(View.GONE);

            rootView = layoutInflater.inflate(R.layout.dialog_content_with_buttons, null);
            bottomPanel = rootView.findViewById(R.id.bottom_panel);
            bottomPanel.removeAllViews();
            bottomPanel.addView(defaultButtons);
            bottomPanel.setVisibility(View.GONE);
            contentPanel = rootView.findViewById(R.id.content_panel);
        }

        /**
         * Points the window callback at the dialog itself, so the window's key, touch and focus
         * events go to the dialog's handlers.
         */
        public AlertDialog create() {
            // Each call replaces the stored dialog, so dismiss() and button clicks then act on the
            // newest one.
            dialog = super.create();
            if (dialog.getWindow() != null) {
                dialog.getWindow().setCallback(dialog);
            }
            return dialog;
        }

        /**
         * Acts only on the last dialog from create() and only while it is showing; before create()
         * or after closing it does nothing.
         */
        public void dismiss() {
            if(dialog != null && dialog.isShowing()){
                dialog.dismiss();
            }
        }

        /**
         * Defaults for subclasses, read from the app's cancel and ok strings through the builder's
         * themed context.
         */
        protected String getNegativeButtonText() {
            return getResString(R.string.cancel);
        }

        protected String getPositiveButtonText() {
            return getResString(R.string.ok);
        }

        protected String getResString(int resId) {
            return getContext().getString(resId);
        }

        /**
         * Formats with args via Context.getString, e.g. a string "%1$d items" with args 3 gives "3
         * items".
         */
        protected String getResString(int resId, Object... args) {
            return getContext().getString(resId, args);
        }

        /**
         * Hooks run at the end of setNegativeButton and setPositiveButton with the configured
         * button so subclasses can restyle it; they do nothing here.
         */
        protected void onNegativeButton(Button button) {
        }

        protected void onPositiveButton(Button button) {
        }

        /**
         * Hands the adapter to the base builder's own list, not to the content panel used by
         * setCustomListView.
         */
        public Builder setAdapter(ListAdapter adapter, DialogInterface.OnClickListener listener) {
            super.setAdapter(adapter, listener);
            return this;
        }

        /**
         * Only BUTTON_POSITIVE and BUTTON_NEGATIVE are handled; any other value changes nothing.
         */
        public Builder setButtonEnable(int which, boolean enable) {
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    if (null != positiveButton) {
                        positiveButton.setEnabled(enable);
                    }
                    break;
                case DialogInterface.BUTTON_NEGATIVE:
                    if (null != negativeButton) {
                        negativeButton.setEnabled(enable);
                    }
                    break;
            }
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            super.setCancelable(cancelable);
            return this;
        }

        /**
         * Replaces the whole bottom panel, default buttons included, with the given view and shows
         * it; with null the panel is just emptied and keeps its visibility, and a later button
         * setter puts the default row back.
         */
        public Builder setCustomBottomView(View view) {
            if (null != bottomPanel) {
                bottomPanel.removeAllViews();
                if (null != view) {
                    bottomPanel.removeAllViews();
                    bottomPanel.addView(view);
                    bottomPanel.setVisibility(View.VISIBLE);
                }
            }
            return this;
        }

        /**
         * The list replaces any message or earlier content in the content panel; item clicks go
         * straight to the caller's listener and do not dismiss the dialog.
         */
        public Builder setCustomListView(ListAdapter adapter, AdapterView.OnItemClickListener listener) {
            ListView view = (ListView) layoutInflater.inflate(R.layout.dialog_content_with_listview, null);
            view.setAdapter(adapter);
            view.setOnItemClickListener(listener);
            setView(view);
            return this;
        }

        public Builder setCustomTitle(View customTitleView) {
            super.setCustomTitle(customTitleView);
            return this;
        }

        /**
         * An empty or null subtitle hides the subtitle view; the title layout becomes the dialog
         * title only when the title is non-empty, so with an empty title the subtitle change stays
         * in the layout but nothing is installed.
         */
        public Builder setCustomTitle(CharSequence title, CharSequence subTitle) {
            TextView textView = titlePanel.findViewById(R.id.title);
            TextView tv = titlePanel.findViewById(R.id.sub_title);
            if (TextUtils.isEmpty(subTitle)) {
                tv.setVisibility(View.GONE);
            } else {
                tv.setText(subTitle);
                tv.setVisibility(View.VISIBLE);
            }
            if (!TextUtils.isEmpty(title)) {
                textView.setText(title);
                setCustomTitle(titlePanel);
            }
            return this;
        }

        /**
         * Edits the icon in the title layout, so it appears only once that layout is the dialog
         * title via setTitle or setCustomTitle(title, subTitle); resource id 0 hides it.
         */
        public Builder setIcon(int iconId) {
            ImageView iconView = titlePanel.findViewById(R.id.icon);
            if (iconId == 0) {
                iconView.setVisibility(View.GONE);
            } else {
                iconView.setVisibility(View.VISIBLE);
                iconView.setImageResource(iconId);
            }
            return this;
        }

        @Override
        public Builder setIcon(Drawable drawable) {
            ImageView iconView = titlePanel.findViewById(R.id.icon);
            if (drawable == null) {
                iconView.setVisibility(View.GONE);
            } else {
                iconView.setVisibility(View.VISIBLE);
                iconView.setImageDrawable(drawable);
            }
            return this;
        }

        public Builder setInverseBackgroundForced(boolean useInverseBackground) {
            super.setInverseBackgroundForced(useInverseBackground);
            return this;
        }

        public Builder setMessage(int messageId) {
            return setMessage(getResString(messageId));
        }

        /**
         * Each call inflates a fresh message layout into the content panel, so the last of
         * setMessage, setView or a list setter wins.
         */
        public Builder setMessage(CharSequence message) {
            View view = layoutInflater.inflate(R.layout.dialog_content_with_message, null);
            ((TextView) view.findViewById(R.id.message)).setText(message);
            setView(view);
            return this;
        }

        public Builder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
            return setNegativeButton(getResString(textId), listener);
        }

        /**
         * Empty or null text hides the button but still stores the listener; a click calls the
         * listener with the created dialog and BUTTON_NEGATIVE, then always dismisses, so a
         * listener cannot keep the dialog open.
         */
        public Builder setNegativeButton(CharSequence text, final DialogInterface.OnClickListener listener) {
            if (null != negativeButton) {
                if (TextUtils.isEmpty(text)) {
                    negativeButton.setVisibility(View.GONE);
                } else {
                    negativeButton.setVisibility(View.VISIBLE);
                }
                negativeButton.setText(text);
                negativeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (null != listener) {
                            listener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                        }
                        dismiss();
                    }
                });
                onNegativeButton(negativeButton);
            }
            setBottomPanelVisible();
            return this;
        }

        public Builder setOnCancelListener(DialogInterface.OnCancelListener onCancelListener) {
            super.setOnCancelListener(onCancelListener);
            return this;
        }

        public Builder setOnDismissListener(DialogInterface.OnDismissListener onDismissListener) {
            super.setOnDismissListener(onDismissListener);
            return this;
        }

        public Builder setOnKeyListener(DialogInterface.OnKeyListener onKeyListener) {
            super.setOnKeyListener(onKeyListener);
            return this;
        }

        public Builder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
            return setPositiveButton(getResString(textId), listener);
        }

        /**
         * Same flow as setNegativeButton, reporting BUTTON_POSITIVE to the listener before the
         * dialog is dismissed.
         */
        public Builder setPositiveButton(CharSequence text,
                                         final DialogInterface.OnClickListener listener) {
            if (null != positiveButton) {
                if (TextUtils.isEmpty(text)) {
                    positiveButton.setVisibility(View.GONE);
                } else {
                    positiveButton.setVisibility(View.VISIBLE);
                }
                positiveButton.setText(text);
                positiveButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (null != listener) {
                            listener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                        }
                        dismiss();
                    }
                });
                onPositiveButton(positiveButton);
            }
            setBottomPanelVisible();
            return this;
        }

        public Builder setRecycleOnMeasureEnabled(boolean enabled) {
            super.setRecycleOnMeasureEnabled(enabled);
            return this;
        }

        /**
         * Marks checkedItem as selected in single-choice mode; a click passes the clicked position
         * as the which argument and, unlike the button handlers, does not dismiss the dialog.
         */
        public Builder setSingleChoiceItems(android.widget.ListAdapter adapter, int checkedItem, final DialogInterface.OnClickListener listener) {
            ListView view = (ListView) layoutInflater.inflate(R.layout.dialog_content_with_listview, null);
            view.setAdapter(adapter);
            view.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            view.setItemChecked(checkedItem, true);
            view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
                    if (null != listener) {
                        listener.onClick(dialog, position);
                    }
                }
            });
            setView(view);
            return this;
        }

        public Builder setTitle(int titleId) {
            setTitle(getResString(titleId));
            return this;
        }

        /**
         * Goes through setCustomTitle with no subtitle, so a subtitle set earlier is hidden while
         * the icon state stays.
         */
        public Builder setTitle(CharSequence title) {
            setCustomTitle(title, null);
            return this;
        }

        /**
         * The inflated layout has no parent, so setView below gives it full width and content
         * height.
         */
        public Builder setView(int layoutResId) {
            setView(layoutInflater.inflate(layoutResId, null));
            return this;
        }

        /**
         * Null hides the content panel and keeps its old children; a non-null view replaces them
         * with MATCH_PARENT width and WRAP_CONTENT height; either way the base builder's view
         * becomes rootView.
         */
        public Builder setView(View view) {
            if (null == view) {
                contentPanel.setVisibility(View.GONE);
            } else {
                contentPanel.setVisibility(View.VISIBLE);
            }
            if (null != contentPanel && null != view) {
                contentPanel.removeAllViews();
                view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                contentPanel.addView(view);
            }
            if (null != rootView) {
                super.setView(rootView);
            }
            return this;
        }

        public AlertDialog show() {
            // Any exception from showing is logged and not rethrown. The caller then gets the
            // dialog created for this call, which is not shown.
            try {
                return super.show();
            } catch (Exception ex) {
                Log.w("CustomAlertDialog", "show failed", ex);
                return dialog;
            }

        }

    }

    /**
     * Used by both the dialog and the builder constructors so each gets the dialog theme.
     */
    private static Context getWrapperThemeContext(Context originContext) {
        return new ContextThemeWrapper(originContext, R.style.Theme_Material_Dialog);
    }
}
