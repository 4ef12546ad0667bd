/*
 * Static entry point for host apps. Points queries and changes go to PointsManager's single
 * instance after a null-context check, sid and security code are stored through AppConfig, and
 * showOffers launches OffersActivity. The sid and sec must be available from AppConfig before
 * showOffers will open the wall.
 */
package com.beltevex.koudaizhuan;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.WindowManager;

import com.beltevex.koudaizhuan.util.AppLogger;

/**
 * 
 * <p>
 * 必要参数:<br/>
 * <br/>
 * setAppSid(...);//设置sid<br/>
 * setAppSec(...);//设置安全校验码<br/>
 * </p>
 * 
 * 
 */
public final class OffersManager {

	protected static String appChannel;

	/**
	 * A null context logs a warning and makes each caller return its neutral value: false, "", 0,
	 * or nothing.
	 */
	private static boolean checkContext(Context context) {
		if (null == context) {
			AppLogger.warn("百度积分墙提示：Context can't be null");
			return false;
		}
		return true;
	}

	/**
	 * 
	 * 手动增加积分<br>
	 * 
	 * @param context
	 *            Context
	 * @param pPoints
	 *            增加的积分
	 * @return 是否成功
	 */
	public static boolean addPoints(Context context, int pPoints) {
		if (!checkContext(context)) {
			return false;
		}
		return PointsManager.getInstance().addPoints(context, pPoints);
	}

	/**
	 * 获取用户当前的积分单位<br>
	 */
	public static String getCurrencyName(Context pContext) {
		if (!checkContext(pContext)) {
			return "";
		}
		return PointsManager.getInstance().getCurrencyName(pContext);
	}

	/**
	 * 
	 * 获取用户当前的积分
	 * 
	 * @param context
	 *            Context
	 * @return 用户当前的积分
	 * 
	 */
	public static int getPoints(Context context) {
		if (!checkContext(context)) {
			return 0;
		}
		return PointsManager.getInstance().getPoints(context);
	}

	/**
	 * 设置appSec
	 * 
	 * 此方法为必须调用的方法，需要先进行配置
	 * 
	 * @param appSec
	 *            appSec
	 * 
	 */
	public static void setAppSec(String appSec) {
		AppConfig.setAppSec(appSec);
	}

	/**
	 * 设置sid
	 * 
	 * 此方法为必须调用的方法，需要先进行配置
	 * 
	 * @param appSid
	 *            sid
	 * 
	 */
	public static void setAppSid(String appSid) {
		AppConfig.setAppSid(appSid);
	}

	/**
	 * 设置积分变化监听器
	 */
	public static void setPointsChangeListener(PointsChangeListener listener) {
		// A null listener is ignored, so this call cannot clear a listener that is already set.
		if (null != listener) {
			PointsManager.getInstance().setListener(listener);
		}
	}

	public static void showOffers(Context pContext) {
		if (!checkContext(pContext)) {
			return;
		}
		// Loads the stored configuration first so the sid and sec checks below see current values.
		AppConfig.loadConfig(pContext);

		// A missing sid or sec, or one equal to "error", only logs a warning; no activity is
		// started.
		if (AppConfig.getAppSid(pContext) == null
				|| AppConfig.getAppSid(pContext).equals("error")
				|| AppConfig.getAppSec(pContext) == null
				|| AppConfig.getAppSec(pContext).equals("error")) {

			AppLogger.warn("打开失败，请先配置appId与appSec||Open Failed, You need to config appId and appSec");

		} else {
			try {
				Intent offersIntent = new Intent();
				offersIntent.setClass(pContext, OffersActivity.class);
				
				// Copies the caller's full-screen state to the wall. A non-Activity context counts
				// as not full-screen and needs FLAG_ACTIVITY_NEW_TASK, because starting an
				// activity from outside an activity requires a new task.
				int flag = pContext instanceof Activity ? ((Activity)pContext).getWindow().getAttributes().flags : 0;
				if (!(pContext instanceof Activity))
					offersIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				if((flag&WindowManager.LayoutParams.FLAG_FULLSCREEN) != WindowManager.LayoutParams.FLAG_FULLSCREEN)
					offersIntent.putExtra("isFullScreen", "false");
				else
					offersIntent.putExtra("isFullScreen", "true");
				
				offersIntent.putExtra("curl", "https://mobads.baidu.com/wall/wall.htm");
				pContext.startActivity(offersIntent);
			} catch (Exception e) {
				// Launch failures are logged rather than passed back to the host app.
				AppLogger.warn(e);
			}
		}

	}

	/**
	 * 手动扣除积分<br>
	 * 
	 * @param context
	 *            Context
	 * @param pPoints
	 *            需要扣除的积分
	 * @return 是否成功
	 */
	public static boolean subPoints(Context context, int pPoints) {
		if (!checkContext(context)) {
			return false;
		}
		return PointsManager.getInstance().subPoints(context, pPoints);
	}

}
