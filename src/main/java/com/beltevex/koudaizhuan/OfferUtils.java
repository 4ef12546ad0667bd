/*
 * Static helpers the offer wall uses to act on the device: building an offline error page, opening
 * network settings, launching or installing apps, and sending outside links to the browser.
 * openAppAndAwardPoints chains openApp, PointsDatabase.recordPoint and PointsManager.addPoints, so
 * points are granted only after the app launched and the record was accepted. The settings,
 * browser and installer intents add FLAG_ACTIVITY_NEW_TASK so they can be started from a
 * non-activity context.
 */
package com.beltevex.koudaizhuan;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.widget.Toast;

import java.io.File;

import com.beltevex.koudaizhuan.util.AppLogger;

class OfferUtils {

    /**
     * The first button calls MobadsSdk.setNetworkState(), so it only works where a bridge of that
     * name is attached to the WebView; the second button reloads the page. The fixed viewport
     * scales a 480-pixel-wide layout.
     */
    public static String errorPageHtml() {

        StringBuffer adSb = new StringBuffer();

        adSb.append("<html lang=\"en-US\"><head><meta charset=\"UTF-8\">");
        adSb.append("<meta name=\"viewport\" content=\"width=480,initial-scale=0.66,minimum-scale=0.66,maximum-scale=0.66\" />");
        adSb.append("<title>error</title>");
        adSb.append("<style type=\"text/css\"> *{ -webkit-tap-highlight-color: rgba(255, 255, 255, 0);} ");
        adSb.append("body, ul, li, p, h1, h2, div{");
        adSb.append("margin: 0; padding: 0;} ");
        adSb.append("#error{position: absolute;height: 100%;width: 100%;left: 0;");
        adSb.append("padding-top: 64px;box-sizing: border-box;");
        adSb.append("display: table;}");
        adSb.append("#error .error_cell{display: table-cell;vertical-align: middle;text-align: center;}");
        adSb.append("#error h2{font-size: 24px;color: #373737;margin-bottom: 15px;} ");
        adSb.append("#error .btn{font-size: 18px;width: 102px;height: 46px;}");
        adSb.append("</style></head><body><div id=\"error\"><div class=\"error_cell\">");
        adSb.append("<h2>加载失败，请检查您的网络环境...</h2>");
        adSb.append("<button class=\"btn\" id=\"resetNetworkBtn\" onclick=\"MobadsSdk.setNetworkState();\">设置网络</button>");
        adSb.append("<button class=\"btn\" onclick=\"location.reload();\">重新加载</button>");
        adSb.append("</div></div></body></html>");

        return adSb.toString();
    }

    public static void openWirelessSettings(Context context){
        Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /** Starts the app's launcher activity; false when it is not installed or has none. */
    public static boolean openApp(Context context, String appname){
        AppLogger.log("openApp");
        PackageManager pManager = context.getPackageManager();
        // appname is used as the package name to look up.
        Intent launchIntent = pManager.getLaunchIntentForPackage(appname);
        if (launchIntent == null) {
            return false;
        }
        context.startActivity(launchIntent);
        return true;
    }

    /**
     * Opens url in the browser unless it is on the wall's own scheme and host, the only pages that
     * get the MobadsSdk bridge; true if it was handed to the browser.
     */
    public static boolean openOutsideWall(Context context, String url, String wallUrl) {
        Uri page = Uri.parse(url);
        Uri wall = Uri.parse(wallUrl);
        if (wall.getScheme().equals(page.getScheme()) && wall.getHost().equals(page.getHost())) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, page);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        return true;
    }

    /**
     * Points are only considered when points is positive and the launch succeeded. recordPoint
     * runs before addPoints, so if addPoints then fails the method still returns false and shows
     * no toast.
     */
    public static boolean openAppAndAwardPoints(Context context, String appname, int points){
        boolean result = false;
        AppLogger.log("openAppAndGivePoints");
        if (OfferUtils.openApp(context, appname) && points > 0) {
            if (PointsDatabase.recordPoint(context, appname, System.currentTimeMillis(), points)) {
                AppLogger.log("SDK", "add points success");
                if (PointsManager.getInstance().addPoints(context, points)) {
                    // The toast's task-complete text shows the point count followed by the
                    // currency name from PointsManager, for example 10 and the stored name.
                    Toast.makeText(context, String.format("任务完成，增加了%d%s", points,
                            PointsManager.getInstance().getCurrencyName(context)), Toast.LENGTH_LONG).show();
                    result = true;
                }
            } else
                AppLogger.log("SDK", "add point fail");
        }
        return result;
    }


    /**
     * Hands the APK file to the system package installer through a file URI with the
     * package-archive MIME type.
     */
    public static void installApk(Context context, String apkfile){
        AppLogger.log("installApp");
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(Uri.fromFile(new File(apkfile)),
                "application/vnd.android.package-archive");
        context.startActivity(intent);
    }

}
