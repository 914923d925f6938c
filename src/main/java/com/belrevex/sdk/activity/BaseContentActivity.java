/*
 * Single host activity for the account screens: the "type" extra given to start picks the first
 * fragment, and onDestroy reports an outcome to HLAccountSDK based on the same type. start builds
 * the intent and may merge extra arguments into it. onCreate sets up a full-screen window with no
 * title, inflates the layout holding R.id.id_content and pushes the first fragment through
 * BaseActivity. getResources forces the default configuration whenever the font scale differs from
 * 1, so the system font size does not change the layout.
 */
package com.belrevex.sdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.Window;

import com.belrevex.open.fastaccess.channel.util.LogUtil;
import com.belrevex.open.fastaccess.channel.util.SysUtil;
import com.belrevex.sdk.account.HLAccountSDK;
import com.belrevex.sdk.account.R;
import com.belrevex.sdk.fragment.QqLoginFragment;
import com.belrevex.sdk.fragment.SdkAuthorizationCodeFragment;
import com.belrevex.sdk.fragment.SdkBindPhoneFragment;
import com.belrevex.sdk.fragment.SdkDefaultFragment;
import com.belrevex.sdk.fragment.SdkLoginHeadFragment;
import com.belrevex.sdk.fragment.SdkLogoutFragment;
import com.belrevex.sdk.fragment.SdkPhoneRegisterFragment;
import com.belrevex.sdk.fragment.SdkRealNameAuthFragment;
import com.belrevex.sdk.utils.AccountManager;

public class BaseContentActivity extends BaseActivity {


    /**
     * Values read from the "type" extra; firstFragment handles 0 to 5 only, so Type_wx (6) or any
     * other value leaves the container empty.
     */
    public static final int Type_Login=0;
    public static final int Type_Logout=1;
    public static final int Type_Bind=2;
    public static final int Type_RealNameAuth=3;
    public static final int Type_AuthorCode=4;
    public static final int Type_Phone_Regiest_login=5;
    public static final int Type_wx = 6;

    /**
     * Stays -1 until onCreate reads the intent, so onDestroy reports nothing for an activity that
     * never got that far.
     */
    private int currentType= -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, since window features cannot be requested once content
        // has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        SysUtil.setFuLLScreen(this);
        this.setContentView(R.layout.hl_ac_activity_main);
        firstFragment();
    }

    private void firstFragment() {
        int type = getIntent().getIntExtra("type", Type_Login);
        currentType = type;
        //把当前登录状态给收起来
        if(type == Type_Login){
			addFragment(new SdkLoginHeadFragment());
        }else if(type == Type_Logout){
            addFragment(new SdkLogoutFragment());
        }else if(type == Type_Bind){
            addFragment(SdkBindPhoneFragment.getFragment(true));
        }else if (type == Type_RealNameAuth) {
            addFragment(new SdkRealNameAuthFragment());
        }else if(type == Type_AuthorCode) {
            addFragment(new SdkAuthorizationCodeFragment());
        }else if ( type == Type_Phone_Regiest_login){
            // The saved account count decides the screen: with at least one account
            // SdkDefaultFragment is shown, and with none the phone registration screen.
            if(AccountManager.getmCount() > 0){
                addFragment(new SdkDefaultFragment());
            }else{
                addFragment(new SdkPhoneRegisterFragment());
            }
        }
    }

    /**
     * 支付验证不论成功失败都需要回调给游戏
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogUtil.d("BaseContentActivity onDestroy currentLoginType="+currentType);
        // Every destroy of a login screen, for any reason, is reported through onLoginFail; bind
        // and real-name screens instead report onPayCheckFinish with the type, also on any close.
        if(currentType== BaseContentActivity.Type_Phone_Regiest_login || currentType== BaseContentActivity.Type_Login){
            //登录界面不论关闭还是什么原因关闭都是登录失败
            HLAccountSDK.onLoginFail("user close login page");

        }else if(currentType== BaseContentActivity.Type_Bind || currentType== BaseContentActivity.Type_RealNameAuth){
            //如果是绑定界面被其他原因被关闭，通知游戏不论成功失败
            HLAccountSDK.onPayCheckFinish(this,currentType);
        }
    }

    @Override
    protected int getFragmentContentId() {
        return R.id.id_content;
    }

    public static void start(Activity context,int type){
       start(context,type,null);
    }
    public static void start(Activity context,int type,Bundle bundle ){
        LogUtil.d("start BaseContentActivity type="+type);
        // A missing SDK instance is only logged, as the current stack trace at warning level; the
        // activity is still launched.
        if(HLAccountSDK.instance == null){
            StackTraceElement[] stackElements = Thread.currentThread().getStackTrace();
            for (int i = 0; i < stackElements.length; i++) {
                LogUtil.w(stackElements[i].toString());
            }
        }
        Intent intent = new Intent(context,BaseContentActivity.class);
        intent.putExtra("type", type);
        if(null != bundle){
            // putExtras copies every key of the bundle over the intent's extras, so a "type" key
            // in bundle replaces the type set above.
            intent.putExtras(bundle);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result goes to the QqLoginFragment singleton, whatever the request code, before
        // the default handling.
        QqLoginFragment.getInstance().onActivityResult(requestCode,resultCode,data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Called only for its side effect: getResources below resets a non-default font scale.
        if(newConfig.fontScale != 1)//非默认值
         getResources();
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public Resources getResources() {
        Resources res = super.getResources();
        if(res.getConfiguration().fontScale != 1)//非默认值
        {
            Configuration newConfig = new Configuration();
            // setToDefaults resets the whole configuration, not only fontScale; for example, a
            // system scale of 1.3 becomes 1.0, so text keeps the sizes in the layout.
            newConfig.setToDefaults();//设置默认
            res.updateConfiguration(newConfig, res.getDisplayMetrics());
        }
        return res;
    }
}
