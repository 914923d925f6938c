/*
 * Holds the fixed list of payment channels, plus display helpers for the payment screen. Each
 * channel pairs a one-character type code with an icon, name, description and the
 * AbstractChannelPay that runs it. The static block fills allChannel once when the class loads,
 * and getByType looks entries up by code. The 'd' entry is special-cased throughout: its name,
 * button text, discount string and amount text depend on the discount value read from
 * HLPaySDK.instance.channelInfo. doPay hands the activity to the channel's process method.
 */
package com.belrevex.sdk.pay.model;

import android.app.Activity;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.widget.Toast;

import com.belrevex.sdk.pay.HLPaySDK;
import com.belrevex.sdk.pay.R;
import com.belrevex.sdk.pay.channel.AbstractChannelPay;
import com.belrevex.sdk.pay.channel.ali.AliPay;
import com.belrevex.sdk.pay.channel.baidu.BaiduPay;
import com.belrevex.sdk.pay.channel.jd.JdPay;
import com.belrevex.sdk.pay.channel.mo9.Mo9Pay;
import com.belrevex.sdk.pay.channel.ten.TenPay;
import com.belrevex.sdk.pay.channel.ugt.UgtPay;
import com.belrevex.sdk.pay.channel.union.UnionPay;
import com.belrevex.sdk.pay.channel.wxh5.Wxh5Pay;
import com.belrevex.sdk.pay.channel.yee.YeePay;
import com.belrevex.sdk.pay.channel.yj.YjPay;
import com.belrevex.sdk.pay.util.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 充值渠道model,所有的支付渠道都在这里初始化
 */
public class ChannelModel {

    /**
     * Codes used in allChannel are '1' to '5', '7' to '9' and 'a' to 'd', each used once.
     */
    private char type;//渠道类型

    private int iconResId;//渠道图标
    private String desc;//渠道描述
    private CharSequence name;//渠道名称

    /**
     * May be null, as for the '3' entry; doPay then shows a toast instead of paying.
     */
    private AbstractChannelPay channelPay;//渠道对应的支付类,各个渠道自己实现

    /**
     * Zero when not given; among the entries only 'c' sets it.
     */
    private int anotherInfoId;//其他提示语资源id

    /**
     * Among the entries only 'd' is built with false.
     */
    private boolean directPay = true;//是否是直接支付(可以直接支付完成)

    /**
     * Filled once in the static block; the WeChat entries share an icon and name but differ in
     * type code and pay class.
     */
    public static final List<ChannelModel> allChannel = new ArrayList<>();

    static {
        //支付宝
        allChannel.add(new ChannelModel('1',
                R.drawable.hl_pay_logo_ali,
                "支付宝支付",
                "推荐支付宝用户使用",
                new AliPay()));

        //充值卡
        allChannel.add(new ChannelModel('2',
                R.drawable.hl_pay_logo_yee,
                "充值卡支付",
                "",
                new YeePay()));

        //微信
        allChannel.add(new ChannelModel('3',
                R.drawable.hl_pay_logo_wx,
                "微信支付",
                "推荐微信用户使用",
                null));

        //财付通
        allChannel.add(new ChannelModel('4',
                R.drawable.hl_pay_logo_ten,
                "财付通支付",
                "推荐财付通用户使用",
                new TenPay()));

        //易支付-银行卡快捷
        allChannel.add(new ChannelModel('5',
                R.drawable.hl_pay_logo_yj,
                "银行卡支付",
                "支持信用卡及储蓄卡",
                new YjPay(false)));

        //百度
        allChannel.add(new ChannelModel('7',
                R.drawable.hl_pay_logo_bd,
                "百度钱包支付",
                "推荐百度钱包用户使用",
                new BaiduPay()));

        //京东
        allChannel.add(new ChannelModel('8',
                R.drawable.hl_pay_logo_jd,
                "京东支付",
                "推荐京东用户使用",
                new JdPay()));

        //易支付-微信支付
        allChannel.add(new ChannelModel('9',
                R.drawable.hl_pay_logo_wx,
                "微信支付",
                "推荐微信用户使用",
                new YjPay(true)));

        //MO9
        allChannel.add(new ChannelModel('a',
                R.drawable.hl_pay_logo_mo9,
                "MO9支付",
                "推荐MO9用户使用",
                new Mo9Pay()));

        //微信h5
        allChannel.add(new ChannelModel('b',
                R.drawable.hl_pay_logo_wx,
                "微信支付",
                "推荐微信用户使用",
                new Wxh5Pay()));

        //银联支付
        allChannel.add(new ChannelModel('c',
                R.drawable.hl_pay_logo_union,
                "银联支付",
                "推荐银行卡用户使用",
                new UnionPay(),R.string.hl_warning_union_pay_limit));
        
        //UGT
        allChannel.add(new ChannelModel('d',
                R.drawable.hl_pay_logo_ugt,
                "UGT",
                "",
                new UgtPay(),false));

    }

    /**
     * 根据类型获取对应的ChannelModel
     * @param type
     * @return
     */
    public static ChannelModel getByType(char type){
        // Linear scan; because each code appears once, the first match is the only one, and an
        // unknown code returns null.
        for (ChannelModel model : allChannel) {
            if(model.type == type) return model;
        }
        return null;
    }

    /**
     * The other two constructors both chain into this one.
     */
    public ChannelModel(char payType, int iconResId, CharSequence name,String desc, AbstractChannelPay channelPay, int anotherInfoId) {
        this.type = payType;
        this.iconResId = iconResId;
        this.name = name;
        this.desc = desc;
        this.channelPay = channelPay;
        this.anotherInfoId = anotherInfoId;

        //下面这个是处理ugt最后显示的折扣文字过程
        if(needDiscount()){
            // For the 'd' entry this runs during the static block, so channelInfo must be readable
            // at class load. The name is not rebuilt if the discount later changes. With value 8
            // the name becomes UGT(8折).
            String discountName = name + "(" + HLPaySDK.instance.channelInfo.getUgt_discountValue() + "折)";
            SpannableStringBuilder builder = new SpannableStringBuilder(discountName);
            ForegroundColorSpan redSpan = new ForegroundColorSpan(Color.RED);
            // Colours only the appended suffix red, from the end of the original name to the end
            // of the text.
            builder.setSpan(redSpan, name.length(), discountName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            this.name = builder;
        }
    }

    public ChannelModel(char payType, int iconResId, CharSequence name, String desc, AbstractChannelPay channelPay) {
        // Passes 0 for anotherInfoId.
        this(payType, iconResId, name, desc, channelPay, 0);
    }

    public ChannelModel(char payType, int iconResId, CharSequence name,String desc, AbstractChannelPay channelPay,boolean directPay) {
        this(payType,iconResId,name,desc,channelPay);
        // Set after chaining, overriding the field default of true.
        this.directPay = directPay;
    }

    /**
     * 获取折扣字符串
     * @return
     */
    public String getDiscountStr(){
        if(needDiscount()){
            // Same value as the name suffix, but read fresh on every call.
            return HLPaySDK.instance.channelInfo.getUgt_discountValue() + "折";
        }
        return "";
    }

    /**
     * 获取支付按钮文字
     * @return
     */
    public String getPayBtnText(){
        if(type == 'd') return "立即兑换";
        return "立即支付";
    }

    /**
     * 当前渠道是否需要折扣(针对ugt渠道)
     * @return
     */
    public boolean needDiscount(){
        // Values at or below 0, or at or above 10, mean no discount; the && short-circuits, so
        // channelInfo is only read for type 'd'.
        return type == 'd' && HLPaySDK.instance.channelInfo.getUgt_discountValue() > 0
               && HLPaySDK.instance.channelInfo.getUgt_discountValue() < 10;
    }

    /**
     * 获取支付警告信息
     * @param activity
     * @return
     */
    public String getPayWarning(Activity activity){
        // Reads the same string resource that the 'c' entry passes as anotherInfoId, but it
        // chooses by type, not from that field.
        if(type =='c'){
            return activity.getResources().getString(R.string.hl_warning_union_pay_limit);
        }
        return "";
    }

    /**
     * 获取金额文字
     * @return
     */
    public CharSequence getAmountText(Activity activity){
        // Amount is in cents: 1050 gives ￥10.5, and 1000 gives ￥10.0, which is trimmed below to
        // ￥10.
        String oldStr = "￥"+HLPaySDK.instance.amount / 100d;//金额先除以100变成元
        if(oldStr.endsWith(".0"))//如果是x.0元,就显示成x元
            oldStr = oldStr.substring(0,oldStr.length() - 2);
        if(needDiscount()){
            // Cents times the discount value times 10 gives the discounted price in units of
            // 1/10000 yuan: 1000 cents at 8 gives 80000, shown as ￥8.0. The added 0.1 absorbs
            // float error before the int cast truncates, so 84999.99 becomes 85000.
            int amount = (int)(HLPaySDK.instance.amount * HLPaySDK.instance.channelInfo.getUgt_discountValue() * 10 + 0.1);//打折后乘以10000(0.1)
            // The trailing space separates the new price from the original one appended after it;
            // unlike oldStr, this float text keeps any .0.
            String newStr = "￥" + amount / 10000f + " ";//打折后金额
            String allStr = newStr + oldStr;

            SpannableStringBuilder builder = new SpannableStringBuilder(allStr);
            //原价颜色
            ForegroundColorSpan greySpan = new ForegroundColorSpan(Color.LTGRAY);
            //原价
            StrikethroughSpan strikeSpan = new StrikethroughSpan();
            // All three spans cover only the original price, so it shows grey, struck through and
            // at 24sp, while the discounted price keeps the view's own style.
            builder.setSpan(greySpan, newStr.length(), allStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.setSpan(strikeSpan, newStr.length(), allStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan(Utils.spToPx(activity, 24));
            builder.setSpan(sizeSpan, newStr.length(), allStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            return builder;
        }
        return oldStr;
    }

    /**
     * 支付
     */
    public void doPay(Activity activity){
        //调用支付
        if(channelPay != null)
            channelPay.process(activity);
        else
            Toast.makeText(activity,"暂时不支持此种支付方式，请选择其它支付类型",Toast.LENGTH_LONG).show();
    }

    public char getType() {
        return type;
    }

    public String getDesc() {
        return desc;
    }

    public int getIconResId() {
        return iconResId;
    }

    public CharSequence getName() {
        return name;
    }

    public int getAnotherInfoId() {
        return anotherInfoId;
    }

    public void setAnotherInfoId(int anotherInfoId) {
        this.anotherInfoId = anotherInfoId;
    }

    public boolean isDirectPay() {
        return directPay;
    }

    public void setDirectPay(boolean directPay) {
        this.directPay = directPay;
    }
}
