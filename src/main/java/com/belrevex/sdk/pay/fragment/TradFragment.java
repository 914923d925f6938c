/*
 * Shows one list of recharge records inside TradDetailActivityNew. newInstance stores an index in
 * the arguments, and onCreateView reads it back. It then hides both the list and the empty-state
 * image and asks the host activity for the records of that index. The callback shows either the
 * image for an empty result or the list with its adapter. Tapping a row toasts that record's
 * status description.
 */
package com.belrevex.sdk.pay.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.belrevex.sdk.BelrevexToast;
import com.belrevex.sdk.pay.R;
import com.belrevex.sdk.pay.activity.TradDetailActivityNew;
import com.belrevex.sdk.pay.adapter.SdkRechargeRecordAdapter;
import com.belrevex.sdk.pay.model.RechargeRecordModel;

import java.util.List;

public class TradFragment extends Fragment {
    
    private static final String BUNDLE_INDEX = "index";
    private TradDetailActivityNew activity;
    private ListView listView;
    private ImageView imageView;
    private int mIndex;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The cast throws ClassCastException if the fragment is attached to any other activity
        // type.
        activity = (TradDetailActivityNew) getActivity();
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Without arguments mIndex stays 0.
            mIndex = bundle.getInt(BUNDLE_INDEX);
        }

        View baseView = inflater.inflate(R.layout.hl_pay_fragment_trad_list, container, false);
        listView = baseView.findViewById(R.id.id_listView);
        imageView = baseView.findViewById(R.id.id_no_datas);

        // Both views stay hidden until getDatas calls onSuccess, so nothing shows before the
        // records arrive.
        listView.setVisibility(View.GONE);
        imageView.setVisibility(View.GONE);

        activity.getDatas(mIndex, new TradDetailActivityNew.GetDatasResult() {
            @Override
            public void onSuccess(final List<RechargeRecordModel> datas) {
                // A null list is treated the same as an empty one.
                if (datas == null || datas.size() == 0) {
                    listView.setVisibility(View.GONE);
                    imageView.setVisibility(View.VISIBLE);
                } else {
                    listView.setVisibility(View.VISIBLE);
                    imageView.setVisibility(View.GONE);
                    listView.setAdapter(new SdkRechargeRecordAdapter(activity,datas));
                    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // datas is final, so the click listener reads the same list the
                            // adapter shows and position indexes straight into it.
                            String statusDesc = datas.get(position).getStatus_desc();
                            // Rows with a null or empty description show no toast.
                            if (statusDesc != null && statusDesc.length() > 0) {
                                BelrevexToast.makeText(activity, statusDesc, Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }
            }
        });

        return baseView;
    }

    /**
     * Creates fragments through the arguments bundle rather than a constructor parameter, so the
     * index survives when Android recreates the fragment.
     */
    public static TradFragment newInstance(int index) {
        Bundle bundle = new Bundle();
        bundle.putInt(BUNDLE_INDEX, index);
        TradFragment fragment = new TradFragment();
        fragment.setArguments(bundle);
        return fragment;
    }
}
