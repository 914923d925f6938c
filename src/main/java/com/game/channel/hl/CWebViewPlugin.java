package com.game.channel.hl;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

// A WebView laid over the game activity; hidden until a page is loaded. Unity calls in from its
// own thread, so every view change runs on the UI thread.
public class CWebViewPlugin {

    private Activity mActivity;
    private WebView mWebView;
    private View mTopLayout;

    public void SetActivity(Activity activity) {
        mActivity = activity;
    }

    /**
     * Must run before the other methods, whose runnables dereference mWebView. Work given to
     * runOnUiThread runs in call order, so a call made right after this one already sees the view.
     */
    public void InitWebView() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mWebView = new WebView(mActivity);
                mWebView.getSettings().setJavaScriptEnabled(true);
                // Links open inside the view, not in a browser.
                mWebView.setWebViewClient(new WebViewClient());
                // Starts hidden; SetVisibility(true) shows it.
                mWebView.setVisibility(View.GONE);
                mActivity.addContentView(mWebView, new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
        });
    }

    public void SetMargins(final int left, final int top, final int right, final int bottom) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // New params replace the old ones, so the view still fills the parent except for
                // the given margins.
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                params.setMargins(left, top, right, bottom);
                mWebView.setLayoutParams(params);
            }
        });
    }

    // A plain bar placed at the given margins, as high as its top margin (one status bar height
    // in MainActivity), filling the gap between the status bar and the page.
    public void CreatTopLayout(final int left, final int top, final int right, final int bottom) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mTopLayout = new FrameLayout(mActivity);
                mTopLayout.setBackgroundColor(Color.BLACK);
                // The bar takes the WebView's current visibility, so it is not shown while the
                // page is hidden; later SetVisibility calls change both.
                mTopLayout.setVisibility(mWebView.getVisibility());
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, top);
                params.setMargins(left, top, right, bottom);
                mActivity.addContentView(mTopLayout, params);
            }
        });
    }

    public void SetVisibility(final boolean visibility) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                int v = visibility ? View.VISIBLE : View.GONE;
                mWebView.setVisibility(v);
                // Null until CreatTopLayout has run, and the WebView is toggled alone until then.
                if (mTopLayout != null) {
                    mTopLayout.setVisibility(v);
                }
            }
        });
    }

    public void LoadURL(final String url) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mWebView.loadUrl(url);
            }
        });
    }
}
