/*
 * Bridges a Unity game to a channel SDK (FastSdk) and to a few Android services, all through one
 * activity. Unity calls the public methods by name. Results go back as JSON messages
 * {"code":n,"msg":...} through AndSentToUnity, and the integer code tells the C# side which event
 * happened. Startup forwards every lifecycle event to FastSdk and starts SDK init. A successful
 * init installs the login listener. Three CWebViewPlugin instances are created up front and later
 * shown or hidden by URL calls. Storage-permission, install, image and calendar helpers report
 * their results under their own codes (for example 13, 14 and 12).
 */
package com.game.channel.hl;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;

import com.belrevex.open.fastaccess.channel.ExitCallback;
import com.belrevex.open.fastaccess.channel.FastSdk;
import com.belrevex.open.fastaccess.channel.InitCallback;
import com.belrevex.open.fastaccess.channel.PayCallback;
import com.belrevex.open.fastaccess.channel.PayParams;
import com.belrevex.open.fastaccess.channel.UserLoginResponse;
import com.belrevex.open.fastaccess.channel.callback.LoginCallback;
import com.org.openudid.OpenUdidManager;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.io.File;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each lifecycle override below calls super first and then hands the same event to FastSdk, so the
 * SDK sees events in the same order as the Unity player.
 */
public class MainActivity extends UnityPlayerActivity
{

    //Unity 接收数据 GameObject名   跟主语有关
    private static String AndGBName = "Main";
    // Unity 接收数据 脚本内函数名 跟动词有关
    private static String AndMethodName = "OnJavaCB";

    /**
     * Set in onCreate before any SDK call. It stays null until then, and every SDK call, dialog
     * and helper below uses it as its context.
     */
    private Activity curActivity = null;

    //初始化状态
    private boolean IsInitSdk = false;

    //Android 6.0权限判断
    private final int RequestCode = 321;
    /**
     * Order matters: index 0 is read and index 1 is write, and grantResults in
     * onRequestPermissionsResult is read with the same indices.
     */
    private final String[] permissions = new String[]{
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    //WebView内联网页功能
    private CWebViewPlugin cWP_Center;
    /**
     * Each plugin is an independent web view. WV_Close hides all three, and each WV_LoadURL_*
     * shows only its own.
     */
    private CWebViewPlugin cWP_Lottery;
    private CWebViewPlugin cWP_HomePage;

    @Override
    @SuppressLint("LongLogTag")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        curActivity = this;
        // The init outcome reaches Unity only through these two methods: code 3 with the SDK's
        // product JSON, or code 4 with a fixed string.
        InitCallback initCallback = new InitCallback() {
            @Override
            @SuppressLint("LongLogTag")
            public void onInitSuccess(String productInfo) {
                Log.i("fastaccess_Unity3d_HL_SDK","sdk初始化成功 json: "+productInfo);
                // The login listener is installed only after init succeeds, and it is installed
                // before Unity hears code 3.
                setLoginCallback();
                AndSentToUnity(3, productInfo);
                // The flag is set after the message is sent, so a Unity handler that reacts to
                // code 3 by calling InitAnd synchronously would still see false.
                IsInitSdk = true;
            }

            @Override
            @SuppressLint("LongLogTag")
            public void onInitFail(String reason) {
                Log.i("fastaccess_Unity3d_HL_SDK","sdk初始化失败");
                AndSentToUnity(4, "SDKonInitFail");
                IsInitSdk = false;
            }
        };
        // Starts SDK init. The outcome comes back only through initCallback above.
        FastSdk.onCreate(curActivity, initCallback);
        Log.i("fastaccess_Unity3d_HL_SDK","sdk 开始初始化");

        cWP_Center = new CWebViewPlugin();
        cWP_Center.SetActivity(this);
        cWP_Center.InitWebView();

        cWP_Lottery = new CWebViewPlugin();
        cWP_Lottery.SetActivity(this);
        cWP_Lottery.InitWebView();

        //获取status_bar_height资源的ID
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        //根据资源ID获取响应的尺寸值
        int statusBarHeight = getResources().getDimensionPixelSize(resourceId);
        Log.i("fastaccess_Unity3d_HL_SDK"," getDimensionPixelSize.num: "+statusBarHeight);

        cWP_HomePage = new CWebViewPlugin();
        cWP_HomePage .SetActivity(this);
        cWP_HomePage .InitWebView();
        // Unlike the other two plugins, the home page is pushed down by twice the status bar
        // height and gets a top layout strip one status bar high.
        cWP_HomePage .SetMargins(0, statusBarHeight*2, 0, 0);
        cWP_HomePage .CreatTopLayout(0, statusBarHeight,0,0);

    }

    @Override
    protected void onStart() {
        super.onStart();
        FastSdk.onStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        FastSdk.onStop(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        FastSdk.onDestroy(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        FastSdk.onRestart(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        FastSdk.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        FastSdk.onResume(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded unfiltered, so any request code the SDK uses reaches it.
        FastSdk.onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        FastSdk.onConfigurationChanged(this, newConfig);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        FastSdk.onNewIntent(intent);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        FastSdk.onSaveInstanceState(outState);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        FastSdk.onBackPressed();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // FastSdk receives every permission result first, whatever its code. Only the storage
        // request is handled locally after that.
        FastSdk.onRequestPermissionsResult(requestCode,permissions,grantResults);
        switch (requestCode){
            // Only the storage request started by StartRequestPermission lands here; other codes
            // still reach FastSdk above.
            case RequestCode:
                // On older platforms permissions are granted at install time, so
                // StartRequestPermission never asks and no answer arrives here.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // 请求被中断时grantResults为空，按未授权处理
                    if (grantResults.length > 1 &&
                            (grantResults[0] == PackageManager.PERMISSION_GRANTED) &&
                            (grantResults[1] == PackageManager.PERMISSION_GRANTED)) {
                        // Code 13 with "1" means both storage permissions were granted and "2"
                        // means at least one was not. Unity may already have received a "2" from
                        // StartRequestPermission before this answer.
                        AndSentToUnity(13, "1");
                    } else {
                        AndSentToUnity(13, "2");
                    }
                }
                break;
            default:

                break;
        }
    }

    // C#请求初始化SDK（当前没做多余操作，一次性加载，准备回调给C#调用，当前没用）
    public void InitAnd(String aa,String bb){
        // Reports the current init state, not a new init: code 3 if onInitSuccess has already run,
        // otherwise code 4. GetPermission then always follows with a code 13 message.
        if(IsInitSdk){
            AndSentToUnity(3, "SDKonInitFailWin");
        }
        else{
            AndSentToUnity(4, "SDKonInitFail");
        }
        GetPermission();
    }

    // C# 调用SDK 进行登录
    @SuppressLint("LongLogTag")
    public void LoginSdk(){
        Log.i("fastaccess_Unity3d_HL_SDK","调用SDK登录功能！！！");
        // Passes no callback. The login result reaches Unity only through the listener installed
        // by setLoginCallback, as code 5 or 6.
        FastSdk.login(curActivity, null);
    }

    // C#调用SDK 进行登出
    @SuppressLint("LongLogTag")
    public void LogoutSdk(){
        Log.i("fastaccess_Unity3d_HL_SDK","调用SDK登出功能！！！");
        // Passes no callback. If the SDK reports the logout through the registered LoginCallback,
        // Unity receives code 7.
        FastSdk.logout(curActivity, null);
    }

    // C#调用Sdk 购买
    @SuppressLint("LongLogTag")
    public void ShopingSdk(String str) throws JSONException {
        Log.d("fastaccess_Unity3d_HL_SDK","购买！！！str: "+str);
        // Expects a JSON object with keys id, itemName, amount, num and cbInfo. A missing key or
        // bad JSON throws JSONException to the caller before pay is reached. For example,
        // {"id":"g1","itemName":"Gems","amount":600,"num":1,"cbInfo":"o1"} gives amount 600 and
        // count 1.
        JSONObject js = new JSONObject(str);
        PayParams payParams = new PayParams();
        payParams.setItemId(js.get("id").toString());
        payParams.setItemName(js.get("itemName").toString());
        // amount and num go through toString and Integer.parseInt, so 600 and "600" both work. A
        // value such as 6.5 throws NumberFormatException and no payment starts.
        payParams.setAmount(Integer.parseInt(js.get("amount").toString()));
        payParams.setCount(Integer.parseInt(js.get("num").toString()));
        payParams.setCallbackInfo(js.get("cbInfo").toString());
        FastSdk.pay(curActivity, payParams, new PayCallback() {
            @Override
            public void onSuccess(String cbInfo) {
                Log.d("fastaccess_Unity3d_HL_SDK","win  支付成功后 : "+cbInfo);
                // Code 8 carries the cbInfo the SDK returns on success, and code 9 carries the
                // SDK's failure reason.
                AndSentToUnity(8, cbInfo);
            }
            @Override
            public void onFail(String reason) {
                Log.i("fastaccess_Unity3d_HL_SDK","error 支付失败 : "+reason);
                AndSentToUnity(9, reason);
            }
        });
    }

    //C#调用Sdk 传入上报数据
    @SuppressLint("LongLogTag")
    public void SetUserExtData(String str) throws JSONException {
        Log.d("fastaccess_Unity3d_HL_SDK","SetUserExtData  str: "+str);
        // All values arrive flattened to strings. A null map means the JSON could not be parsed,
        // and nothing is sent to the SDK then.
        Map<String, String> content = GetMapForJson(str);
        if(content != null){
            // Copies the entries into a fresh HashMap before passing them to the SDK.
            FastSdk.setUserExtData(curActivity,new HashMap<>(content));
        }
        else{
            Log.d("fastaccess_Unity3d_HL_SDK","SetUserExtData  获取map 异常 ");
        }
    }

    //返回键触发SDK退出
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first event of a back press is handled. It runs the SDK exit flow and returns
        // true, so the default back handling does not run for it. Key repeats and other keys fall
        // through to super.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            ExitSdk();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @SuppressLint("LongLogTag")
    public void ExitSdk(){
        Log.i("fastaccess_Unity3d_HL_SDK","调用SDK退出功能！！！");
        // The SDK chooses one of two ends: immediate exit through onExitSuccess, or onCustomExit,
        // where this activity must ask the player itself.
        FastSdk.exit(curActivity, null, new ExitCallback() {
            @Override
            public void onExitSuccess(String cbInfo) {
                // Finishes the activity, brings the home screen forward, then kills this process.
                // This ends the Unity runtime as well, so nothing after this line runs.
                finish();
                Intent startMain = new Intent(Intent.ACTION_MAIN);
                startMain.addCategory(Intent.CATEGORY_HOME);
                startMain.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(startMain);
                android.os.Process.killProcess(android.os.Process.myPid());
            }
            @Override
            public void onCustomExit(final String cbInfo) {
                // The dialog cannot be dismissed by tapping outside it. Confirm reuses the same
                // exit path as onExitSuccess, and cancel has no listener, so the game just carries
                // on.
                new AlertDialog.Builder(curActivity).setTitle("游戏二次确认").setNegativeButton("取消", null)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                onExitSuccess(cbInfo);
                            }
                        }).setCancelable(false).show();
            }
        });
    }

    // SDK初始化之后进行的登陆回调
    private void setLoginCallback() {
        FastSdk.setLoginCallback(new LoginCallback() {

            @Override
            @SuppressLint("LongLogTag")
            public void onLoginFailed(String reason) {
                Log.i("fastaccess_Unity3d_HL_SDK","登陆失败:" + reason);
                // Unity gets only the fixed string. The SDK's reason is kept in the log.
                AndSentToUnity(6, "SDKonLoginFailed");
            }

            @Override
            @SuppressLint("LongLogTag")
            public void onLoginSuccess(UserLoginResponse loginResponse) {
                Log.i("fastaccess_Unity3d_HL_SDK","登陆成功:" + loginResponse.getUid());
                // These defaults are overwritten inside the try. If any getter throws, or a boxed
                // value is null when toString is called, the catch only logs it, and Unity
                // receives neither code 5 nor code 6 for this login.
                String name = "";
                String accessToken = "";
                Long belrevexUid = 0l;
                Integer productId = 0;
                Integer channelId = 0;
                String channelUid = "";
                String channel = "";
                String biChannel = "";
                try {
                    productId = FastSdk.getChannelInfo().getProductId();
                    accessToken = loginResponse.getAccessToken();
                    belrevexUid = loginResponse.getUid();
                    channelId = FastSdk.getChannelInfo().getId();
                    channelUid = loginResponse.getChannelUid();
                    channel = loginResponse.getChannel();
                    name = loginResponse.getNickName();
                    biChannel = FastSdk.getChannelInfo().getBiChannel();

                    // Every value is turned into a string, so Unity reads productId, uid and
                    // channelId as strings, not numbers.
                    Map<String, String> paramMap = new HashMap<>();
                    paramMap.put("productId", productId.toString());
                    paramMap.put("accessToken", accessToken);
                    paramMap.put("uid", belrevexUid.toString());
                    paramMap.put("channel", channel);
                    paramMap.put("channelUid", channelUid);
                    paramMap.put("name", name);
                    paramMap.put("channelId", channelId.toString());
                    paramMap.put("biChannel", biChannel);
                    Log.i("fastaccess_Unity3d_HL_SDK","belrevex_uid：" + belrevexUid + "\n名称：" + name + "\n产品ID：" + productId + "\n渠道ID：" + channelId + "\nchannelUid：" + channelUid + "\nchannel：" + channel + "\nbiChannel：" + biChannel);

                    // Code 5's msg is the JSON text of the map, for example
                    // {"uid":"1001","productId":"7",...}. AndSentToUnity logs only the code for it
                    // because the token is inside.
                    AndSentToUnity(5, new JSONObject(paramMap).toString());
                } catch (Exception e) {
                    Log.e("fastaccess_Unity3d_HL_SDK","验证access出现异常", e);
                }
            }

            @Override
            public void onLogout(Object... args) {
                AndSentToUnity(7, "Logout");
            }
        });
    }

    //C#调用 请求动态权限
    @SuppressLint("LongLogTag")
    public void StartRequestPermission(){
        Log.i("fastaccess_Unity3d_HL_SDK","startRequestPermission 请求授权");
        // Before Android 6.0 storage access is granted at install time, so "1" is reported without
        // asking.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int readPermission = ContextCompat.checkSelfPermission(getApplicationContext(), permissions[0]);
            int writePermission = ContextCompat.checkSelfPermission(getApplicationContext(), permissions[1]);

            // Asks only when at least one of the two permissions is missing. The user's answer
            // arrives later in onRequestPermissionsResult.
            if ((readPermission != PackageManager.PERMISSION_GRANTED) ||
                    (writePermission != PackageManager.PERMISSION_GRANTED)) {
                // 请求权限
                ActivityCompat.requestPermissions(this, permissions, RequestCode);
            }

            // Reports the state as it was before the request, so a first request sends "2" right
            // away. A second code 13 message follows with the user's actual answer.
            if ((readPermission == PackageManager.PERMISSION_GRANTED) &&
                    (writePermission == PackageManager.PERMISSION_GRANTED)) {
                // 已经拥有权限，进行逻辑处理
                AndSentToUnity(13, "1");
            } else {
                // 没有权限
                AndSentToUnity(13, "2");
            }
        } else {
            AndSentToUnity(13, "1");
        }

    }

    //C#调用 删除日历写入事件
    @SuppressLint("LongLogTag")
    public void DeleteCalendarEvent(String eventIds){
        Log.i("fastaccess_Unity3d_HL_SDK","删除日历写入事件！！！");
        // Ids are comma-separated, for example "12,34", which deletes events 12 and 34. A blank or
        // space-padded part throws NumberFormatException and stops the loop, but events deleted
        // before it stay deleted.
        String[] eventIdsArray = eventIds.split(",");
        for (int i = 0; i < eventIdsArray.length; i++)
        {
            CalendarReminderUtils.DeleteCalendarEventById(curActivity, Long.parseLong(eventIdsArray[i]));
        }

    }

    //C#调用 添加日历写入事件
    @SuppressLint("LongLogTag")
    public void AddCalendarEvent(String title, String description, long reminderTime, int reminderMinutes)
    {
        Log.i("fastaccess_Unity3d_HL_SDK","添加日历写入事件！！！");

        // Deleting by title first means repeated calls with the same title leave a single event,
        // not duplicates.
        CalendarReminderUtils.deleteCalendarEvent(curActivity, title);

        CalendarReminderUtils.addCalendarEvent(curActivity, title, description, reminderTime, reminderMinutes);
    }

    //获取Udid
    public void GetUdid(){
        final TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        String openUdid = null;
        // Uses the OpenUDID value when that manager is initialized and otherwise falls back to the
        // secure ANDROID_ID setting. Nothing here is returned or sent to Unity.
        if (OpenUdidManager.isInitialized()) {
            openUdid = OpenUdidManager.getOpenUDID();
        }
        if (null == openUdid) {
            openUdid = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
            if (null == openUdid) {
                tm.getDeviceId();
            }
        }
    }

    //WebView 内联网页
    @SuppressLint("LongLogTag")
    public void WV_LoadURL_Lottery(String url){
        Log.i("fastaccess_Unity3d_HL_SDK","WV_LoadURL_Lottery.url:"+url);
        // The plugin is made visible before the URL loads. The null branch is reached only if
        // onCreate never created the plugin.
        if( null != cWP_Lottery)
        {
            cWP_Lottery.SetVisibility(true);
            cWP_Lottery.LoadURL(url);
        }
        else
        {
            Log.e("fastaccess_Unity3d_HL_SDK","WV_LoadURL_Lottery error");
        }
    }

    @SuppressLint("LongLogTag")
    public void WV_LoadURL_Center(String url){
        Log.i("fastaccess_Unity3d_HL_SDK","WV_LoadURL_Center.url:"+url);
        if( null != cWP_Center)
        {
            cWP_Center.SetVisibility(true);
            cWP_Center.LoadURL(url);
        }
        else
        {
            Log.e("fastaccess_Unity3d_HL_SDK","WV_LoadURL_Center error");
        }
    }

    @SuppressLint("LongLogTag")
    public void WV_LoadURL_HomePage(String url){
        Log.i("fastaccess_Unity3d_HL_SDK","WV_LoadURL_HomePage.url:"+url);
        if( null != cWP_HomePage)
        {
            cWP_HomePage.SetVisibility(true);
            cWP_HomePage.LoadURL(url);
        }
        else
        {
            Log.e("fastaccess_Unity3d_HL_SDK","WV_LoadURL_HomePage error");
        }
    }

    @SuppressLint("LongLogTag")
    public void WV_Close()
    {
        Log.i("fastaccess_Unity3d_HL_SDK","WV_Close---------");
        // Each plugin is checked on its own, so a missing one is logged without stopping the
        // others from being hidden.
        if( null != cWP_Lottery)
        {
            cWP_Lottery.SetVisibility(false);
        }
        else
        {
            Log.e("fastaccess_Unity3d_HL_SDK","cWP_Lottery error");
        }
        if( null != cWP_Center)
        {
            cWP_Center.SetVisibility(false);
        }
        else
        {
            Log.e("fastaccess_Unity3d_HL_SDK","cWP_Center error");
        }
        if( null != cWP_HomePage)
        {
            cWP_HomePage.SetVisibility(false);
        }
        else
        {
            Log.e("fastaccess_Unity3d_HL_SDK","cWP_HomePage error");
        }
    }

    //C# 安装Apk
    @SuppressLint("LongLogTag")
    public void InstallApk(final String sourceFilePath){
        Log.i("fastaccess_Unity3d_HL_SDK","InstallApk--------- str: " + sourceFilePath);
        // The copy and the install run on a new thread, and the Unity message at the end is sent
        // from that thread.
        new Thread(new Runnable() {
            @Override
            public void run() {

                try{
                    String destDirectoryPath = getApplicationContext().getFilesDir().getAbsolutePath();
                    // On Android 7.0 and above the APK is copied into the app's private files
                    // directory under this fixed name, so each call overwrites the previous copy.
                    String destFileName = "slm_release.apk";

                    String destFilePath = destDirectoryPath + "/" + destFileName;

                    Log.i("fastaccess_Unity3d_HL_SDK"," --------- destFilePath: " + destFilePath);
                    boolean copyResult = false;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                    {
                        File destFile = new File(destFilePath);
                        if (destFile.exists())
                        {
                            // Removes any earlier copy first. A failed delete is only logged, and
                            // the copy still proceeds.
                            boolean deleteResult = destFile.delete();
                            if (deleteResult)
                            {
                                Log.i("fastaccess_Unity3d_HL_SDK", " --------- destFile.delete: ok");
                            }
                            else
                            {
                                Log.i("fastaccess_Unity3d_HL_SDK", " --------- destFile.delete: error");
                            }
                        }

                        copyResult = FileUtils.copyFile(sourceFilePath,destFilePath);
                        Log.i("fastaccess_Unity3d_HL_SDK"," --------- copyResult: " + copyResult);


                        // Installation starts only if the copy succeeded. Otherwise nothing is
                        // installed, but Unity still gets code 14.
                        if(copyResult)
                        {
                            ControlApk.InstallApk(curActivity,destFilePath);
                        }
                    }
                    else
                    {
                        // Below Android 7.0 the source path is installed in place, without a copy.
                        ControlApk.InstallApk(curActivity,sourceFilePath);
                    }

                }
                catch (Exception e)
                {
                    Log.i("fastaccess_Unity3d_HL_SDK","Error InstallApk  Thread.run");
                }
                Log.i("fastaccess_Unity3d_HL_SDK","101010101010101010101010101010101010101010");

                // Sits outside the try, so code 14 "end" is sent on success, on a failed copy and
                // after an exception alike. It does not say which of these happened.
                AndSentToUnity(14, "end");
            }
        }).start();
    }

    //C# 启动第三方程序
    @SuppressLint("LongLogTag")
    public void StartAnotherApp(String str){
        Log.i("fastaccess_Unity3d_HL_SDK","StartAnotherApp  str："+str);
        ControlApk.StartAnotherApp(curActivity, str);
    }

    //C# 判断是否安装第三方app
    @SuppressLint("LongLogTag")
    public void IsAppInstalled(String str){
        Log.i("fastaccess_Unity3d_HL_SDK","IsAppInstalled  str："+str);
        // Code 12 answers with "YES" or "NO" for the package or app string passed in.
        boolean isInstalled = ControlApk.IsAppInstalled(curActivity, str);
        if(isInstalled)
        {
            AndSentToUnity(12, "YES");
        }
        else
        {
            AndSentToUnity(12, "NO");
        }
    }

    //C# 请求动态权限，被选择不再询问时引导到应用设置页
    @SuppressLint("LongLogTag")
    public void StartGetPermission(){

        // Runs when either storage permission is denied. If both are already granted, it goes to
        // the else branch instead.
        if(ContextCompat.checkSelfPermission(curActivity, permissions[0]) == PackageManager.PERMISSION_DENIED || ContextCompat.checkSelfPermission(curActivity, permissions[1]) == PackageManager.PERMISSION_DENIED) {
            // Asks again through StartRequestPermission only when the rationale check is true for
            // both permissions. In every other case it shows the dialog that leads to the settings
            // page.
            if(ActivityCompat.shouldShowRequestPermissionRationale(curActivity, permissions[0]) && ActivityCompat.shouldShowRequestPermissionRationale(curActivity, permissions[1])) {
                // 当该权限被用户拒绝，但是没有勾选“不再提醒”时，进行询问
                //如果用户之前拒绝过该权限，shouldShowRequestPermissionRationale将会返回true
                StartRequestPermission();
            }
            else
            {
                // 当该权限被用户选择为不再询问时，执行下面指令
                // 解决方案：appSetting引导用户手动授权
                Log.i("fastaccess_Unity3d_HL_SDK","该权限已被用户选择了不再询问！");
                // This path sends no message to Unity. The player must grant access by hand and
                // the game must check again later.
                new AlertDialog.Builder(curActivity)
                        .setTitle("权限设置")
                        .setMessage("应用缺少必须的存储权限，请前往应用程序设置->权限->存储，手动授予该权限")
                        .setPositiveButton("前往", new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                // Opens this app's own details page in system settings, addressed
                                // by a "package:" URI built from the package name.
                                Intent intent=new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                intent.setData(Uri.fromParts("package", getPackageName(), null));
                                startActivity(intent);
                            }
                        })
                        .setNegativeButton("取消",null)
                        .create()
                        .show();
            }
        }
        else
        {
            // With both permissions held, StartRequestPermission does not ask and only sends code
            // 13 "1". Code 17 "1" then follows, so Unity receives two messages.
            StartRequestPermission();
            Log.i("fastaccess_Unity3d_HL_SDK","权限已被授予！！");
            AndSentToUnity(17, "1");
        }
    }

    //C# 判断是否有通知权限
    public void GetIsNotifyEnabled(){
        // Code 15 answers with "YES" or "NO".
        boolean isNotifyEnabled =  NotificationAccess.GetIsNotifyEnabled(this);
        if(isNotifyEnabled)
        {
            AndSentToUnity(15, "YES");
        }
        else
        {
            AndSentToUnity(15, "NO");
        }
    }

    //C# 跳转到通知权限设置页面
    public void OpenToNotificationSetting(){
        NotificationAccess.OpenToNotificationSetting(this);
    }

    /*------------------------C#回调函数---------------------------*/
    //Unity 按照格式进行动态权限回调
    @SuppressLint("LongLogTag")
    private void GetPermission() {

        // 获取权限过程
        Log.i("fastaccess_Unity3d_HL_SDK","GetPermission 授权状态");
        // Reports code 13 only and never asks for permission. On versions before 6.0 it always
        // reports "1".
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int readPermission = ContextCompat.checkSelfPermission(getApplicationContext(), permissions[0]);
            int writePermission = ContextCompat.checkSelfPermission(getApplicationContext(), permissions[1]);

            if ((readPermission == PackageManager.PERMISSION_GRANTED) &&
                    (writePermission == PackageManager.PERMISSION_GRANTED)) {
                // 已经拥有权限，进行逻辑处理
                AndSentToUnity(13, "1");
            } else {
                // 没有权限
                AndSentToUnity(13, "2");
            }
        } else {
            AndSentToUnity(13, "1");
        }
    }

    //C#调用 获取头条渠道信息
    @SuppressLint("LongLogTag")
    public void GetTTChannel(){
        Log.i("fastaccess_Unity3d_HL_SDK","调用 GetTTChannel ");
        try {
            // The class is loaded by name through reflection, so the app works without that
            // library. If the class is missing, the exception is caught and logged, and Unity gets
            // no code 18.
            Class humeSDKClass = Class.forName("com.bytedance.hume.readapk.HumeSDK");
            //通过反射调用HumeSDK.getChannel获取渠道号
            Method method = humeSDKClass.getMethod("getChannel", Context.class);
            // getChannel is static, so the receiver is null. Only a non-null result is sent, as
            // code 18. A null result sends nothing.
            Object channelValue = method.invoke(null, this.getApplicationContext());
            if (channelValue != null)
            {
                String channel = channelValue.toString();
                Log.i("fastaccess_Unity3d_HL_SDK","ttChannel: "+channel);
                AndSentToUnity(18, channel);
            }
        } catch (Exception e) {
            //工程可能没有引入这个jar，不影响正常运行。
            Log.i("Constants.TAG", "errorInfo:" + e.getMessage());
        }
    }

    @SuppressLint("LongLogTag")
    public void CopyTextToClipboard(String str){
        Log.i("fastaccess_Unity3d_HL_SDK","调用 CopyTextToClipboard str："+str);
        ClipboardManager clipboard = (ClipboardManager) curActivity.getSystemService(Context.CLIPBOARD_SERVICE);
        // Replaces the primary clip with plain text under a fixed label. Nothing is reported to
        // Unity.
        clipboard.setPrimaryClip(ClipData.newPlainText("分享", str));
    }

    @SuppressLint("LongLogTag")
    public void SaveImageToGallery(String str){
        Log.i("fastaccess_Unity3d_HL_SDK","调用 SaveImageToGallery str："+str);
        // Loading and saving the image both run on a new thread. Any failure only prints a stack
        // trace, and no code is sent to Unity for this call.
        new Thread(new Runnable() {

            public void run() {
                try{
                    Bitmap netPic = ImgUtils.GetImageInputStream(str);
                    ImgUtils.saveImageToGallery(curActivity, netPic);
                }
                catch(Exception e){
                    e.printStackTrace();
                }
            }

        }).start();
    }

    /*------------------------Java回调C#通用函数---------------------------*/
    //Unity 靠收到Android发来的code进行确定调用，msg可有可无，更多是跟随code发来，动作
    @SuppressLint("LongLogTag")
    public static void AndSentToUnity(int code, String msg) {
        // Builds {"code":n,"msg":...}. For example, code 12 with "YES" sends
        // {"code":12,"msg":"YES"} to GameObject "Main", method "OnJavaCB". With org.json, a null
        // msg leaves the msg key out.
        JSONObject json = new JSONObject();
        try {
            json.put("code", code);
            json.put("msg", msg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The login message (code 5) carries the access token, so only its code is logged.
        Log.i("fastaccess_Unity3d_HL_SDK","AndSentToUnity:  " + AndGBName + " : " + AndMethodName + "  :  " + (code == 5 ? "code 5" : json));
        try
        {
            // Catching here means a failed send never reaches callers such as SDK callbacks or the
            // worker threads above.
            UnityPlayer.UnitySendMessage(AndGBName, AndMethodName, json.toString());
        }
        catch (Exception e)
        {
            Log.i("fastaccess_Unity3d_HL_SDK",e.getMessage());
        }

    }

    @SuppressLint("LongLogTag")
    private Map<String, String> GetMapForJson(String str) {
        // Returns null, not an empty map, when the text is not valid JSON, and SetUserExtData
        // depends on that null. Every value is stringified, so {"level":10,"vip":true} becomes
        // level "10" and vip "true", and a nested object becomes its JSON text.
        Map<String, String> map = null;
        try {
            JSONObject jsonObject = new JSONObject(str);
            Iterator<String> iterator = jsonObject.keys();
            map = new HashMap<>();
            while (iterator.hasNext()) {
                String key = iterator.next();
                String value = jsonObject.get(key).toString();
                map.put(key, value);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("fastaccess_Unity3d_HL_SDK",e.toString());

        }

        return map;
    }

}
