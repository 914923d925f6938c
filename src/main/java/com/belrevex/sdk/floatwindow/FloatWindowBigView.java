/*
 * Builds the expanded floating panel from a layout resource, with customer service, account, forum
 * and hide items and a left and a right handle that each carry a badge. The constructor hides the
 * items the channel info disables, shrinking the panel by 50 dp for each, then publishes the final
 * size in the static viewWidth and viewHeight. MyWindowManager reads those values to size this
 * panel's window and FloatView reads them to size the icon, so the panel must be constructed
 * first. Any touch on a handle asks MyWindowManager to collapse back to the icon. Which badges
 * show depends on MyWindowManager.shownRedDots and FloatView.isRight.
 */
package com.belrevex.sdk.floatwindow;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.belrevex.open.fastaccess.channel.util.LogUtil;
import com.belrevex.sdk.account.HLAccountSDK;
import com.belrevex.sdk.activity.Util;
import com.belrevex.sdk.model.BELREVEXChannelInfo;
import com.belrevex.sdk.userservice.UserService;
import com.belrevex.sdk.utils.UISwitchUtil;
import com.belrevex.sdk.view.BadgeView;

public class FloatWindowBigView extends LinearLayout {

    /**
     * 记录大悬浮窗的宽度
     */

    public static int viewWidth;

    /**
     * 记录大悬浮窗的高度
     */

    public static int viewHeight;
    /**
     * Created lazily the first time a customer-service dot is shown.
     */
    private BadgeView badgeViewKefu;
    private BadgeView badgeViewLeft;
    private BadgeView badgeViewRight;

    public FloatWindowBigView(final Context context) {

        super(context);

        // The context must be an Activity, because every resource lookup casts it; inflating with
        // this as the root attaches the layout's views to this panel.
        LayoutInflater.from(context).inflate(
                Util.getResID((Activity) context, "hl_float_window_big", "layout"), this);

        View view = findViewById(Util.getResID((Activity) context, "big_window_layout", "id"));
        View customerService = findViewById(Util.getResID((Activity) context, "hl_kefu", "id"));
        View account = findViewById(Util.getResID((Activity) context, "hl_account", "id"));
        View bbs = findViewById(Util.getResID((Activity) context, "hl_bbs", "id"));
        View hide = findViewById(Util.getResID((Activity) context, "hl_hide", "id"));

        // HLAccountSDK's channel info must already be set before the panel is built, because its
        // flags are read here.
        BELREVEXChannelInfo info = HLAccountSDK.instance.channelInfo;

        LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) view.getLayoutParams();

        if (!info.isService()) {
            customerService.setVisibility(View.GONE);
            // Each disabled item removes 50 dp; at a density of 2 with both disabled, the width
            // drops by 200 px.
            param.width -= (int) getRawSize(TypedValue.COMPLEX_UNIT_DIP, 50f, context);
        }
        if (!info.isBbs()) {
            bbs.setVisibility(View.GONE);
            param.width -= (int) getRawSize(TypedValue.COMPLEX_UNIT_DIP, 50f, context);
        }

        // The edited params are applied back before the size is published, so the static values
        // match the layout.
        view.setLayoutParams(param);
        viewWidth = param.width;
        viewHeight = param.height;
        View hideLeft = findViewById(Util.getResID((Activity) context, "hl_hide_left", "id"));
        View hideRight = findViewById(Util.getResID((Activity) context, "hl_hide_right", "id"));
        // Each handle gets its own badge; showAndHide keeps only the handle on the icon's current
        // side visible.
        badgeViewLeft = new BadgeView(context, hideLeft);
        badgeViewRight = new BadgeView(context, hideRight);
        UISwitchUtil.switchFloatWindow((ImageView) hideLeft);
        UISwitchUtil.switchFloatWindow((ImageView) hideRight);

        customerService.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        UserService.getInstance().startService(context);
                    }
                });
            }
        });
        account.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                HLAccountSDK.instance.accountManage();
            }
        });
        hide.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // onLogout removes the window and clears all manager state, so the floating UI
                // stays gone until MyWindowManager.init runs again.
                HLAccountSDK.instance.channelInfo.setClientShow(false);
                MyWindowManager.onLogout();
            }

        });
        bbs.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            }

        });
        // Any touch, starting with the first ACTION_DOWN, collapses the panel; the listener
        // returns false, so the event still goes on to the handle.
        hideLeft.setOnTouchListener(touchHideListener);
        hideRight.setOnTouchListener(touchHideListener);

        // Sets the initial handle and badge state from the current side and dot set.
        showAndHide();
    }

    private float getRawSize(int unit, float size, Context c) {
        Resources r = c.getResources();
        return TypedValue.applyDimension(unit, size, r.getDisplayMetrics());
    }

    View.OnClickListener clickHideListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            MyWindowManager.onClick_Hide();
        }

    };
    View.OnTouchListener touchHideListener = new OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            MyWindowManager.onClick_Hide();
            return false;
        }
    };

    /**
     * MyWindowManager calls this every time the panel is reattached, so the visible handle follows
     * the icon's latest side.
     */
    public void showAndHide() {
        if (FloatView.isRight) {
            badgeViewLeft.setVisibilityParent(View.GONE);
            badgeViewRight.setVisibilityParent(View.VISIBLE);
        } else {
            badgeViewLeft.setVisibilityParent(View.VISIBLE);
            badgeViewRight.setVisibilityParent(View.GONE);
        }
        mainRedDotProcess();
    }

    private void mainRedDotProcess() {
        // With an empty set both badges hide whatever the side; otherwise only the badge on the
        // icon's side shows, so with isRight true and one dot type recorded, only the right badge
        // is visible.
        if (MyWindowManager.shownRedDots.size() == 0) {
            badgeViewLeft.setVisibility(View.INVISIBLE);
            badgeViewRight.setVisibility(View.INVISIBLE);
        } else {
            if (FloatView.isRight) {
                badgeViewRight.setVisibility(View.VISIBLE);
                badgeViewLeft.setVisibility(View.INVISIBLE);
            } else {
                badgeViewLeft.setVisibility(View.VISIBLE);
                badgeViewRight.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * MyWindowManager updates shownRedDots before calling this, and mainRedDotProcess depends on
     * that, since it reads the set.
     */
    public void showOrHideRedDot(boolean show, RedDotType type) {
        if (show) {
            showRedDot(type);
        } else {
            hideRedDot(type);
        }
    }

    private void showRedDot(RedDotType type) {
        try {
            mainRedDotProcess();
            if (type == RedDotType.CustomerService) {
                // The badge is created once and then reused for every later show and hide.
                if (badgeViewKefu == null) {
                    View customerService = findViewById(Util.getResID((Activity) getContext(), "id_fw_kf", "id"));
                    badgeViewKefu = new BadgeView(getContext(), customerService);
                }
                badgeViewKefu.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            LogUtil.e(e.getMessage(), e);
        }

    }

    private void hideRedDot(RedDotType type) {
        try {
            // Only the CustomerService type has a badge of its own; the other types affect only
            // the side badge, through the set.
            if (type == RedDotType.CustomerService
                    && null != badgeViewKefu) {
                badgeViewKefu.setVisibility(View.INVISIBLE);
            }
            mainRedDotProcess();
        } catch (Exception e) {
            LogUtil.e(e.getMessage(), e);
        }
    }
}
