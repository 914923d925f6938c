/*
 * Shows recharge records in tabs driven by a ViewPagerIndicator and a ViewPager. One TradFragment
 * is created per indicator child. getDatas hands the list for a key to a callback. The first call
 * fetches every record, splits the records into all, success and fail lists under keys 0, 1 and 2,
 * and retitles the tabs with their counts. Later calls are served from that cache.
 */
package com.belrevex.sdk.pay.activity;

import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.belrevex.open.fastaccess.channel.util.SysUtil;
import com.belrevex.sdk.BelrevexToast;
import com.belrevex.sdk.activity.Util;
import com.belrevex.sdk.pay.R;
import com.belrevex.sdk.pay.fragment.TradFragment;
import com.belrevex.sdk.pay.model.RechargeRecordModel;
import com.belrevex.sdk.pay.service.BelrevexService;
import com.belrevex.sdk.pay.view.ViewPagerIndicator;

import java.util.ArrayList;
import java.util.List;

public class TradDetailActivityNew extends FragmentActivity
{
	private ViewPagerIndicator viewPagerIndicator;
	private ViewPager viewPager;
	private FragmentPagerAdapter adapter;
	private List<TradFragment> contents = new ArrayList<>();
	SparseArray<List<RechargeRecordModel>> sparseArray = new SparseArray<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must run before setContentView, or the window feature cannot be applied.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		SysUtil.setFuLLScreen(this);
		setContentView(R.layout.hl_pay_activity_trad_detail);
		initViews();
		initDatas();
		// The adapter exists only after initDatas. The indicator is linked after the pager has its
		// adapter, starting at page 0.
		viewPager.setAdapter(adapter);
		viewPagerIndicator.setViewPager(viewPager, 0);
	}

	private void initDatas() {
		// The tab count comes from the indicator's children in the layout, so initViews must have
		// bound the indicator first.
		for (int i = 0; i < viewPagerIndicator.getChildCount(); i++) {
			contents.add(TradFragment.newInstance(i));
		}

		adapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				return contents.get(position);
			}

			@Override
			public int getCount() {
				return contents.size();
			}
		};
	}

	private void initViews() {
		viewPagerIndicator = findViewById(Util.getResID(this, "id_indicator", "id"));
		viewPager = findViewById(Util.getResID(this, "id_viewPager", "id"));

		View returnButton = findViewById(Util.getResID(this, "hl_return_btn01","id"));
		returnButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();

			}
		});
	}

	/**
	 * 按全部、成功、失败分组保存充值记录
	 */
	private void putData(List<RechargeRecordModel> list) {
		List<RechargeRecordModel> list_All = new ArrayList<>();
		List<RechargeRecordModel> list_Success = new ArrayList<>();
		List<RechargeRecordModel> list_Fail = new ArrayList<>();

		for (RechargeRecordModel model : list) {
			list_All.add(model);
			if(model.isSuccess()) {
				list_Success.add(model);
			}else {
				list_Fail.add(model);
			}
		}
		// Keys 0, 1 and 2 are the all, success and fail lists. Every record lands in all and in
		// exactly one of the other two.
		sparseArray.put(0, list_All);
		sparseArray.put(1, list_Success);
		sparseArray.put(2, list_Fail);
	}

	public void getDatas(int key, GetDatasResult result) {
		// The cache stays empty until a fetch succeeds, and a failed fetch leaves it empty so the
		// next call fetches again. Calls made before the first response each start their own
		// fetch.
		if(sparseArray == null || sparseArray.size() == 0) {
			BelrevexService.getRechargeRecords(this, new BelrevexService.HttpResult<List<RechargeRecordModel>>() {
				@Override
				public void onSuccess(List<RechargeRecordModel> rechargeRecords) {
					putData(rechargeRecords);
					// Records with outcomes success, fail, success give the titles 全部（3）, 成功（2）
					// and 失败（1）.
					viewPagerIndicator.setTitles("全部（" + sparseArray.get(0).size() + "）", "成功（" + sparseArray.get(1).size() + "）", "失败（" + sparseArray.get(2).size() + "）");
					result.onSuccess(sparseArray.get(key));
				}

				@Override
				public void onFail(String desc) {
					BelrevexToast.makeText(TradDetailActivityNew.this,desc, Toast.LENGTH_LONG).show();
					// The callback has no failure method, so a failure is passed on as a null list
					// through onSuccess.
					result.onSuccess(null);
				}
			});
		}else {
			result.onSuccess(sparseArray.get(key));
		}
	}

	/**
	 * Receives the list for the requested key, or null when the fetch failed.
	 */
	public interface GetDatasResult{
		void onSuccess(List<RechargeRecordModel> list);
	}
}
