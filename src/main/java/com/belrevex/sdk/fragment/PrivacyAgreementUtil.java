/*
 * Links the privacy-agreement checkbox in a login layout to a set of action buttons, so the
 * buttons are enabled only while the box is ticked. The agreement text view is first handed to
 * UISwitchUtil.
 */
package com.belrevex.sdk.fragment;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.belrevex.sdk.account.R;
import com.belrevex.sdk.utils.UISwitchUtil;

/**
 * 隐私协议查看
 */
public class PrivacyAgreementUtil {

    /**
     * @param isCheck 默认是否勾选
     */
    public static void process(final Activity activity, View baseView,boolean isCheck ,final Button... buttons) {
        TextView textView = (TextView) baseView.findViewById(R.id.hl_pwd_btn010);
        UISwitchUtil.privacyAgreement(activity, textView);
        //默认不可点击
        for (Button button : buttons) {
            // Buttons start disabled so that nothing can be pressed before the checkbox state
            // below is applied.
            button.setEnabled(false);
        }
        CheckBox checkBox = (CheckBox) baseView.findViewById(R.id.hl_cb_protocol);
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                for (Button button : buttons) {
                    button.setEnabled(isChecked);
                    if (!isChecked) {
                        Toast.makeText(activity, "请先勾选用户协议", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        // Set after the listener is attached so the starting value goes through it. If isCheck
        // equals the box's current state, no change event fires and the buttons stay disabled.
        checkBox.setChecked(isCheck);
    }
}
