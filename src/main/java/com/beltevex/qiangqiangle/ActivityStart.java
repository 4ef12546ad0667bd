/*
 * Forwards straight to ActivityOpenShare with typeshare.menuUrl1 as its "url" extra, then finishes
 * so that back does not return to this empty screen.
 */
package com.beltevex.qiangqiangle;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/** The launcher: opens the portal's first page. */
public class ActivityStart extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		startActivity(new Intent(this, ActivityOpenShare.class).putExtra("url", typeshare.menuUrl1));
		finish();
	}
}
