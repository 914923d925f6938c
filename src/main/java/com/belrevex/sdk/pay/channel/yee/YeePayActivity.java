/*
 * Lets the user pay with a prepaid phone card. The user picks the carrier and face value from two
 * spinners and types the card number and password. The input is checked against the order amount
 * and against per-carrier length rules, then posted to the charge API's yeepay2.hl endpoint. The
 * amount and item name come from HLPaySDK.instance, while callbackInfo, chargeOpenApiUrl and
 * notifyUrl must arrive as intent extras. Once the server sends a readable response, its "msg"
 * text is shown and the screen closes.
 */
package com.belrevex.sdk.pay.channel.yee;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.belrevex.open.fastaccess.channel.util.AsyncHttpResponse;
import com.belrevex.open.fastaccess.channel.util.HttpTask;
import com.belrevex.open.fastaccess.channel.util.SysUtil;
import com.belrevex.sdk.BelrevexToast;
import com.belrevex.sdk.activity.Util;
import com.belrevex.sdk.pay.HLPaySDK;
import com.belrevex.sdk.pay.R;

import java.util.HashMap;
import java.util.Map;

public class YeePayActivity extends Activity {


    /**
     * Order amount in hundredths of a yuan: it is displayed divided by 100 and compared with face
     * value × 100.
     */
    private int amount;
    private String callBackInfo;
    private String chargeOpenApiUrl;
    private String notifyUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title must be removed before setContentView, because Android rejects window feature
        // requests after content is set.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        SysUtil.setFuLLScreen(this);
        this.setContentView(R.layout.hl_pay_yee);

        // This button and the view below both close the screen without paying.
        Button returnButton = findViewById(Util.getResID(this, "hl_return_btn01", "id"));
        returnButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }

        });
        View returnView = findViewById(Util.getResID(this, "hl_return_view", "id"));
        returnView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The activity must be started with extras; a null bundle makes the next lines throw.
        Bundle bundle = getIntent().getExtras();
        amount = HLPaySDK.instance.amount;
        callBackInfo = bundle.getString("callBackInfo");
        chargeOpenApiUrl = bundle.getString("chargeOpenApiUrl");
        notifyUrl = bundle.getString("notifyUrl");

        TextView tvAmount = findViewById(R.id.hl_tv_amount);
        TextView tvItemName = findViewById(R.id.hl_tv_itemName);
        // For example, an amount of 1000 is shown as "￥10.0".
        tvAmount.setText("￥" + amount / 100f);
        tvItemName.setText(HLPaySDK.instance.itemName);
        // 运营商选择:
        final Spinner spinner1 = findViewById(Util.getResID(this, "Spinner01", "id"));
        ArrayAdapter<CharSequence> adapter1 = ArrayAdapter.createFromResource(this, Util.getResID(this, "plantes1", "array"), android.R.layout.simple_spinner_item);
        adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner1.setAdapter(adapter1);
        // Each spinner gets its own listener instance of the same class.
        spinner1.setOnItemSelectedListener(new SpinnerSelectedListener());
        spinner1.setVisibility(View.VISIBLE);
        // 面值选择:
        final Spinner spinner2 = findViewById(Util.getResID(this, "Spinner02", "id"));
        ArrayAdapter<CharSequence> adapter2 = ArrayAdapter.createFromResource(this, Util.getResID(this, "plantes2", "array"), android.R.layout.simple_spinner_item);
        adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner2.setAdapter(adapter2);
        spinner2.setOnItemSelectedListener(new SpinnerSelectedListener());
        spinner2.setVisibility(View.VISIBLE);

        Button btn_yeepay = findViewById(Util.getResID(this, "btn_yeepay", "id"));
        // 生成yeepay请求数据
        btn_yeepay.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The account and password fields are looked up by name on every click, not stored
                // when the screen is created.
                TextView accountView = YeePayActivity.this.findViewById(YeePayActivity.this
                        .getResources().getIdentifier("hl_pay_account", "id", YeePayActivity.this.getPackageName()));
                TextView passwordView = YeePayActivity.this.findViewById(YeePayActivity.this
                        .getResources().getIdentifier("hl_pay_pwd", "id", YeePayActivity.this.getPackageName()));
                String p1_MerId = HLPaySDK.instance.channelInfo.getYeepay_p1_MerId();
                String pd_FrpId = null;
                int cardNoLength = 0;
                int cardPwdLength = 0;
                String pa8_cardNo = accountView.getText().toString();
                String pa9_cardPwd = passwordView.getText().toString();
                int position1 = spinner1.getSelectedItemPosition();
                // The carrier position picks the code sent as pd_FrpId and the exact lengths
                // required. For example, position 1 gives UNICOM, which needs a 15-character
                // number and a 19-character password.
                switch (position1) {
                    case 0:
                        pd_FrpId = "SZX";
                        cardNoLength = 17;
                        cardPwdLength = 18;
                        break;
                    case 1:
                        pd_FrpId = "UNICOM";
                        cardNoLength = 15;
                        cardPwdLength = 19;
                        break;
                    case 2:
                        pd_FrpId = "TELECOM";
                        cardNoLength = 19;
                        cardPwdLength = 18;
                        break;
                }
                String pa7_cardAmt = null;
                int position2 = spinner2.getSelectedItemPosition();
                // The face-value position maps to the card amount in yuan: positions 0 to 3 give
                // 10, 20, 30 and 100.
                switch (position2) {
                    case 0:
                        pa7_cardAmt = "10";
                        break;
                    case 1:
                        pa7_cardAmt = "20";
                        break;
                    case 2:
                        pa7_cardAmt = "30";
                        break;
                    case 3:
                        pa7_cardAmt = "100";
                        break;
                }
                int faceValue = Integer.parseInt(pa7_cardAmt);
                // The card must cover the order exactly. For example, choosing "20" gives 2000,
                // which passes only when amount is 2000.
                if (faceValue * 100 != amount) {
                    Toast.makeText(YeePayActivity.this, "面值必须与支付金额一致！", Toast.LENGTH_LONG).show();
                    return;
                }
                // Only the length of the card number and password is checked, not which characters
                // they contain.
                if (pa8_cardNo.length() != cardNoLength) {
                    Toast.makeText(YeePayActivity.this, "卡号输入错误！", Toast.LENGTH_LONG).show();
                    return;
                }
                if (pa9_cardPwd.length() != cardPwdLength) {
                    Toast.makeText(YeePayActivity.this, "密码输入错误！", Toast.LENGTH_LONG).show();
                    return;
                }
                // The card number and password travel in these parameters together with the
                // merchant id and callback info.
                Map<String, String> params = new HashMap<String, String>();
                params.put("p1_MerId", p1_MerId);
                params.put("pa_MP", callBackInfo);
                params.put("pa7_cardAmt", pa7_cardAmt);
                params.put("pa8_cardNo", pa8_cardNo);
                params.put("pa9_cardPwd", pa9_cardPwd);
                params.put("pd_FrpId", pd_FrpId);
                params.put("notifyUrl", notifyUrl);
                AsyncHttpResponse cb = new AsyncHttpResponse() {
                    @Override
                    public void getMsg(int status, String msg) {
                        if (1 == status) {
                            if (!Util.checkHttpResponse(msg)) {
                                BelrevexToast.makeText(YeePayActivity.this, "请求超时，请稍后再试！", Toast.LENGTH_LONG).show();
                                return;
                            }
                            Log.d("fastaccess", "请求结果：" + msg);

                            JSONObject jo = JSON.parseObject(msg);
                            Toast.makeText(YeePayActivity.this, jo.getString("msg"), Toast.LENGTH_LONG).show();
                            // The screen closes after any readable response, whether the server's
                            // message reports success or failure.
                            YeePayActivity.this.finish();
                        } else {
                            // On a failed request the screen stays open, so the user can correct
                            // the input and try again.
                            BelrevexToast.makeText(YeePayActivity.this, "请求失败，status=" + status, Toast.LENGTH_LONG).show();
                        }
                    }
                };
                new HttpTask(YeePayActivity.this, cb).setUrl(chargeOpenApiUrl + "/yeepay2.hl").setParams(params).executeOnHttpTaskExecutor();
            }
        });
    }

    /**
     * Colours the selected spinner text black when a view is supplied. With no view, position 0 is
     * moved to position 1.
     */
    private class SpinnerSelectedListener implements AdapterView.OnItemSelectedListener {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            Log.w("fastaccess", " position= " + position + " id= " + id + " view=" + view);
            if (view == null) {
                if (position == 0) {
                    parent.setSelection(1);
                }
                return;
            }

            TextView v = (TextView) view;
            v.setTextColor(Color.BLACK);
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }

    }
}
