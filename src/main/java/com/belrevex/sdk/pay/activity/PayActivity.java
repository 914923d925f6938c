/*
 * Shows the checkout screen for one SDK payment. onCreate binds the views, logs the open and
 * fetches the usable pay channels, then preselects one of them. The fetched list and this
 * activity, as click listener, are kept in static fields so PayTypeSelectActivity can show the
 * list and report a pick back through onPayTypeClick. The pay button stores the chosen
 * ChannelModel on HLPaySDK and calls its doPay. Results come back through onActivityResult, which
 * reports success or failure on the SDK pay callback and finishes; closing, back or a failed
 * channel fetch also report failure and finish.
 */
package com.belrevex.sdk.pay.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.belrevex.open.fastaccess.channel.util.LogUtil;
import com.belrevex.open.fastaccess.channel.util.SysUtil;
import com.belrevex.sdk.BelrevexToast;
import com.belrevex.sdk.pay.HLPaySDK;
import com.belrevex.sdk.pay.R;
import com.belrevex.sdk.pay.adapter.SdkPayTypesAdapter;
import com.belrevex.sdk.pay.channel.ugt.UgtPay;
import com.belrevex.sdk.pay.model.ChannelModel;
import com.belrevex.sdk.pay.service.BelrevexService;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PayActivity extends Activity implements View.OnClickListener, SdkPayTypesAdapter.OnPayTypeClickListener{

	/**
	 * Set in initDatas and cleared in onDestroy only while it still points to this instance, so
	 * destroying an older PayActivity does not wipe a newer one's registration.
	 * PayTypeSelectActivity hands it to its adapter.
	 */
	static SdkPayTypesAdapter.OnPayTypeClickListener listener;

	private ChannelModel channelModel;
	private TextView doPayBtn, tvAmount, tvItemName, selectedText;
	private ImageView selectedIcon;
	/**
	 * Read once when the activity object is constructed, so HLPaySDK.instance and its channelInfo
	 * must already be set up before this screen starts.
	 */
	private boolean landscape = HLPaySDK.instance.channelInfo.isLandscape();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SysUtil.setFuLLScreen(this);
		setContentView(R.layout.hl_pay_activity_main);
		// Views must be bound before initDatas, which writes the amount and item name into them.
		initViews();
		BelrevexService.saveOpenLog();
		initDatas();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (landscape){
			WindowManager.LayoutParams lp = getWindow().getAttributes();
			// In landscape the window is stretched to the full screen width in pixels on every
			// resume.
			lp.width = getResources().getDisplayMetrics().widthPixels;
			getWindow().setAttributes(lp);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (listener == this) {
			listener = null;
		}
	}

	private void initDatas() {
		listener = this;
		// The amount is held in hundredths and shown divided by 100, e.g. 1999 shows as 19.99.
		// changePayTypeSelect later replaces this text with the channel's own amount text.
		tvAmount.setText("\uffe5"+HLPaySDK.instance.amount.intValue() / 100.0f);
		tvItemName.setText(HLPaySDK.instance.itemName);
		BelrevexService.getRealPayChannels(this, new BelrevexService.HttpResult<List<ChannelModel>>() {
			@Override
			public void onSuccess(List<ChannelModel> data) {
				// Publishing the list statically lets PayTypeSelectActivity build its adapter from
				// it. Until this callback runs, the list is the empty one created at class load.
				PayActivity.data = data;
				//选择默认方式：上次选的或者第一个
				processSelectedPayType(data);
			}

			@Override
			public void onFail(String desc) {
				BelrevexToast.makeText(PayActivity.this,desc, Toast.LENGTH_LONG).show();
				// A failed channel fetch ends the whole payment as failed after the message is
				// shown.
				HLPaySDK.instance.payCallback.onFail(desc);
				finish();
			}
		});
	}

	static List<ChannelModel> data = new ArrayList<>();

	// 如果bean中的type与当前用户上一次选择的支付方式相同,则将其设为默认
	private int processSelectedPayType(List<ChannelModel> data) {
		// Picks the first channel whose type equals the last stored pay type, else the first
		// entry. With types a, b, c, a stored 'b' selects index 1, a stored 'z' selects index 0,
		// and an empty list selects nothing and returns -1. In that case channelModel stays null
		// and the pay button only shows a prompt.
		char type = HLPaySDK.instance.preferencesUtil.getLastPayType();
		for (int i = 0; i < data.size(); i++) {
			if (data.get(i).getType() == type) {
				changePayTypeSelect(data.get(i));
				return i;
			}
		}
		//如果找不到默认或者空
		if(!data.isEmpty() && data.get(0) != null) {
			changePayTypeSelect(data.get(0));
			return 0;
		}
		return -1;
	}

	private void initViews() {
		findViewById(R.id.hl_btn_close).setOnClickListener(this);
		findViewById(R.id.hl_open_pay_types).setOnClickListener(this);
		doPayBtn = findViewById(R.id.hl_btn_doPay);
		doPayBtn.setOnClickListener(this);

		tvAmount = findViewById(R.id.hl_tv_amount);
		tvItemName = findViewById(R.id.hl_tv_itemName);
		selectedText = findViewById(R.id.hl_tv_pay_desc_selected);
		selectedIcon = findViewById(R.id.hl_iv_pay_icon_selected);
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.hl_btn_close) {
			HLPaySDK.instance.payCallback.onFail("onKeyDown KEYCODE_BACK");
			finish();
		} else if(v.getId() == R.id.hl_open_pay_types) {
			startActivity(new Intent(this, PayTypeSelectActivity.class));
		} else if(v.getId() == R.id.hl_btn_doPay) {
			// channelModel is still null when no channel has been selected, e.g. the fetch
			// returned an empty list or has not answered yet.
			if (channelModel == null) {
				BelrevexToast.makeText(this,"请选择支付方式",Toast.LENGTH_LONG).show();
			} else {
				HLPaySDK.instance.channelModel = channelModel;
				//跳转支付
				channelModel.doPay(this);
			}
		}
	}

	@Override
	public void onPayTypeClick(ChannelModel channelModel) {
		changePayTypeSelect(channelModel);
		// Channels flagged for direct pay skip the confirm step: the pay button's handler runs at
		// once with the new selection.
		if(channelModel.isDirectPay()){
			//直接发起支付
			doPayBtn.callOnClick();
		}
	}

	private void changePayTypeSelect(ChannelModel channelModel) {
		this.channelModel = channelModel;
		// Each selection overwrites the amount text set in initDatas.
		tvAmount.setText(channelModel.getAmountText(this));
		selectedIcon.setImageResource(channelModel.getIconResId());
		selectedText.setText(channelModel.getName());
		doPayBtn.setText(channelModel.getPayBtnText());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		LogUtil.d("onActivityResult() called with: " + "requestCode = [" + requestCode + "], resultCode = ["
				+ resultCode + "], data = [" + data + "]");
		// The UgtPay channel returns a status extra instead of pay_result. It is handled first and
		// returns early, so the generic extras parsing below never runs for it.
		if(resultCode == RESULT_OK && (requestCode == UgtPay.UG_RequestCode)) {

			int status = data.getIntExtra("status", 0);
			//当status为100是成功，其他失败
			String msg = data.getStringExtra("msg");

			LogUtil.d("UgtPay result, status=" + status + ",msg="+msg);
			if (status == 100) {
				HLPaySDK.instance.payCallback.onSuccess("支付成功！");

				try {
					JSONObject jsonObject = new JSONObject(msg);
					String orderNo = jsonObject.optString("biz_content");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				HLPaySDK.instance.payCallback.onFail("支付失败！");
			}
			finish();
			return;
		}
		// Other results need an Intent carrying extras. With none, the activity stays open and no
		// callback fires.
		if (null == data) {return;}
		Bundle bundle = data.getExtras();
		String result = bundle.getString("pay_result");
		String errorMsg = bundle.getString("result_data");
		LogUtil.d("pay_result="+result+",result_data="+errorMsg);
		/* 处理返回值
		 * "success" - 支付成功
		 * "cancel"  - 用户取消
		 */
		String message = "";
		// pay_result is compared case-insensitively. Any value other than success or cancel,
		// including a missing one, is reported as failure.
		if ("success".equalsIgnoreCase(result)) {
			message = "支付成功！";
			HLPaySDK.instance.payCallback.onSuccess(message);
		} else if ("cancel".equalsIgnoreCase(result)) {
			message = "用户取消了支付";
			HLPaySDK.instance.payCallback.onFail(message);
		} else {
			//没有返回正常的结果的处理。
			message = "支付失败！";
			HLPaySDK.instance.payCallback.onFail(message);
		}
		finish();

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back is treated like the close button: the payment is reported as failed before the
		// activity finishes.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			HLPaySDK.instance.payCallback.onFail("onKeyDown KEYCODE_BACK");
			finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		if(newConfig.fontScale!=1)
			getResources();
		super.onConfigurationChanged(newConfig);
	}
	@Override
	public Resources getResources()
	{
		Resources res=super.getResources();
		// When the font scale is not 1, the whole configuration is reset to defaults, not only
		// fontScale, so text keeps its designed size whatever the user's font setting is.
		if(res.getConfiguration().fontScale!=1)
		{//非默认值
			Configuration newConfig=new Configuration();
			newConfig.setToDefaults();//设置默认
			res.updateConfiguration(newConfig, res.getDisplayMetrics() );
		}
		return res;
	}
}
