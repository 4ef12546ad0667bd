/*
 * Streams the body to the file in 8 KB reads on the AsyncTask's worker thread and reports each
 * step through send. An IOException anywhere, even before any byte arrives, ends in the failed
 * broadcast instead of the done one.
 */
package com.beltevex.qiangqiangle;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Run with (url, folder, file name): downloads url into folder + file name and broadcasts
 * "com.qiangqiangle.Down1", to holders of PERMISSION only, with url, pronum (percent), stat
 * (9 started, 1 progress, 0 done, -1 failed with emsg), s1 and s2 (bytes done, bytes in all).
 */
public class DownloadAsyncTask extends AsyncTask<String, Integer, Void> {
	/** The signature permission that sender and receivers of "com.qiangqiangle.Down1" hold. */
	static final String PERMISSION = "com.beltevex.qiangqiangle.permission.DOWN1";
	private final Context mContext;

	public DownloadAsyncTask(Context c) {
		// The application context keeps the task from holding on to an Activity while it runs.
		mContext = c.getApplicationContext();
	}

	@Override
	protected Void doInBackground(String... params) {
		String url = params[0];
		int done = 0, total = 0;
		send(url, 9, 0, done, total, null);
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			InputStream in = conn.getInputStream();
			// -1 when the server sends no length; then no progress is sent, and s2 stays -1 in the
			// done broadcast.
			total = conn.getContentLength();
			new File(params[1]).mkdirs();
			// The folder and the name are joined as given, so params[1] must end with a separator.
			OutputStream out = new FileOutputStream(params[1] + params[2]);
			try {
				byte[] buffer = new byte[8192];
				int n, percent = 0;
				while ((n = in.read(buffer)) != -1) {
					out.write(buffer, 0, n);
					done += n;
					// Only a rise in the whole percent is sent, at most 100 times; done * 100L is
					// a long, so a body over about 21 MB does not overflow the product.
					if (total > 0 && done * 100L / total > percent) {
						percent = (int) (done * 100L / total);
						send(url, 1, percent, done, total, null);
					}
				}
			} finally {
				out.close();
				in.close();
			}
			send(url, 0, 100, done, total, null);
		} catch (IOException e) {
			send(url, -1, 0, done, total, String.valueOf(e.getMessage()));
		}
		return null;
	}

	private void send(String url, int stat, int pronum, int s1, int s2, String emsg) {
		Intent intent = new Intent("com.qiangqiangle.Down1");
		intent.putExtra("url", url);
		intent.putExtra("pronum", pronum);
		intent.putExtra("stat", stat);
		intent.putExtra("s1", s1);
		intent.putExtra("s2", s2);
		intent.putExtra("emsg", emsg);
		mContext.sendBroadcast(intent, PERMISSION);
	}
}
