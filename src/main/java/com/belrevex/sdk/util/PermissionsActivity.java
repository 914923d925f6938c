package com.belrevex.sdk.util;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.Window;

import com.belrevex.open.fastaccess.channel.callback.CommonCallback;
import com.belrevex.open.fastaccess.channel.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class PermissionsActivity extends Activity {
    public static final String PermissionsKey = "Permissions";
    public static final String NeedSetting = "NeedSetting";
    public static final String RequestCount = "RequestCount";
    /**
     * Static, so it is shared by every instance, and the last call to request overwrites it.
     */
    public static CommonCallback toDo;
    private List<String> needRequest;
    private boolean needSetting = false;
    /**
     * Remaining number of permission requests; each requestPermissions call decrements it.
     */
    private int count = 2;
    private AlertDialog alertDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
        }

        Bundle extras = getIntent().getExtras();
        // Below API 23 permissions are granted at install time, so success is reported at once
        // without showing any dialog.
        if (extras == null ||  Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            if (toDo != null) {
                toDo.process(0, true);
            }
            finish();
            return;
        }

        needRequest = extras.getStringArrayList(PermissionsKey);
        // Falls back to 2 when the extra is absent, which includes the case where request was
        // given a count of 0.
        count = extras.getInt(RequestCount, 2);
        needSetting = extras.getBoolean(NeedSetting, false);
        if (needRequest == null || needRequest.isEmpty()) {
            if (toDo != null) {
                toDo.process(0, true);
            }
            finish();
            return;
        }
        if (savedInstanceState != null) {// 重建时之前的申请仍在进行，结果会回到本界面
            // The restored instance starts again from the intent's count, so one is subtracted
            // here to account for the request that is already pending.
            count--;
            return;
        }

        // This call also removes already granted entries from needRequest, so later requests only
        // ask for what is still missing.
        int checkPermission = checkPermission(this, needRequest);
        // A result of 1 means some permission is neither granted nor flagged for a rationale; a
        // request is still sent while attempts remain, and denial is reported once they are used
        // up.
        if (checkPermission == 1) {
            if (count > 0) {
                // Request code 23; onRequestPermissionsResult passes the code it receives back
                // into any retry.
                requestPermissions(needRequest.toArray(new String[0]), 23);
                count--;
            } else {
                if (toDo != null) {
                    toDo.process(0, false);
                }
                finish();
            }
        } else if (checkPermission == 0) {
            requestPermissions(needRequest.toArray(new String[0]), 23);
            count--;
        } else if (checkPermission == -1) {
            if (toDo != null) {
                toDo.process(0, true);
            }
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // If the permissions array is empty, needRequest stays unchanged and the retry decision
        // below runs on the old list.
        if (permissions.length != 0) {
            for (int i = 0; i < permissions.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    needRequest.remove(permissions[i]);
                }
            }
        }
        // Worked example: with count 2, onCreate requests and leaves 1; after a denial this branch
        // retries and leaves 0; after a second denial count <= 0, so process(0, false) is sent.
        if (needRequest.isEmpty() || count <= 0 || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            if (needRequest.isEmpty()) {
                if (toDo != null) {
                    toDo.process(0, true);
                }
                finish();
            } else if (toDo != null) {
                toDo.process(0, false);
                finish();
            }
        } else {
            requestPermissions(needRequest.toArray(new String[0]), requestCode);
            count--;
        }

    }

    /**
     * A null permission list makes onCreate report success immediately; a count of 0 is not
     * stored, so the default of 2 applies.
     */
    public static void request(Activity activity,ArrayList<String> permissions, int count, CommonCallback callback) {
        Intent intent = new Intent(activity, PermissionsActivity.class);
        if (permissions != null) {
            intent.putExtra(PermissionsKey, permissions);
        }
        if (count != 0) {
            intent.putExtra(RequestCount, count);
        }
        activity.startActivity(intent);
        toDo = callback;
    }

    /**
     * Modifies the list it is given, removing granted permissions; it loops over an array copy so
     * these removals do not disturb the iteration. Returns -1 when every permission is granted, 1
     * when any permission is neither granted nor flagged for a rationale, and 0 otherwise.
     * Example: if A is granted and B shows a rationale, the list becomes [B] and the result is 0.
     */
    protected static int checkPermission(Activity activity,List<String> permissions) {
        int flag = 0;
        for (String permission : permissions.toArray(new String[0])) {
            if (activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
                permissions.remove(permission);
            } else if (activity.shouldShowRequestPermissionRationale(permission)) {
            } else {
                flag = 1;
            }
        }
        if (permissions.size() > 0) {
            return flag;
        }
        return -1;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        LogUtil.e("PermissionsActivity:" + event.toString());
        if (event.getAction() == MotionEvent.ACTION_DOWN && !this.isFinishing()) {
            // Handler() binds to the looper of the current thread, so the delayed finish runs on
            // the UI thread 1500 ms after the touch unless the activity is already finishing.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!isFinishing()) {
                        finish();
                    }
                }
            },1500);
        }
        return super.onTouchEvent(event);
    }
}
