/*
 * Coordinates the floating UI through static state: one small icon, one big panel, their two
 * layout-param objects, and the flags isShowFloatWindow (something is attached) and isShowBig
 * (which one it is). init stores the context and builds both views; onClick_Show and onClick_Hide
 * swap the icon and the panel, onPause and onResume detach and reattach around the activity
 * lifecycle, and onLogout tears everything down. Dot types are collected in shownRedDots, which
 * the panel reads. attach and detach use the Activity's window manager, while FloatView moves
 * itself through the one stored here.
 */
package com.belrevex.sdk.floatwindow;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.belrevex.open.fastaccess.channel.util.LogUtil;

import java.util.HashSet;
import java.util.Set;

public class MyWindowManager {

	/**
	 * A set, so showing the same type twice records it once; a non-empty set makes the side badge
	 * visible.
	 */
	protected static Set<RedDotType> shownRedDots = new HashSet<RedDotType>();
	/**
	 * 用于控制在屏幕上添加或移除悬浮窗
	 */
	private static WindowManager windowManager;
	private static Context context;
	/**
	 * 小悬浮窗View的参数
	 */
	private static WindowManager.LayoutParams windowParams = new WindowManager.LayoutParams();
	// 创建大悬浮窗的参数
	private static WindowManager.LayoutParams bigWindowParams = new WindowManager.LayoutParams();

	/**
	 * 小悬浮窗View的实例
	 */
	private static FloatView floatView = null;
	/**
	 * 大悬浮窗View的实例
	 */
	private static FloatWindowBigView bigWindow = null;

	/**
	 * 用于判断是否正在显示悬浮窗
	 */
	private static boolean isShowFloatWindow = false;
	/**
	 * 显示大悬浮还是小悬浮窗 true显示大悬浮窗，否则为小悬浮窗
	 */
	private static boolean isShowBig = false;

	public static void init(Context con, WindowManager mWindowManager) {
		context = con;
		// Only the first manager is kept; onLogout clears it so the next init stores a new one.
		if (windowManager == null) {
			windowManager = mWindowManager;
		}
		createFloatWindow(con);
	}

	public static void onLogout() {
		// Detaching the showing view has to happen before the references below are dropped.
		onPause();
		isShowBig = false;
		// With no window manager, onPause and onResume return early until init runs again.
		windowManager = null;
		floatView = null;
		bigWindow = null;

		shownRedDots.clear();
		FloatView.isRight = false;
	}

	/**
	 * 用于获取WindowManager
	 * 
	 * @return WindowManager实例
	 */
	public static WindowManager getWindowManager() {
		return windowManager;
	}

	private static void createFloatWindow(Context context) {
		try {
			// If the icon already exists, only its timer restarts: nothing is reattached and
			// isShowFloatWindow does not change.
			if (floatView != null) {
				floatView.startTimer();
				return;
			}
			// The panel is built first because its constructor sets viewWidth and viewHeight,
			// which the params below and the FloatView constructor read.
			bigWindow = new FloatWindowBigView(context);
			// 设置大悬浮窗口的LayoutParams
			bigWindowParams.x = 0;
			bigWindowParams.y = 0;
			bigWindowParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL; // 悬浮窗类型
			bigWindowParams.format = PixelFormat.RGBA_8888;
			// 浮动类型窗口（显示在activity上）
			bigWindowParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
					| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
			bigWindowParams.gravity = Gravity.LEFT | Gravity.TOP;
			bigWindowParams.width = FloatWindowBigView.viewWidth;
			bigWindowParams.height = FloatWindowBigView.viewHeight;

			// 创建悬浮球小图标布局实例
			floatView = new FloatView((Activity) context, windowParams);
			// At start only the icon is attached; the panel waits for a tap.
			attach(context, floatView, windowParams);
			isShowFloatWindow = true;
		} catch (Exception e) {
			Log.e("fastaccess", "createFloatWindow", e);
		}
	}

	private static void createBigWindow() {
		try {
			if (bigWindow != null) {
				bigWindow.showAndHide();
				// An icon at x 0 puts the panel at 0; otherwise the panel's right edge lines up
				// with the icon's right edge. For example, icon x 980, viewHeight 100 and
				// viewWidth 400 give a panel x of 680, with both right edges at 1080.
				bigWindowParams.x = windowParams.x == 0 ? 0 : windowParams.x
						+ FloatWindowBigView.viewHeight
						- FloatWindowBigView.viewWidth;
				bigWindowParams.y = windowParams.y;
				attach(context, bigWindow, bigWindowParams);
			}
		} catch (Exception e) {
			Log.e("fastaccess", "createBigWindow", e);
		}
	}

	public static void onClick_Show() {
		try {
			// The icon's timer stops while the icon is detached, because its task updates the
			// icon's window layout.
			floatView.onDestroy();
			isShowBig = true;
			detach(context, floatView);
			createBigWindow();
		} catch (Exception e) {
			Log.e("fastaccess", "onClick_Show", e);
		}
	}

	public static void onClick_Hide() {
		try {
			// Does nothing while the panel is not showing, so touches that arrive after the panel
			// collapses are ignored.
			if (!isShowBig) {
				return;
			}
			isShowBig = false;
			floatView.startTimer();
			detach(context, bigWindow);
			attach(context, floatView, windowParams);
		} catch (Exception e) {
			Log.e("fastaccess", "onClick_Hide", e);
		}
	}

	public static void onPause() {
		try {
			if (windowManager == null) {
				return;
			}
			// Stops a second pause from detaching the same view again.
			if (!isShowFloatWindow) {
				return;
			}
			isShowFloatWindow = false;
			if (isShowBig) {
				detach(context, bigWindow);
			} else {
				floatView.onDestroy();
				detach(context, floatView);
			}
		} catch (Exception e) {
			Log.e("fastaccess", "onPause", e);
		}
	}

	public static void onResume() {
		try {
			if (windowManager == null) {
				return;
			}
			if (isShowFloatWindow) {
				return;
			}
			isShowFloatWindow = true;
			// Reattaches whichever view was showing when the activity paused.
			if (isShowBig) {
				attach(context, bigWindow, bigWindowParams);
			} else {
				floatView.startTimer();
				attach(context, floatView, windowParams);
			}
		} catch (Exception e) {
			Log.e("fastaccess", "onResume", e);
		}

	}

	/**
	 * Attaches the view to the window manager with the specified parameters.
	 * 
	 * @param context
	 *            The context.
	 * @param view
	 *            The view.
	 * @param params
	 *            The window layout parameters.
	 */
	public static void attach(Context context, View view,
			WindowManager.LayoutParams params) {
		if (context == null | params == null) {
			return;
		}
		if (view != null) {
			view.setLayoutParams(params);
			// A view with no window token is not yet added, so it is added; if it is already
			// added, or addView throws, its layout is updated instead.
			if (view.getWindowToken() == null) {
				try {
					((Activity) context).getWindowManager().addView(view,
							params);
					return;
				} catch (Throwable t) {
					LogUtil.e("", t);
				}
			}
			try {
				((Activity) context).getWindowManager().updateViewLayout(view,
						params);
			} catch (Throwable t) {
				LogUtil.e("", t);
			}

		}
	}

	public static void detach(Context context, View view) {
		// Only views that are currently attached are removed; a view with no window token is left
		// alone.
		if (view != null && view.getWindowToken() != null) {
			try {
				((Activity) context).getWindowManager().removeView(view);
			} catch (Throwable t) {
				LogUtil.e("", t);
			}
		}
	}

	/**
	 * Only stops the icon's timer; no view is removed.
	 */
	public static void onDestroy() {
		if (floatView != null)
			floatView.onDestroy();
	}

	public static void showOrHideRedDot(boolean show, RedDotType type) {
		try {
			if (show) {
				// The set is updated before the views, so mainRedDotProcess sees the new state.
				shownRedDots.add(type);
			} else {
				shownRedDots.remove(type);
			}
			// Before init or after onLogout the panel is null, so this throws and is logged, and
			// the icon's dot is not updated.
			bigWindow.showOrHideRedDot(show, type);
			floatView.showOrHideRedDot(show);
		} catch (Exception e) {
			LogUtil.e(e.getMessage(), e);
		}
	}

}
