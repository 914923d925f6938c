/*
 * A WebView screen started through startActivity, which packs the url and optional headers as
 * extras that onCreate reads back. Subclasses can be passed as clazz and reach the view through
 * mWebView. Back walks the page history before the activity closes.
 */
package com.belrevex.sdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.belrevex.sdk.SerializableMap;

/**
 * Shows the "url" extra in a WebView, sent with the headers of the "headers" extra when given.
 */
public class WebViewActivity extends Activity {

    protected WebView mWebView;

    /**
     * clazz lets callers start a subclass; headers may be null, and onCreate then loads the url
     * without extra headers.
     */
    public static void startActivity(Activity activity, Class<?> clazz, String url, SerializableMap headers) {
        Intent intent = new Intent(activity, clazz);
        intent.putExtra("url", url);
        intent.putExtra("headers", headers);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        mWebView = new WebView(this);
        mWebView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link navigation inside this view instead of handing it to a
        // browser.
        mWebView.setWebViewClient(new WebViewClient());
        setContentView(mWebView);

        String url = getIntent().getStringExtra("url");
        SerializableMap headers = (SerializableMap) getIntent().getSerializableExtra("headers");
        if (headers != null) {
            mWebView.loadUrl(url, headers.getMap());
        } else {
            mWebView.loadUrl(url);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes to the previous page while there is one; only on the first page does the
        // default handling close the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
