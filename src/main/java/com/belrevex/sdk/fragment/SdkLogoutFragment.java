/*
 * Shows the account-center panel: it inflates the logout layout, puts the user's nickname in the
 * account label, then uses refreshShow to pick which bind, change and real-name controls are
 * visible from the login type and stored login info. Clicks on this fragment, its buttons and its
 * version dialog all go to onClick, which opens other fragments, logs out or closes the panel. A
 * long press on the head icon copies the UDID. Rapid taps on the head icon, counted in a static
 * queue shared by every instance, open a dialog with the SDK version, uid, app version and UDID,
 * which can be copied.
 */
package com.belrevex.sdk.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.belrevex.open.fastaccess.channel.AccessHttpService;
import com.belrevex.open.fastaccess.channel.util.LogUtil;
import com.belrevex.open.fastaccess.channel.util.Strings;
import com.belrevex.open.fastaccess.channel.util.SysUtil;
import com.belrevex.sdk.account.HLAccountSDK;
import com.belrevex.sdk.account.R;
import com.belrevex.sdk.activity.Util;
import com.belrevex.sdk.model.LoginInfo;
import com.belrevex.sdk.utils.AccountManager;
import com.belrevex.sdk.utils.LoginTypeConstants;
import com.belrevex.sdk.utils.UISwitchUtil;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.LinkedList;
import java.util.Queue;

public class SdkLogoutFragment extends BaseFragment implements View.OnClickListener {
    private View baseView;
    private ImageView headImageView;
    private Activity activity;
    private TextView hl_TextView_Account;
    /**
     * Timestamps of recent head-icon taps, in arrival order. It is static, so the count carries
     * over between instances of this fragment.
     */
    private static final Queue<Long> timeClick = new LinkedList<Long>();
    /**
     * The version dialog currently shown, kept so a new one can replace it and the copy button can
     * dismiss it.
     */
    private AlertDialog versionDialog;

    /**
     * Looks up views in the inflated layout, so it only works after onCreateView has set baseView.
     */
    public View findViewById(int id) {
        return baseView.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this.getActivity();
        baseView = inflater.inflate(R.layout.hl_sdk_logout, container, false);
        baseView.findViewById(R.id.Hl_Sdk_Close).setOnClickListener(this);
        Button logOutButton = (Button) baseView.findViewById(R.id.hl_sdk_logout);
        logOutButton.setOnClickListener(this);
        headImageView = (ImageView) this.findViewById(Util.getResID(activity, "hl_iv_head", "id"));
        headImageView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                if (clipboard != null) {
                    clipboard.setPrimaryClip(ClipData.newPlainText("udid", AccessHttpService.getUDID()));
                    Toast.makeText(activity, R.string.hl_udid_copy_success, Toast.LENGTH_SHORT).show();
                }
                // Returning true consumes the long press, so releasing it does not also count as a
                // tap on the head icon.
                return true;
            }
        });
        headImageView.setOnClickListener(this);

        hl_TextView_Account = (TextView) findViewById(Util.getResID(activity, "hl_TextView_Account", "id"));
        // When SP_GUEST_CN is set and is not the Chinese word for guest, a leading 游客 in the
        // nickname is replaced, so "游客123" becomes "Guest 123".
        String userId = HLAccountSDK.instance.response.getNickName();
        if (AccountManager.SP_GUEST_CN != null && !AccountManager.SP_GUEST_CN.equals("游客") && !TextUtils.isEmpty(userId)) {
            if (userId.startsWith("游客")) {
                userId = userId.replaceFirst("游客", "Guest ");
            }
        }
        hl_TextView_Account.setText(userId);
        // Runs after the label text is set because refreshShow reads that text to decide whether
        // to show the phone number.
        refreshShow(AccountManager.getLoginType(), HLAccountSDK.instance.channelInfo.getUserLoginInfo());

        return baseView;
    }

    /**
     * Rebuilds the panel's controls for a login type and login info. It resets the visibility and
     * listeners each time, so it can be called again after a bind or change.
     */
    public void refreshShow(int type, LoginInfo loginInfo) {
        String phoneText = hl_TextView_Account.getText().toString();
        // If the label text passes Util.checkPhone and the stored phone is non-empty and
        // different, the label and the response nickname both take the stored phone, so the two
        // stay in step.
        if (Util.checkPhone(phoneText) && !Strings.isNullOrEmpty(loginInfo.getPhone()) && !phoneText.equals(loginInfo.getPhone())) {
            hl_TextView_Account.setText(loginInfo.getPhone());
            HLAccountSDK.instance.response.setNickName(loginInfo.getPhone());
        }
        Button bindPhoneButton = (Button) findViewById(Util.getResID(activity, "hl_sdk_bind_phone", "id"));
        Button changePhoneButton = (Button) findViewById(Util.getResID(activity, "hl_sdk_replace_phone", "id"));
        // The change-phone button starts hidden, and only the branch for an account that already
        // has a phone shows it again.
        changePhoneButton.setVisibility(View.GONE);
        UISwitchUtil.switchPhoneBtn(bindPhoneButton);
        Button bindAccountButton = (Button) findViewById(Util.getResID(activity, "hl_sdk_bind_account", "id"));
        bindPhoneButton.setOnClickListener(this);
        changePhoneButton.setOnClickListener(this);
        bindAccountButton.setOnClickListener(this);
        Button changePasswordButton = (Button) findViewById(Util.getResID(activity, "hl_sdk_change_pwd", "id"));
        TextView bindTips = (TextView) findViewById(Util.getResID(activity, "hl_sdk_notice", "id"));
        // For overseas builds the same two buttons are relabeled for email, and the click ids stay
        // the same.
        if (HLAccountSDK.isOversea()) {
            bindTips.setText(R.string.hl_sdk_logout_tips_oversea);
            bindPhoneButton.setText(R.string.hl_sdk_logout_bind_email);
            changePhoneButton.setText(R.string.hl_sdk_logout_change_email);
        }
        TextView realNameAuth = (TextView) this.findViewById(R.id.hl_sdk_realname_auth);
        View realNameAuthAlter = findViewById(Util.getResID(activity, "hl_sdk_change_id", "id"));
        realNameAuthAlter.setOnClickListener(this);
        // There are three outcomes. A type without real-name change hides both views. An
        // unauthenticated user sees the change entry. An authenticated user sees the authenticated
        // text.
        if (!LoginTypeConstants.isBelrevexRealNameAlter(type)) {
            realNameAuthAlter.setVisibility(View.GONE);
            realNameAuth.setVisibility(View.INVISIBLE);
        } else {
            if (!HLAccountSDK.instance.response.isAuthentication()) {
                realNameAuthAlter.setVisibility(View.VISIBLE);
                realNameAuth.setVisibility(View.INVISIBLE);
            } else {
                realNameAuthAlter.setVisibility(View.GONE);
                realNameAuth.setVisibility(View.VISIBLE);
            }
        }

        // The default icon is set before switchHeader so that a header left from an earlier
        // refresh does not stay.
        headImageView.setImageResource(R.drawable.hl_sdk_user_icon);
        //设置头像
        UISwitchUtil.switchHeader(headImageView);
        //账号类型
        if (LoginTypeConstants.isNeedBind(type)) {
            //需要绑定的账号,只显示绑定手机
            changePasswordButton.setVisibility(View.GONE);
            bindAccountButton.setVisibility(View.GONE);
            bindPhoneButton.setVisibility(View.VISIBLE);
            // INVISIBLE keeps the hl_zhanwei view's space in the layout, while the belrevex branch
            // below uses GONE and removes it.
            findViewById(Util.getResID(activity, "hl_zhanwei", "id")).setVisibility(View.INVISIBLE);
        } else if (type == LoginTypeConstants.belrevex) {
            findViewById(Util.getResID(activity, "hl_zhanwei", "id")).setVisibility(View.GONE);
            changePasswordButton.setVisibility(View.GONE);
            changePhoneButton.setVisibility(View.GONE);
            // INVISIBLE rather than GONE keeps the bind-phone button in the same place in the row.
            bindAccountButton.setVisibility(View.INVISIBLE);
            bindPhoneButton.setVisibility(View.VISIBLE);
        } else {
            // For other login types, an existing phone shows only the change-phone button. Without
            // a phone, the tips and the hl_ll_bind row are hidden.
            if (!Strings.isNullOrEmpty(loginInfo.getPhone())) {
                headImageView.setImageResource(R.drawable.hl_sdk_user_icon);
                UISwitchUtil.switchHeader(headImageView);
                //变更绑定手机
                bindAccountButton.setVisibility(View.INVISIBLE);
                changePasswordButton.setVisibility(View.GONE);
                bindPhoneButton.setVisibility(View.GONE);
                changePhoneButton.setVisibility(View.VISIBLE);
            } else {
                bindTips.setVisibility(View.GONE);
                findViewById(Util.getResID(activity, "hl_ll_bind", "id")).setVisibility(View.INVISIBLE);
                changePasswordButton.setVisibility(View.GONE);
                changePhoneButton.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Handles clicks from the panel's buttons, the head icon and the version dialog's button,
        // all registered with this fragment as listener.
        int id = v.getId();
        if (id == R.id.hl_sdk_change_id) {//实名认证
            addFragment(new SdkRealNameAuthFragment());
        } else if (id == R.id.hl_sdk_bind_account) {//绑定用户名
            BaseFragment fragment = SdkBindNameFragment.getFragment(false);
            addFragment(fragment);
        } else if (id == R.id.hl_sdk_bind_phone) {//绑定手机
            BaseFragment fragment = SdkBindPhoneFragment.getFragment(false);
            addFragment(fragment);
        } else if (id == R.id.hl_sdk_replace_phone) {//变更绑定手机
            SdkReplacePhone1Fragment fragment = new SdkReplacePhone1Fragment();
            addFragment(fragment);
        } else if (id == R.id.hl_sdk_change_pwd) {//修改密码
            addFragment(new SdkChangePasswordFragment());
        } else if (id == R.id.hl_sdk_logout) {//切换账号
            // Logs out first, then closes the panel.
            HLAccountSDK.logout(activity, null);
            removeFragment();
        } else if (id == R.id.Hl_Sdk_Close) {
            removeFragment();
        } else if (id == R.id.hl_iv_head) {
            // Counts head taps in a sliding window. When five earlier taps are queued, the oldest
            // is removed and compared with now. For example, taps at 0, 500, 1000, 1500, 2000 and
            // 2500 ms make the sixth one 2500 ms after the first, which is under 5000, so the
            // dialog opens. A slower tap just moves the window along.
            long now = System.currentTimeMillis();
            if (timeClick.size() >= 5) {
                Long time = timeClick.poll();
                if (time != null && (now - time) < 5000) {
                    // Clearing the queue makes the next dialog need a full new run of taps.
                    timeClick.clear();
                    //显示版本信息
                    BufferedReader br = null;
                    String version = null;
                    try {
                        // Reads up to two lines from the sdk_version.txt asset and turns ASCII
                        // colons into full-width ones to match the labels below.
                        InputStream input = getHoldingActivity().getAssets().open("sdk_version.txt");
                        br = new BufferedReader(new InputStreamReader(input));
                        String line = br.readLine();
                        if (!TextUtils.isEmpty(line)) {
                            version = line.trim().replace(":", "：");
                        }
                        line = br.readLine();
                        if (!TextUtils.isEmpty(line)) {
                            version = version + "\n\n" + line.trim().replace(":", "：");
                        }
                    } catch (Exception e) {
                        // On a read failure the dialog still opens, just without the SDK version
                        // lines.
                        LogUtil.e("获取sdk版本文件失败", e);
                    } finally {
                        if (br != null) {
                            try {
                                br.close();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    StringBuilder versionInfo = new StringBuilder();
                    // Falls back to uid 0 when the SDK instance or its response is missing.
                    long uid = (HLAccountSDK.instance == null || HLAccountSDK.instance.response == null) ? 0 : HLAccountSDK.instance.response.getUid();
                    versionInfo.append("\nuid：");
                    versionInfo.append(uid);
                    versionInfo.append("\n");
                    if (!TextUtils.isEmpty(version)) {
                        versionInfo.append("\n");
                        versionInfo.append(version);
                        versionInfo.append("\n");
                    }
                    try {
                        // The app's versionName is appended. If the lookup fails, that line is
                        // left out.
                        PackageInfo info = getHoldingActivity().getPackageManager().getPackageInfo(getPackageName(), 0);
                        versionInfo.append("\nVersion：");
                        versionInfo.append(info.versionName);
                        versionInfo.append("\n");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    versionInfo.append("\n");
                    versionInfo.append("UDID：");
                    versionInfo.append(AccessHttpService.getUDID());
                    versionInfo.append("\n");
                    // Dismisses any dialog still open so that at most one is showing.
                    if (versionDialog != null && versionDialog.isShowing()) {
                        versionDialog.dismiss();
                    }
                    // The dialog is shown first so that its window exists, and then its content is
                    // replaced with the custom alert layout.
                    versionDialog = new AlertDialog.Builder(getHoldingActivity(), AlertDialog.THEME_HOLO_LIGHT).show();
                    Window window = versionDialog.getWindow();
                    if (window != null) {
                        window.setContentView(R.layout.hl_sdk_alert_guest);
                        TextView title = (TextView) window.findViewById(R.id.hl_msg_title);
                        title.setText(R.string.hl_version_info);
                        TextView contentText = (TextView) window.findViewById(R.id.hl_msg_text);
                        contentText.setText(versionInfo.toString());
                        Button button = (Button) window.findViewById(R.id.hl_commit);
                        button.setText(R.string.hl_copy);
                        // The full text is stored as the button's tag so that the hl_commit branch
                        // can copy it without rebuilding it.
                        button.setTag(versionInfo.toString());
                        button.setOnClickListener(this);
                        SysUtil.setFuLLScreen(window);
                    }
                    // Returning here skips recording this tap, so the window restarts empty after
                    // the dialog opens.
                    return;
                }
            }
            timeClick.offer(now);
        } else if (id == R.id.hl_commit) {
            // Only the version dialog's button has a String tag, so other clicks with this id do
            // nothing.
            Object object = v.getTag();
            if (object instanceof String) {
                ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                if (clipboard != null) {
                    clipboard.setPrimaryClip(ClipData.newPlainText(getString(R.string.hl_version_info), object + ""));
                }
                Toast.makeText(activity, R.string.hl_copy_success, Toast.LENGTH_SHORT).show();
                if (versionDialog != null && versionDialog.isShowing()) {
                    // Removes the listener before dismissing, so another tap during the dismiss
                    // does not copy again or touch the nulled field.
                    v.setOnClickListener(null);
                    versionDialog.dismiss();
                    versionDialog = null;
                }
            }
        }
    }
}
