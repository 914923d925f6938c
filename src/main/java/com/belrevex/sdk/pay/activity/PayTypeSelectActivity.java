/*
 * Lists the pay channels fetched by PayActivity so the user can pick one. It reads PayActivity's
 * static data list and listener, so it relies on a PayActivity having fetched and registered
 * first. A tap in the adapter goes straight to that listener. In landscape the list scrolls
 * horizontally, and the window width grows with the number of channels.
 */
package com.belrevex.sdk.pay.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belrevex.open.fastaccess.channel.util.SysUtil;
import com.belrevex.sdk.pay.HLPaySDK;
import com.belrevex.sdk.pay.R;
import com.belrevex.sdk.pay.adapter.SdkPayTypesAdapter;
import com.belrevex.sdk.pay.util.Utils;

/**
 * 支付方式选择界面
 * 所有支付方式的汇总
 */
public class PayTypeSelectActivity extends Activity {
    private boolean landscape = HLPaySDK.instance.channelInfo.isLandscape();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SysUtil.setFuLLScreen(this);
        setContentView(R.layout.hl_pay_types);
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Width is in dp. It is 320 by default; in landscape with at least 3 channels it is 120
        // per channel, capped at 5 channels. For example, 4 channels give 480, 7 give 600, and 2
        // keep 320.
        int w = 320;
        if (landscape){
            int size = PayActivity.data.size();
            if(size>=3){int columns = size>5?5:size; w = 120*columns;}
        }
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = Utils.dipToPx(this, w);
        getWindow().setAttributes(lp);
    }

    private void initViews() {
        findViewById(R.id.hl_btn_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        RecyclerView recyclerView = findViewById(R.id.id_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, landscape?LinearLayoutManager.HORIZONTAL:LinearLayoutManager.VERTICAL, false));
        // The adapter receives the shared list itself, read once when this screen is created.
        SdkPayTypesAdapter adapter = new SdkPayTypesAdapter(this, PayActivity.data);
        recyclerView.setAdapter(adapter);
        // This static is null once the registering PayActivity has been destroyed.
        adapter.setListener(PayActivity.listener);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back only closes the picker and, unlike in PayActivity, reports nothing to the pay
        // callback.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            finish();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
