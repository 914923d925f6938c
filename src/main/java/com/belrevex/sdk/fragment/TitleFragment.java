/*
 * Binds a title bar inside an already inflated view: it fills in the logo, the title text, and the
 * close and switch buttons, and it routes their taps to callbacks from the caller. The static
 * setValues overloads are the entry points. Each one builds a new instance, runs onCreateView on
 * the view to look up the widgets, and then sets the title and both listeners in that order.
 * onCreateView must run before setSwitchBtnClickListener, because that setter uses the switch
 * button found there. With no close callback, a close tap removes the current fragment from the
 * host activity.
 */
package com.belrevex.sdk.fragment;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrevex.sdk.account.R;
import com.belrevex.sdk.activity.BaseActivity;
import com.belrevex.sdk.utils.UISwitchUtil;

/**
 * 描述:顶部栏
 */
public class TitleFragment {
    private TextView textView;
    private View switchBtn;
    private BaseActivity baseActivity;
    private CloseBtnClickListener closeBtnClickListener;
    private SwitchBtnClickListener switchBtnClickListener;

    public TitleFragment(BaseActivity baseActivity) {
        this.baseActivity = baseActivity;
    }

    /**
     * Hides the switch button when the listener is null and shows it otherwise, so its visibility
     * follows whether a switch action exists; switchBtn is null until onCreateView has run.
     */
    public void setSwitchBtnClickListener(SwitchBtnClickListener switchBtnClickListener) {
        if (switchBtnClickListener == null)
            switchBtn.setVisibility(View.INVISIBLE);
        else
            switchBtn.setVisibility(View.VISIBLE);
        this.switchBtnClickListener = switchBtnClickListener;
    }

    public void setCloseBtnClickListener(CloseBtnClickListener closeBtnClickListener) {
        this.closeBtnClickListener = closeBtnClickListener;
    }

    public View onCreateView(View view) {
        ImageView logo = (ImageView) view.findViewById(R.id.id_logo);
        UISwitchUtil.switchLogo(logo);

        textView = (TextView) view.findViewById(R.id.hl_sdk_title);
        // Both close buttons share one handler, and the second one starts hidden.
        view.findViewById(R.id.Hl_Sdk_Close).setOnClickListener(closeListener);
        View closeBtn = view.findViewById(R.id.Hl_Sdk_Close2);
        closeBtn.setOnClickListener(closeListener);
        closeBtn.setVisibility(View.GONE);
        switchBtn = view.findViewById(R.id.hl_sdk_switch);
        // Starts hidden; setSwitchBtnClickListener sets its final visibility.
        switchBtn.setVisibility(View.INVISIBLE);
        switchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at tap time, so a listener set after onCreateView still
                // takes effect.
                if (switchBtnClickListener != null) {
                    switchBtnClickListener.onClick();
                }
            }
        });
        return view;
    }

    private void setTitle(String string) {
        if (textView != null) {
            textView.setText(string);
        }
    }

    private View.OnClickListener closeListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Without a caller callback, closing falls back to removing the fragment from the host
            // activity.
            if (closeBtnClickListener == null) {
                baseActivity.removeFragment();
            } else {
                closeBtnClickListener.onClick();
            }
        }
    };

    public static void setValues(Activity activity, View view,
                                 String titleStr,
                                 CloseBtnClickListener closeBtnClickListener,
                                 SwitchBtnClickListener switchBtnClickListener
    ) {
        // The activity must be a BaseActivity, or this cast throws ClassCastException.
        BaseActivity baseActivity = (BaseActivity) activity;
        TitleFragment base = new TitleFragment(baseActivity);
        base.onCreateView(view);
        base.setTitle(titleStr);
        base.setCloseBtnClickListener(closeBtnClickListener);
        base.setSwitchBtnClickListener(switchBtnClickListener);
    }

    public static void setValues(Activity activity, View view,
                                 String titleStr,
                                 CloseBtnClickListener closeBtnClickListener
    ) {
        setValues(activity, view, titleStr, closeBtnClickListener, null);
    }

    public static void setValues(Activity activity, View view,
                                 String titleStr,
                                 SwitchBtnClickListener switchBtnClickListener
    ) {
        setValues(activity, view, titleStr, null, switchBtnClickListener);
    }

    public static void setValues(Activity activity, View view,
                                 String titleStr) {
        setValues(activity, view, titleStr, null, null);
    }

    public interface CloseBtnClickListener {
        void onClick();
    }

    public interface SwitchBtnClickListener {
        void onClick();
    }
}
