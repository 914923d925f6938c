/*
 * Builds and shows a modal dialog whose body is a scrollable TextView, so long agreement text with
 * tappable links fits on screen. The Builder collects the title, the message and the two button
 * listeners. create() builds the dialog, shows it and then sizes it. refresh() later resizes the
 * last dialog the same Builder created, if it is still showing.
 */
package com.belrevex.open.fastaccess.channel;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * The user-agreement and privacy-policy dialog shown before first start. It cannot be cancelled:
 * the user must press 同意 or 拒绝. Links in the message (ClickableSpan) are clickable.
 */
public class AgreementDialog extends AlertDialog {

    /**
     * Protected, so outside this package and its subclasses instances come only from the Builder.
     */
    protected AgreementDialog(Context context) {
        super(context);
    }

    /**
     * Sets the dialog width to 85% of the current screen width.
     */
    void fitWidth() {
        if (getWindow() != null) {
            DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
            // For example, a 1080 px wide screen gives a width of 918 px, while the height keeps
            // the window's current value.
            getWindow().setLayout((int) (dm.widthPixels * 0.85f), getWindow().getAttributes().height);
        }
    }

    public static class Builder {
        private final Context context;
        private CharSequence title;
        private CharSequence message;
        private DialogInterface.OnClickListener positiveListener;
        private DialogInterface.OnClickListener negativeListener;
        /**
         * Remembers only the latest create() result, so refresh acts on that dialog and not on
         * earlier ones.
         */
        private AgreementDialog dialog;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(CharSequence message) {
            this.message = message;
            return this;
        }

        public Builder setPositiveButton(DialogInterface.OnClickListener listener) {
            this.positiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(DialogInterface.OnClickListener listener) {
            this.negativeListener = listener;
            return this;
        }

        /**
         * Builds the dialog and shows it.
         */
        public AgreementDialog create() {
            dialog = new AgreementDialog(context);
            dialog.setTitle(title);
            TextView messageView = new TextView(context);
            // Converts 16 dp to pixels: at density 3.0 this is 48 px on each side.
            int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
            messageView.setPadding(padding, padding, padding, padding);
            messageView.setText(message);
            // Without LinkMovementMethod, ClickableSpans in the message would not respond to taps.
            messageView.setMovementMethod(LinkMovementMethod.getInstance());
            ScrollView scrollView = new ScrollView(context);
            scrollView.addView(messageView);
            dialog.setView(scrollView);
            // Null listeners are allowed: the button then just dismisses the dialog.
            dialog.setButton(DialogInterface.BUTTON_POSITIVE, "同意", positiveListener);
            dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "拒绝", negativeListener);
            // Together with the next line, this stops the back key and outside taps from closing
            // the dialog, so only the two buttons end it.
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
            // Sizing runs after show(), once the dialog's window has been set up.
            dialog.fitWidth();
            return dialog;
        }

        /**
         * Fits the shown dialog to the screen again, e.g. after a rotation.
         */
        public void refresh() {
            if (dialog != null && dialog.isShowing()) {
                dialog.fitWidth();
            }
        }
    }
}
