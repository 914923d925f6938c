/*
 * Runs web payment pages in the inherited WebView and turns certain navigations into SDK results.
 * startPay opens it with the page URL and the HTTP service headers. The client installed in
 * onCreate watches each URL: known callback prefixes report a result and finish, two objc:
 * addresses are swallowed or close the page, and scheme: or weixin: links are handed to an
 * external app under a request code. When that app returns, the activity finishes and reports
 * failure unless Wxh5Pay.isServerCallback is set.
 */
package com.belrevex.sdk.pay.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.belrevex.open.fastaccess.channel.AccessHttpService;
import com.belrevex.open.fastaccess.channel.util.LogUtil;
import com.belrevex.sdk.SerializableMap;
import com.belrevex.sdk.activity.WebViewActivity;
import com.belrevex.sdk.pay.HLPaySDK;
import com.belrevex.sdk.pay.channel.wxh5.Wxh5Pay;

/**
 * 网页支付界面，拦截支付结果回调地址并拉起微信等客户端
 */
public class PayWebViewActivity extends WebViewActivity {

	public static void startPay(Activity activity, String url) {
		startActivity(activity, PayWebViewActivity.class, url, new SerializableMap(AccessHttpService.getHeaders()));
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Installs the URL-watching client on the inherited WebView after the parent's setup.
		mWebView.setWebViewClient(new MyWebViewClient());
	}

	/**
	 * Ties the external-app launch in shouldOverrideUrlLoading to its result in onActivityResult.
	 */
	private static final int WeixinPayStartActivityCode = 123;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		LogUtil.d("requestCode=" + requestCode + ",resultCode="+resultCode);
		if(requestCode == WeixinPayStartActivityCode) {
			// Failure is reported with an empty message. When isServerCallback is set, no callback
			// fires here.
			if(!Wxh5Pay.isServerCallback) {
				//非服务端回调时按失败处理
				HLPaySDK.instance.payCallback.onFail("");
			}
			finish();
		}
	}

	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if(keyCode == KeyEvent.KEYCODE_BACK){
			// Back first steps through the page history. Only when there is no history, or the key
			// is repeating, does it report failure and close.
			if(mWebView.canGoBack() && event.getRepeatCount() == 0){
				mWebView.goBack();
			}else{
				HLPaySDK.instance.payCallback.onFail("onKeyDown KEYCODE_BACK");
				this.finish();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	private class MyWebViewClient extends WebViewClient {
	    @Override
	    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
	        // Any certificate error cancels the request instead of proceeding with it.
	        handler.cancel();
	    }
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Log.d("fastaccess", "onPageStarted: url="+url);
			// The outer prefix covers both outcomes, and the success address is a longer form
			// inside it, so the inner test decides which callback fires.
			if(url.startsWith("http://paysdk.example/tenpay/payback")) {
				if(url.startsWith("http://paysdk.example/tenpay/payback.success")) {
					HLPaySDK.instance.payCallback.onSuccess(url);
				} else {
					HLPaySDK.instance.payCallback.onFail(url);
				}
				finish();
				return true;
			}else if(url.startsWith("http://paysdk.example/jdh5pay/payback.success")){
				HLPaySDK.instance.payCallback.onSuccess(url);
				finish();
				return true;
			}else if(url.startsWith("http://mobiletest.yeepay.com/demo/pay/callback")){
				HLPaySDK.instance.payCallback.onSuccess(url);
				finish();
				return true;
			}else if(url.startsWith("http://mobiletest.mo9pay.com/demo/pay/callback")){
				HLPaySDK.instance.payCallback.onSuccess(url);
				finish();
				return true;
			}

			if(url.equals("objc://open.select.photo")) {
				// 忽略选择图片请求
				return true;
			}else if(url.equals("objc://close.objc.view")){
				// 关闭界面
				finish();
				return true;
			}

			//首先判断协议
			if (url.startsWith("scheme:") || url.startsWith("weixin:")) {
				try {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					startActivityForResult(intent,WeixinPayStartActivityCode);
				} catch (ActivityNotFoundException e) {
					HLPaySDK.instance.payCallback.onFail(url);
					Toast.makeText(PayWebViewActivity.this,"请确保已经安装微信客户端", Toast.LENGTH_LONG).show();
					finish();
				} catch(Exception e){
					HLPaySDK.instance.payCallback.onFail(url);
					LogUtil.e(e.getMessage(), e);
					finish();
				}
				return true;
			}
			// All other URLs load normally in the WebView.
			return super.shouldOverrideUrlLoading(view, url);
		}

	}


}
