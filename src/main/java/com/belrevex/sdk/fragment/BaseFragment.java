/*
 * Keeps the host activity from onAttach and forwards add and remove screen calls to it as a
 * BaseActivity. getHoldingActivity casts without a check, so the host must be a BaseActivity
 * before these calls.
 */
package com.belrevex.sdk.fragment;

import android.app.Activity;
import android.app.Fragment;

import com.belrevex.sdk.activity.BaseActivity;

/**
 * Base of the account screens: keeps the host activity and hands screen switching to BaseActivity.
 */
public abstract class BaseFragment extends Fragment {

    protected Activity mActivity;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // mActivity stays null until the fragment is attached.
        mActivity = activity;
    }

    public BaseActivity getHoldingActivity() {
        return (BaseActivity) mActivity;
    }

    public String getPackageName() {
        return getActivity().getPackageName();
    }

    public void addFragment(BaseFragment fragment) {
        getHoldingActivity().addFragment(fragment);
    }

    public void removeFragment() {
        getHoldingActivity().removeFragment();
    }
}
