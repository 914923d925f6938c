/*
 * Draws the small draggable floating icon as an ImageView inside an application panel window,
 * moving it by editing the same layout params object that MyWindowManager attaches. Touches move
 * the window: a release within 10 px of the press is a tap and asks MyWindowManager to open the
 * big panel, and any other release snaps the icon to the nearer screen edge and records that side
 * in the static isRight. A Timer fires every 3 s and posts work to a Handler that resets the side
 * image and, on the right, re-pins the window. onDraw can add a red dot whose position depends on
 * which image setImageResource last applied.
 */
package com.belrevex.sdk.floatwindow;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.ImageView;

import com.belrevex.open.fastaccess.channel.util.LogUtil;
import com.belrevex.sdk.activity.Util;
import com.belrevex.sdk.utils.UISwitchUtil;

import java.util.Timer;
import java.util.TimerTask;

public class FloatView extends ImageView {
    /**
     * Static, so it is shared by every instance and read by FloatWindowBigView to pick the badge
     * side; MyWindowManager.onLogout resets it to false.
     */
    public static boolean isRight = false;
    /**
     * Compared in raw pixels, with a strict less-than, against the distance between the press
     * point and the last move point on each axis.
     */
    private static final int MAX_OFFSET = 10;// 定义悬浮窗最大的响应偏移量，小于这个偏移量将响应点击事件。
    private WindowManager.LayoutParams windowManagerParams;
    /**
     * 每次手指掉动初始化的屏幕坐标（当前坐标）
     */
    private float xInView;
    /**
     * xInView/yInView hold the press point inside the view, and xInScreen/yInScreen hold the
     * latest raw point minus the status bar height.
     */
    private float yInView;
    private float xInScreen;
    private float yInScreen;
    /**
     * ACTION_DOWN初始化的屏幕坐标
     */
    private float xDownInScreen;
    private float yDownInScreen;
    private Handler handler = new Handler();
    private Timer timer;
    // 默认图片
    private int defaultResource;
    private int focusLeftResource;
    private int focusRightResource;
    private int leftResource;
    private int rightResource;

    /**
     * Set by every setImageResource call, so onDraw can tell which image is showing.
     */
    private int currentResource;
    private boolean showRedDot;

    public FloatView(Activity context, WindowManager.LayoutParams windowManagerParams) {
        super(context);
        // 读取图片
        defaultResource = Util.getResID(context, "alias_fw_icon_default", "drawable");
        focusLeftResource = Util.getResID(context, "alias_fw_icon_default", "drawable");
        focusRightResource = Util.getResID(context, "alias_fw_icon_default", "drawable");
        leftResource = Util.getResID(context, "alias_fw_icon_left", "drawable");
        rightResource = Util.getResID(context, "alias_fw_icon_right", "drawable");
        // Index 0 becomes the default and both focus images, index 1 the left image and index 2
        // the right image.
        int[] idList = UISwitchUtil.getFloatWindowDefLeftRight();
        focusRightResource = defaultResource = idList[0];
        focusLeftResource = idList[0];
        leftResource = idList[1];
        rightResource = idList[2];

        // Kept by reference, so every later x or y change edits the object MyWindowManager passes
        // to attach.
        this.windowManagerParams = windowManagerParams;

        windowManagerParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
        windowManagerParams.format = PixelFormat.RGBA_8888;
        // 浮动类型窗口（显示在activity上）
        windowManagerParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;

        windowManagerParams.gravity = Gravity.LEFT | Gravity.TOP;
        windowManagerParams.x = 0;
        windowManagerParams.y = 0;
        // 悬浮窗口的长和宽
        windowManagerParams.width = FloatWindowBigView.viewHeight;
        windowManagerParams.height = FloatWindowBigView.viewHeight;

        if (isRight) {
            setImageResource(rightResource);
        } else {
            setImageResource(leftResource);
        }
        startTimer();
    }

    public void startTimer() {
        // The null check stops a second Timer from starting; onDestroy clears the field so the
        // timer can start again later.
        if (timer == null) {
            timer = new Timer();
            // The first run comes 3000 ms after scheduling, then one run every 3000 ms.
            timer.scheduleAtFixedRate(new RefreshTask(), 3000, 3000);
        }
    }

    /**
     * 定时切换小图标为主图标
     */
    class RefreshTask extends TimerTask {
        @Override
        public void run() {
            // The TimerTask runs on the Timer's background thread, so the view and window changes
            // are posted to the Handler created with the view.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (isRight) {
                            setImageResource(rightResource);
                            int screenWidth = getContext().getResources().getDisplayMetrics().widthPixels;
                            // Re-pins the window on the right by setting its x to the full screen
                            // width in pixels.
                            windowManagerParams.x = screenWidth;
                            MyWindowManager.getWindowManager().updateViewLayout(FloatView.this, windowManagerParams);
                        } else {
                            setImageResource(leftResource);
                        }
                    } catch (Exception e) {
                        // Any exception from the update is logged rather than thrown on the
                        // handler's thread.
                        LogUtil.e(e.getMessage(), e);
                    }
                }
            });

        }

    }

    /**
     * One Paint is reused across draws rather than allocated in onDraw.
     */
    Paint paint = new Paint();

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!showRedDot) {
            return;
        }
        paint.setAntiAlias(true);
        paint.setColor(Color.RED);

        // At a density of 2.0 the radius is 6 px and the gap is 4 px, so inset is 10 and the dot sits
        // 10 px in from the edge.
        int radius = dipToPixels(3);
        int gap = dipToPixels(2);
        int inset = radius + gap;
        // By default the dot sits inset from the top-right corner; the side images move it to
        // either side of the centre.
        int ox = getWidth() - inset;
        int oy = inset;

        // 右边
        if (currentResource == rightResource) {
            // With a width of 100 and an inset of 10, the dot's centre is at x 60.
            ox = getWidth() / 2 + inset;
        }
        // 左边
        else if (currentResource == leftResource) {
            // With the same numbers, the dot's centre is at x 40.
            ox = getWidth() / 2 - inset;
        }
        canvas.drawCircle(ox, oy, radius, paint);
    }

    protected void showOrHideRedDot(boolean isShow) {
        showRedDot = isShow;
        invalidate();
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        // Because the focus and default images share one id, the dot stays in the corner while
        // either of them shows.
        currentResource = resId;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // 获取相对屏幕的坐标，即以屏幕左上角为原点
        Rect frame = new Rect();
        // The top of the visible display frame is treated as the status bar height and taken off
        // raw y values, so y matches the window coordinates.
        getWindowVisibleDisplayFrame(frame);
        int statusBarHeight = frame.top;
        int screenWidth = getContext().getResources().getDisplayMetrics().widthPixels;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // 获取相对View的坐标，即以此View左上角为原点
                xInView = event.getX();
                yInView = event.getY();
                // The press point is kept so ACTION_UP can measure the total travel; xInScreen
                // starts equal to it, so a tap with no move counts as zero travel.
                xDownInScreen = event.getRawX();
                yDownInScreen = event.getRawY() - statusBarHeight;
                xInScreen = xDownInScreen;
                yInScreen = yDownInScreen;

                if (isRight) {
                    setImageResource(focusRightResource);
                } else {
                    setImageResource(focusLeftResource);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                xInScreen = event.getRawX();
                yInScreen = event.getRawY() - statusBarHeight;
                setImageResource(defaultResource);
                updateViewPosition();
                break;
            case MotionEvent.ACTION_UP:

                // 如果手指离开屏幕时，xDownInScreen和xInScreen相等，且yDownInScreen和yInScreen相等，则视为触发了单击事件。
                if (Math.abs(xDownInScreen - xInScreen) < MAX_OFFSET
                        && Math.abs(yDownInScreen - yInScreen) < MAX_OFFSET) {
                    MyWindowManager.onClick_Show();
                } else {
                    setImageResource(defaultResource);
                    // Integer division runs before widening to float: a width of 1080 gives a
                    // border of 540, and a width of 1081 also gives 540.
                    float border = screenWidth / 2;
                    if (xInScreen <= border) {
                        // Adding xInView cancels the subtraction in updateViewPosition, so the
                        // window's x becomes 0.
                        xInScreen = 0 + xInView;
                        isRight = false;
                    } else {
                        // The value is offset by xInView so that updateViewPosition, which
                        // subtracts xInView, puts the window's left edge at screenWidth - width.
                        xInScreen = screenWidth - windowManagerParams.width + xInView;
                        isRight = true;
                    }
                    updateViewPosition();
                }
                break;
            default:
                break;
        }
        // Always returning true keeps the whole gesture, so this view receives the move and up
        // events.
        return true;
    }

    /**
     * 更新小悬浮窗在屏幕中的位置。
     */
    private void updateViewPosition() {
        // The window's top-left is the finger position minus the press offset inside the view, so
        // the icon stays under the finger: a finger at raw x 300 with xInView 20 puts x at 280.
        windowManagerParams.x = (int) (xInScreen - xInView);
        windowManagerParams.y = (int) (yInScreen - yInView);
        MyWindowManager.getWindowManager().updateViewLayout(this, windowManagerParams);
    }

    /**
     * Only stops the timer; the view stays attached until MyWindowManager detaches it.
     */
    public void onDestroy() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    private int dipToPixels(int dip) {
        Resources r = getResources();
        // The cast to int truncates, so 3 dip at a density of 1.5 gives 4.5, which becomes 4 px.
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip,
                r.getDisplayMetrics());
        return (int) px;
    }
}
