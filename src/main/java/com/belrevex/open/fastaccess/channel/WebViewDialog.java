package com.belrevex.open.fastaccess.channel;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows one agreement page (the URL given as message) in a WebView, with a button to close it.
 */
public class WebViewDialog extends AlertDialog {

    protected WebViewDialog(Context context) {
        super(context);
    }

    /**
     * Sets the dialog to 85% of the current screen width and 70% of its height.
     */
    void fitSize() {
        if (getWindow() != null) {
            DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
            // Needs the window, so it only works after show(). A 1080x1920 screen gives 918x1344
            // px.
            getWindow().setLayout((int) (dm.widthPixels * 0.85f), (int) (dm.heightPixels * 0.7f));
        }
    }

    public static class Builder {
        private final Context context;
        private CharSequence title;
        private String url;
        private WebViewDialog dialog;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        /**
         * The URL of the page to show.
         */
        public Builder setMessage(String url) {
            this.url = url;
            return this;
        }

        /**
         * Builds the dialog, shows it and loads the page.
         */
        public WebViewDialog create() {
            // Each create() builds a new dialog and WebView; refresh() only acts on the latest
            // one.
            dialog = new WebViewDialog(context);
            dialog.setTitle(title);
            WebView webView = new WebView(context);
            webView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            // A plain WebViewClient keeps link clicks inside this WebView instead of handing them
            // to a browser.
            webView.setWebViewClient(new WebViewClient());
            dialog.setView(webView);
            dialog.setButton(DialogInterface.BUTTON_POSITIVE, "关闭", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface d, int which) {
                    d.dismiss();
                }
            });
            dialog.show();
            // Runs after show(), because the window is set up when the dialog is shown and would
            // override an earlier size.
            dialog.fitSize();
            webView.loadUrl(url);
            return dialog;
        }

        /**
         * Fits the shown dialog to the screen again, e.g. after a rotation.
         */
        public void refresh() {
            // Does nothing before create() or once the dialog has been dismissed.
            if (dialog != null && dialog.isShowing()) {
                dialog.fitSize();
            }
        }
    }
}
