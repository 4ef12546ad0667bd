/*
 * While the service lives, onCreate publishes a handler through typeshare.jFServiceHandler and
 * listens for newly added packages. The receiver launches a package only if a task is waiting for
 * it, and it removes the task so that each one opens once. onDestroy undoes both, so no tasks are
 * taken after it.
 */
package com.beltevex.qiangqiangle;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps the install tasks that DialogDown hands over (typeshare.jFServiceHandler, message 100,
 * an Intent with packName), and opens each app once its package is installed.
 */
public class myJFService extends Service {
	/**
	 * Keyed by package name; a second task for the same package replaces the first.
	 */
	static final Map<String, Intent> installTasks = new ConcurrentHashMap<String, Intent>();

	private final BroadcastReceiver installed = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The added package arrives as a package: uri whose scheme-specific part is the bare
			// name.
			String packName = intent.getData().getSchemeSpecificPart();
			if (installTasks.remove(packName) != null) {
				Intent launch = getPackageManager().getLaunchIntentForPackage(packName);
				if (launch != null) {
					// Needed to start an activity from a Service, which has no task of its own.
					launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(launch);
				}
			}
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		typeshare.jFServiceHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 100) {
					Intent task = (Intent) msg.obj;
					installTasks.put(task.getStringExtra("packName"), task);
				}
			}
		};
		IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
		filter.addDataScheme("package");
		registerReceiver(installed, filter);
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(installed);
		typeshare.jFServiceHandler = null;
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
