/*
 * Shows the payment channels as a RecyclerView list and turns a tap on a row into a channel
 * choice. Each row is inflated from a landscape or portrait layout according to the SDK's shared
 * channel info. It is then filled from a ChannelModel with its icon, name, an optional discount
 * label and an optional info button. A tap on the row passes the model to the listener given to
 * setListener, if there is one, and then finishes the hosting activity.
 */
package com.belrevex.sdk.pay.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.belrevex.sdk.pay.HLPaySDK;
import com.belrevex.sdk.pay.R;
import com.belrevex.sdk.pay.model.ChannelModel;

import java.util.List;

public class SdkPayTypesAdapter extends RecyclerView.Adapter<SdkPayTypesAdapter.MyViewHolder> {
	private Activity activity;
	private List<ChannelModel> mDatas;

	private OnPayTypeClickListener listener;

	public void setListener(OnPayTypeClickListener listener) {
		this.listener = listener;
	}

	/**
	 * The list is kept by reference, so getItemCount and binding read it as it is at that moment.
	 */
	public SdkPayTypesAdapter(Activity context, List<ChannelModel> datas) {
		this.activity = context;
		this.mDatas = datas;
	}

	@Override
	public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		int resId;
		// The flag is read each time a holder is created, so holders made before and after a
		// change can use different layouts.
		if (HLPaySDK.instance.channelInfo.isLandscape()) {// 横屏幕
			resId = R.layout.hl_pay_item_pay_type_land;
		} else {
			resId = R.layout.hl_pay_item_pay_type_port;
		}
		View view = LayoutInflater.from(activity).inflate(resId, parent, false);
		return new MyViewHolder(view);
	}

	@Override
	public void onBindViewHolder(MyViewHolder holder, int position) {
		final ChannelModel model = mDatas.get(position);
		holder.ivLogo.setImageResource(model.getIconResId());
		holder.tvText.setText(model.getName());

		// Views are recycled, so each branch sets the discount text's visibility again.
		if (model.needDiscount()) {
			holder.tvDiscount.setText(model.getDiscountStr());
			holder.tvDiscount.setVisibility(View.VISIBLE);
		} else {
			holder.tvDiscount.setVisibility(View.GONE);
		}

		// set another info
		if (model.getAnotherInfoId() > 0) {
			holder.ivInfo.setVisibility(View.VISIBLE);
			holder.ivInfo.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Toast.makeText(activity, model.getAnotherInfoId(), Toast.LENGTH_SHORT).show();
				}
			});
		} else {
			// INVISIBLE rather than GONE keeps the button's space, so row content stays in the
			// same place whether or not a row has info.
			holder.ivInfo.setVisibility(View.INVISIBLE);
		}

		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onPayTypeClick(model);
				}

				// Runs after the listener, even when none is set, so choosing a channel always
				// closes the screen that shows the list.
				activity.finish();
			}
		});

	}

	@Override
	public int getItemCount() {
		return mDatas.size();
	}

	class MyViewHolder extends RecyclerView.ViewHolder {
		TextView tvText;
		TextView tvDiscount;
		ImageView ivLogo;
		ImageView ivInfo;

		public MyViewHolder(View itemView) {
			super(itemView);
			tvText = itemView.findViewById(R.id.id_type_text);
			tvDiscount = itemView.findViewById(R.id.id_dicount);
			ivLogo = itemView.findViewById(R.id.id_logo);
			ivInfo = itemView.findViewById(R.id.id_info);
		}
	}

	public interface OnPayTypeClickListener {
		void onPayTypeClick(ChannelModel channel);
	}
}
