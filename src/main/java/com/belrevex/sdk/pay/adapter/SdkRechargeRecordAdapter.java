/*
 * List adapter over a list owned by the caller: getCount and getItem read it directly, and getView
 * reuses row views and fills icon, amount, order date and status text from each model. The list is
 * kept by reference, so changes to it show only after the caller notifies the adapter.
 */
package com.belrevex.sdk.pay.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrevex.sdk.pay.R;
import com.belrevex.sdk.pay.model.RechargeRecordModel;

import java.util.List;

/**
 * 充值记录列表，每行显示渠道图标、金额、下单时间和成功/失败
 */
public class SdkRechargeRecordAdapter extends BaseAdapter {
    private Context context;
    private List<RechargeRecordModel> mDatas;

    public SdkRechargeRecordAdapter(Context context, List<RechargeRecordModel> datas) {
        this.context = context;
        this.mDatas = datas;
    }

    @Override
    public int getCount() {
        return mDatas.size();
    }

    @Override
    public RechargeRecordModel getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as is; each of its four views is overwritten below, so no old
        // values remain.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.hl_pay_item_recharge_record, parent, false);
        }
        // Example: a money value of 6 shows "￥6", and a record that is not a success shows "失败".
        RechargeRecordModel model = mDatas.get(position);
        ((ImageView) convertView.findViewById(R.id.hl_iv_record_icon)).setImageResource(model.getIconResId());
        ((TextView) convertView.findViewById(R.id.hl_tv_record_money)).setText("￥" + model.getMoney());
        ((TextView) convertView.findViewById(R.id.hl_tv_record_date)).setText(model.getOrder_date());
        ((TextView) convertView.findViewById(R.id.hl_tv_record_status)).setText(model.isSuccess() ? "成功" : "失败");
        return convertView;
    }
}
