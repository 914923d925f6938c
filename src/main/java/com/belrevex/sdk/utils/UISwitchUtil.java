/*
 * Styles SDK screens according to the flavour chosen by a static uiType string: each public method
 * resolves the current UISwitchEnum entity and applies its drawables, colours, texts or agreement
 * links to the views passed in. Callers set uiType and the gift flag first, then call the switch
 * methods while building a screen. Values are read at each call, so a later setUiType affects only
 * later styling. Button backgrounds come from getSelector, which builds a rounded
 * StateListDrawable sized in pixels through dipToPx. The agreement text is a SpannableString whose
 * clickable ranges open WebViewActivity with the chosen address under the "url" extra.
 */
package com.belrevex.sdk.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrevex.sdk.account.HLAccountSDK;
import com.belrevex.sdk.account.R;
import com.belrevex.sdk.activity.WebViewActivity;

import java.util.Locale;

/**
 * Static facade that applies the flavour selected by uiType to views. Until setUiType is called,
 * uiType is null and every lookup resolves to the belrevex entity.
 */
public class UISwitchUtil {
    /**
     * Matched against UISwitchEnum constant names and shared by every caller in the process.
     */
    private static String uiType;
    /**
     * Chooses between the gift style and the default style in switchPhoneBtn.
     */
    private static boolean giftPng = false;

    static {
        // 设置中文，其他的都是英文
        Locale cacheLocale = Locale.getDefault();
        // Runs once when this class loads. Any locale other than exactly zh-CN, including zh-TW or
        // plain "zh" without a country, switches the belrevex entity to English branding. Because it
        // mutates the shared enum entity, this also affects direct UISwitchEnum callers.
        if (!(cacheLocale.getLanguage().equals(Locale.CHINA.getLanguage()) && cacheLocale.getCountry().equals(Locale.CHINA.getCountry()))) {
            UISwitchEntity switchEntity = UISwitchEnum.belrevex.getEntity();
            switchEntity.setCompanyName("Beichen ");
            switchEntity.setHeadBtnText("Beichen ");
            switchEntity.setTitleLogoResId(R.drawable.hl_sdk_screenshot_logo_en);
            switchEntity.setPrivacyAgreementUrl("https://global.sdk-portal.example/m/privacyPolicy.html");
            switchEntity.setUserAgreementUrl("https://global.sdk-portal.example/m/serviceAgreement.html ");
        }
    }

    /**
     * Takes effect on the next switch call; views already styled keep their old look.
     */
    public static void setUiType(String uiType) {
        UISwitchUtil.uiType = uiType;
    }

    public static void setGiftPng(boolean giftPng) {
        UISwitchUtil.giftPng = giftPng;
    }

    /**
     * Compares against the exact constant name, so flavours that only share hule resources are not
     * treated as hule here.
     */
    private static boolean isHule() {
        return "huleshikong".equalsIgnoreCase(uiType);
    }

    //登录界面顶部游戏logo
    public static void switchLogo(ImageView imageView) {
        imageView.setImageResource(UISwitchEnum.getEntity(uiType).getTitleLogoResId());
    }

    //用户中心顶部logo
    public static void switchHeader(ImageView imageView) {
        imageView.setImageResource(UISwitchEnum.getEntity(uiType).getDefaultIconResId());
    }

    //用户中心底部企业名称、背景色、logo
    public static void switchBottom(View layout, ImageView imageView, TextView tit) {
        UISwitchEntity entity = UISwitchEnum.getEntity(uiType);
        int color = entity.getBottomBgColor();
        int resId = entity.getDefaultIconResId();
        int visibility = entity.getShowTv();
        setViewBgColor(color, layout);
        // The entity value goes straight to setVisibility, so it must be one of View.VISIBLE,
        // INVISIBLE or GONE.
        tit.setVisibility(visibility);
        imageView.setImageResource(resId);
    }

    /**
     * Returns the entity's own array. For every constant it holds the default, left and right
     * icons in that order.
     */
    public static int[] getFloatWindowDefLeftRight() {
        return UISwitchEnum.getEntity(uiType).getFloatWindowResIds();
    }

    //浮窗logo
    public static void switchFloatWindow(ImageView imageView) {
        // Sets the background, unlike switchLogo and switchHeader, which set the image source.
        imageView.setBackgroundResource(UISwitchEnum.getEntity(uiType).getFloatWindowDefaultResId());
    }

    //获取厂商名称
    public static String getCompanyName() {
        return UISwitchEnum.getEntity(uiType).getCompanyName();
    }

    //底部隐私协议
    public static void privacyAgreement(final Activity activity, TextView textView) {
        textView.setText(getClickableSpan(activity));
        // Without LinkMovementMethod the ClickableSpans built by getClickableSpan would show their
        // colour but receive no taps.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private static SpannableString getClickableSpan(final Activity activity) {
        // The trailing space separates the prefix from the links, and start counts it, so the
        // privacy link begins right after that space.
        String aheadStr = activity.getString(R.string.hl_protocol_msg_prefix) + " ";
        String lastStr = aheadStr + activity.getString(R.string.hl_protocol_msg_privacy_and_user);
        UISwitchEntity entity = UISwitchEnum.getEntity(uiType);
        String privacyAgreementUrl = entity.getPrivacyAgreementUrl();
        String userAgreementUrl = entity.getUserAgreementUrl();
        // For huleshikong, the text switches to the privacy-only string and the user address is
        // cleared, which later skips the user span.
        if (isHule()) {
            lastStr = aheadStr + activity.getString(R.string.hl_protocol_msg_privacy);
            userAgreementUrl = null;
        }
        // Copied into final locals because the anonymous listeners capture them.
        final String finalPrivacyAgreementUrl = privacyAgreementUrl;
        View.OnClickListener privacyListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("url", finalPrivacyAgreementUrl);
                Intent intent = new Intent(activity, WebViewActivity.class);
                intent.putExtras(bundle);
                activity.startActivity(intent);
            }
        };
        final String finalUserAgreementUrl = userAgreementUrl;
        View.OnClickListener userListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("url", finalUserAgreementUrl);
                Intent intent = new Intent(activity, WebViewActivity.class);
                intent.putExtras(bundle);
                activity.startActivity(intent);
            }
        };
        //起点
        int start = aheadStr.length();
        //隐私协议的长度
        int privacyLen = 4;
        //用户协议的开始下标
        int startForUser = 5;
        //结束
        int end = lastStr.length();
        // The offsets are fixed character counts: 4 and 5 by default, 17 and 22 when the text
        // contains "Agreement". They must stay in step with the wording of the protocol string
        // resources. Example: a 10-character prefix gives start 11, so in the default case the
        // privacy span covers 11 to 15 and the user span runs from 16 to the end.
        if (lastStr.contains("Agreement")) {
            privacyLen = 17;
            startForUser = 22;
        }
        SpannableString styledText = new SpannableString(lastStr);
        styledText.setSpan(new ForegroundColorSpan(0xff33b5e5), start, start + privacyLen, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Colour and click are separate spans over the same range. INCLUSIVE_EXCLUSIVE lets the
        // click span grow if text is inserted at its start.
        styledText.setSpan(new Clickable(privacyListener), start, start + privacyLen, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        // Checks the final copy, so a null or empty address, from the entity or from the hule
        // branch, leaves the tail as uncoloured plain text.
        if (!TextUtils.isEmpty(finalUserAgreementUrl)) {
            styledText.setSpan(new ForegroundColorSpan(0xff33b5e5), start + startForUser, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            styledText.setSpan(new Clickable(userListener), start + startForUser, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        return styledText;
    }

    //注册、登录按钮背景色
    public static void switchHeadBtn(Button... btns) {
        setViewBgColor(UISwitchEnum.getEntity(uiType).getHeadBtnColor(), btns);
    }

    //给控件设置背景色
    private static void setViewBgColor(int btnColor, View... views) {
        for (View view : views) {
            // setBackground exists from API 16 (JELLY_BEAN); older releases need
            // setBackgroundDrawable.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                view.setBackground(getSelector(btnColor, btnColor));
            } else {
                view.setBackgroundDrawable(getSelector(btnColor, btnColor));
            }
        }
    }

    //手机注册按钮背景样式修改
    public static void switchPhoneBtn(Button... btns) {
        for (Button btn : btns) {
            // Gift style: white text, 10dp right padding and a -20dp compound padding, which
            // shrinks the gap between the text and the gift icon.
            if (giftPng) {
                btn.setTextColor(Color.WHITE);
                btn.setPadding(0, 0, dipToPx(10), 0);
                btn.setCompoundDrawablePadding(dipToPx(-20));
                Drawable drawable = btn.getContext().getResources().getDrawable(R.drawable.hl_sdk_gift);
                // setCompoundDrawables does not size the drawable, so the bounds must be set here
                // or the icon has zero size.
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                btn.setCompoundDrawables(null, null, drawable, null);
                btn.setBackgroundResource(R.drawable.hl_selector_button_color_register_phone);
            } else {
                //默认的按钮样式
                btn.setTextColor(btn.getContext().getResources().getColor(R.color.TextColorGray2));
                // The default branch resets every property the gift branch changes, so the same
                // button can be switched between the two styles repeatedly.
                btn.setPadding(0, 0, 0, 0);
                btn.setCompoundDrawablePadding(0);
                btn.setCompoundDrawables(null, null, null, null);
                btn.setBackgroundResource(R.drawable.hl_selector_button_color_register);
            }
        }
    }

    //头部按钮显示内容
    public static void switchHeadBtnText(Context context, Button btn) {
        // The entity's head text fills the format argument of hl_btn_text_login_head; when it is
        // empty, only the fixed part of the string remains.
        btn.setText(context.getString(R.string.hl_btn_text_login_head, UISwitchEnum.getEntity(uiType).getHeadBtnText()));
    }

    //尾部按钮背景色
    public static void switchBtn(Button... btns) {
        setViewBgColor(UISwitchEnum.getEntity(uiType).getTailBtnColor(), btns);
    }

    //用户中心退出按钮背景色
    public static void switchLogoutBtn(Button logoutBtn) {
        setViewBgColor(UISwitchEnum.getEntity(uiType).getLogoutBtnColor(), logoutBtn);
    }

    /**
     * States are added as pressed, then disabled, then default, because StateListDrawable uses the
     * first matching entry. The empty state set matches anything and must come last. Every caller
     * passes the same colour for normal and press, so pressing shows no colour change.
     */
    private static StateListDrawable getSelector(int normal, int press) {
        StateListDrawable bg = new StateListDrawable();
        Drawable pressed = getDrawable(press, dipToPx(5));
        bg.addState(new int[]{android.R.attr.state_pressed}, pressed);
        // Disabled views always show the fixed light grey 0xffd3d3d3, whatever the flavour.
        GradientDrawable gradientDrawable = getDrawable(0xffd3d3d3, dipToPx(5));
        bg.addState(new int[]{-android.R.attr.state_enabled}, gradientDrawable);
        GradientDrawable drawable = getDrawable(normal, dipToPx(5));
        bg.addState(new int[]{}, drawable);
        return bg;
    }

    private static GradientDrawable getDrawable(int normal, int value) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(normal);
        // The corner radius rounds it.
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setCornerRadius(value);
        return drawable;
    }

    /**
     * The int cast truncates, so 5dp at density 1.5 gives 7.5 and becomes 7. Reads the display
     * metrics of HLAccountSDK.getGameActivity(), so that activity must be set before any button is
     * styled.
     */
    private static int dipToPx(float dip) {
        Activity activity = HLAccountSDK.getGameActivity();
        Resources r = activity.getResources();
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, r.getDisplayMetrics()));
    }

    /**
     * Lets the anonymous OnClickListeners handle span taps. updateDrawState is not overridden, so
     * ClickableSpan's default link styling is kept.
     */
    static class Clickable extends ClickableSpan implements View.OnClickListener {
        private final View.OnClickListener mListener;

        public Clickable(View.OnClickListener l) {
            mListener = l;
        }

        @Override
        public void onClick(View view) {
            mListener.onClick(view);
        }
    }

}
