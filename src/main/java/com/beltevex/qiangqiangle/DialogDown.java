/*
 * Shows a modal dialog that downloads one file and then hands the result to installation. The
 * constructor registers a receiver for "com.qiangqiangle.Down1" and builds the dialog, and myShow
 * starts a DownloadAsyncTask. Progress broadcasts are copied into messages for the Handler, which
 * updates the views. Dismissing the dialog unregisters the receiver, so an instance follows one
 * show-then-dismiss cycle, and myShow must come after construction.
 */
package com.beltevex.qiangqiangle;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

public class DialogDown {

	private Context mContext;
	private TextView textView1,textView2;
	private Button cancelButton;
	private ProgressBar downProgressBar;
	private String downUrlString;
	private String packName;
	private String caseType;
	private String caseTime;
	private String userId;
	private final Dialog menuDialog;
	/**
	 * cType, cTime and userid are not used by the dialog itself; they are passed on to
	 * typeshare.jFServiceHandler when a finished APK is not yet installed.
	 */
	public DialogDown(Context c, String userid , String title, String dUrl, String pName, String cType, String cTime) {
		mContext = c;
		downUrlString = dUrl;
		packName = pName;
		caseType = cType;
		caseTime = cTime;
		userId   = userid;
		
		// Passing DownloadAsyncTask.PERMISSION means only broadcasters holding that permission
		// reach this receiver.
		mContext.registerReceiver(interDown, new IntentFilter("com.qiangqiangle.Down1"),
				DownloadAsyncTask.PERMISSION, null);
		View menuView = View.inflate(mContext, R.layout.dialog_down1, null);
		// 加载布局
		menuDialog = new Dialog(mContext, R.style.dialog1);
		// 创建Dialog并设置样式主题
		menuDialog.setContentView(menuView);
		// 设置布局

		downProgressBar = (ProgressBar) menuView.findViewById(R.id.progressBar1);
		textView1 = (TextView) menuView.findViewById(R.id.textView1);
		textView1.setText(title);
		textView2 = (TextView) menuView.findViewById(R.id.textView2);
		textView2.setText("正在下载,请稍后...");
		cancelButton = (Button) menuView.findViewById(R.id.Button01);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// cancel dismisses the dialog, which fires the dismiss listener and unregisters
				// the receiver.
				menuDialog.cancel();
			}
		});
		menuDialog.setCanceledOnTouchOutside(false);// 外边不能关闭
		menuDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				mContext.unregisterReceiver(interDown);
			}
		});
	}
	
	public void myShow() {
		menuDialog.show();
		DownloadAsyncTask myAsyncTask = new DownloadAsyncTask(mContext);
		// The task gets the URL, the directory typeshare.myAppPath and a file name from
		// shareclass.getFileNameByUrl. The Handler rebuilds the same path by concatenation, so
		// both places must stay in agreement.
		myAsyncTask.execute(downUrlString,
				typeshare.myAppPath,
				shareclass.getFileNameByUrl(downUrlString));

	}
	
	private BroadcastReceiver interDown = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String url = intent.getStringExtra("url");
			int pronum = intent.getIntExtra("pronum", 0);
			// A missing "stat" extra reads as -1, the failure code; with no "emsg" the Handler
			// then changes nothing.
			int istat = intent.getIntExtra("stat", -1);
			int s1 = intent.getIntExtra("s1", 0);
			int s2 = intent.getIntExtra("s2", 0);
			String emsg = intent.getStringExtra("emsg");
			
			Message msg = new Message();
			msg.what = 99;
			Bundle bundle = new Bundle();
			bundle.putString("url", url);
			bundle.putInt("pronum", pronum);
			bundle.putInt("istat", istat);
			bundle.putInt("s1", s1);
			bundle.putInt("s2", s2);
			bundle.putString("emsg", emsg);
			msg.setData(bundle);
			handler.sendMessage(msg);
		}
	};
	
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 99:
				String url = msg.getData().getString("url");
				int istat = msg.getData().getInt("istat");
				int pronum = msg.getData().getInt("pronum");
				String emsg = msg.getData().getString("emsg");
				// Broadcasts for other URLs are ignored. For this URL, -1 with a message shows
				// failure text (a "No space" message gets the full-storage text), -2 shows
				// cancellation, and 1 or 9 set the progress bar to pronum.
				if (url != null) {
					if (url.equals(downUrlString)) {
						if (istat == -1 && emsg != null) {
							 if (emsg.indexOf("No space") > -1) {
								 textView2.setText("下载失败，sd卡空间已满...");
							 } else {
								 textView2.setText("下载失败，请取消再试一次...");
							 }
						}
						if (istat == -2) {
							textView2.setText("下载已经取消.....");
						}
						if (istat == 1 || istat == 9) {
							downProgressBar.setProgress(pronum);
						} 
					}
					// On state 0 the dialog closes and the downloaded APK is inspected. If its
					// package is not installed, message 100 carrying an Intent with the package,
					// case, user and file name goes to jFServiceHandler when that handler exists,
					// and installation then starts either way.
					if (istat == 0 && url.equals(downUrlString)) {
						menuDialog.cancel();
						AppInfo aInfo = typeshare.getApkFileInfo(
								mContext,typeshare.myAppPath
										+ shareclass
												.getFileNameByUrl(url));
						if (aInfo != null) {
							String packName = aInfo.getName();
							if (!typeshare.isApkInstall(packName)) {
								if (typeshare.jFServiceHandler != null) {
									Intent itc = new Intent();
									itc.putExtra("packName", packName);
									itc.putExtra("caseType",
											caseType);
									itc.putExtra("caseTime",
											caseTime);
									itc.putExtra("userId", userId);
									itc.putExtra("instPath", shareclass.getFileNameByUrl(url));
									Message msgt = new Message();
									msgt.what = 100;
									msgt.obj = itc;
									typeshare.jFServiceHandler.sendMessage(msgt);
								}
								shareclass.installApk(mContext, typeshare.myAppPath
										+ shareclass
												.getFileNameByUrl(url));
							}
						}
					}

					 
				}
				break;
			default:
				break;
			}
			
		}
	};
	
	
}
