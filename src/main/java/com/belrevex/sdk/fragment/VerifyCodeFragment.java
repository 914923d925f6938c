/*
 * Drives the request-code button of a verification form. A tap hands a result callback to the
 * caller's listener, and on success the button is swapped for a countdown button that counts down
 * 60 seconds in one-second steps before the request button returns. The static
 * setVerifyCodeBtnClickListener is the entry point: it adapts the phone field for overseas users,
 * may prefill the number, then creates an instance and binds the view. Each result is also
 * reported through EquipmentDataSender as OK or Fail, and a running timer is cancelled once the
 * view leaves its window.
 */
package com.belrevex.sdk.fragment;

import android.app.Activity;
import android.os.CountDownTimer;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrevex.open.fastaccess.channel.EquipmentDataSender;
import com.belrevex.open.fastaccess.channel.UserExtDataKeys;
import com.belrevex.open.fastaccess.channel.util.LogUtil;
import com.belrevex.sdk.account.HLAccountSDK;
import com.belrevex.sdk.account.R;
import com.belrevex.sdk.activity.Util;

import java.lang.ref.WeakReference;

/**
 * 描述:手机短信验证码 倒计时
 */

public class VerifyCodeFragment {
    /**
     * Static, so getVerifyCode reads whichever input field was bound last; a newer screen replaces
     * the field of an older one. Held weakly so a closed screen can be collected.
     */
    private static WeakReference<EditText> editText;
    private VerifyCodeBtnClickListener verifyCodeBtnClickListener;
    /**
     * Countdown length in seconds; multiplied by countDownInterval it gives 60 * 1000 = 60000 ms.
     */
    private final int CD_TIMES = 60;
    private final int countDownInterval = 1000;
    Long time = 0L;
    private CountDownTimer timer;

    public View onCreateView(View view) {

        editText = new WeakReference<>((EditText) view.findViewById(R.id.hl_yzm_editText));
        final Button button = (Button) view.findViewById(R.id.hl_yzm_btn);
        final Button countdownBtn = (Button) view.findViewById(R.id.hl_yzm_djs);
        // Ties the timer to the view's lifetime, because detaching from the window cancels the
        // countdown through onDetach.
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                onDetach();
            }
        });
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (verifyCodeBtnClickListener != null) {
                    // The caller performs the actual send and must report back through onSuccess
                    // or onFail; only success starts the countdown.
                    verifyCodeBtnClickListener.onClick(new SendResultListener() {
                        @Override
                        public void onSuccess() {
                            EquipmentDataSender.send(UserExtDataKeys.Action.get_verification_code, "OK");
                            onSendSuccessProcess(button, countdownBtn);
                        }

                        @Override
                        public void onFail() {
                            EquipmentDataSender.send(UserExtDataKeys.Action.get_verification_code, "Fail");
                        }
                    });
                }
            }
        });
        return view;
    }

    private void onSendSuccessProcess(final Button button, final Button countdownBtn) {
        try {
            button.setVisibility(View.GONE);
            countdownBtn.setVisibility(View.VISIBLE);
            timer = new CountDownTimer(CD_TIMES * countDownInterval,
                    countDownInterval) {
                @Override
                public void onTick(long millisUntilFinished) {
                    time = (millisUntilFinished / countDownInterval - 1);
                    // Shows whole seconds left, e.g. 42500 ms remaining gives 42500 / 1000 = 42
                    // and the text "42s".
                    countdownBtn.setText(millisUntilFinished / countDownInterval + "s");
                    time--;
                }

                @Override
                public void onFinish() {
                    // When the countdown ends, the request button comes back so a new code can be
                    // requested.
                    button.setVisibility(View.VISIBLE);
                    countdownBtn.setVisibility(View.GONE);
                }
            }.start();
        } catch (Exception e) {
            LogUtil.e(e.getMessage(), e);
        }
    }


    /**
     * Cancels a running countdown so its callbacks stop touching the buttons after the screen goes
     * away; called when the screen's view leaves the window.
     */
    public void onDetach() {
        if (timer != null) {
            timer.cancel();
        }
    }

    public static void setVerifyCodeBtnClickListener(Activity activity, TextView phone, View view, VerifyCodeBtnClickListener verifyCodeBtnClickListener) {
        ImageView img = (ImageView) view.findViewById(R.id.hl_phone_img);
        // In overseas mode the field takes an email address instead of a phone number, so the
        // icon, hint and input type switch to email.
        if (img != null && HLAccountSDK.isOversea()) {
            img.setImageResource(R.drawable.hl_sdk_email);
        }
        if (phone != null) {
            if (HLAccountSDK.isOversea()) {
                phone.setHint(R.string.hl_sdk_include_line_email_email);
                phone.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
            }
            String phoneNumber = Util.readPhoneNumber(activity);
            // Only a number whose trimmed length is 11 characters is prefilled, and the untrimmed
            // value is what gets set.
            if (phoneNumber != null && phoneNumber.trim().length() == 11)
                phone.setText(phoneNumber);
        }
        VerifyCodeFragment f = new VerifyCodeFragment();
        f.onCreateView(view);
        // Setting the listener after onCreateView works because the click handler reads this field
        // only when tapped.
        f.verifyCodeBtnClickListener = verifyCodeBtnClickListener;
    }

    public interface VerifyCodeBtnClickListener {
        void onClick(SendResultListener sendResultListener);
    }

    public interface SendResultListener {
        void onSuccess();

        void onFail();
    }

    public static String getVerifyCode(Activity activity) {
        // Reads the field bound by the most recent setVerifyCodeBtnClickListener call; the
        // activity argument is not used.
        return editText.get().getText().toString();
    }

}
