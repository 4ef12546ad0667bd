/*
 * Drives the download dialog that the page bridge jsJiekou opens with showDown, against a local
 * HTTP server from Fixtures, and checks that myJFService opens an app once its queued install
 * appears. The download finishes off the main looper, so tests wait with Fixtures.awaitMain until
 * the dialog closes or its text changes. A download's end is broadcast as com.qiangqiangle.Down1
 * with url and stat extras. The failure test shows that a broadcast for another URL, or from a
 * sender without DownloadAsyncTask.PERMISSION, leaves the dialog open.
 */
package com.beltevex.qiangqiangle;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Message;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.beltevex.Fixtures;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The download dialog, and myJFService opening what it installs. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

    /**
     * Opens the web screen, calls showDown with a title, URL and package name, and idles so the
     * dialog is showing when it is returned.
     */
    private static Dialog showDown(String url) {
        ActivityOpenShare screen = WebScreenTest.open(WebScreenTest.PAGE);
        jsJiekou bridge = (jsJiekou) shadowOf(WebScreenTest.web(screen)).getJavascriptInterface("jsJiekou");
        bridge.showDown("u1", "游戏下载", url, "com.example.game", "1", "0");
        WebScreenTest.idle();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void dialogFillsItsProgressBarFromTheServedFile() throws Exception {
        // 300000 bytes with a non-zero last byte, so a truncated file fails the byte comparison.
        byte[] body = new byte[300000];
        body[299999] = 7;
        HttpServer server = Fixtures.serve(body, new CountDownLatch(0));
        try {
            Dialog dialog = showDown(Fixtures.url(server, "/files/game.apk"));
            ProgressBar bar = dialog.findViewById(R.id.progressBar1);
            assertEquals("游戏下载", ((TextView) dialog.findViewById(R.id.textView1)).getText().toString());
            // The dialog closes itself on completion. The file is saved under myAppPath with the
            // URL's file name, and the Down1 receiver is gone afterwards.
            Fixtures.awaitMain(() -> !dialog.isShowing());
            assertEquals(100, bar.getProgress());
            assertArrayEquals(body, Files.readAllBytes(new File(typeshare.myAppPath + "game.apk").toPath()));
            WebScreenTest.idle();
            assertFalse(shadowOf(RuntimeEnvironment.getApplication()).hasReceiverForIntent(new Intent("com.qiangqiangle.Down1")));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void dialogShowsItsFailureTextWhenTheDownloadFails() throws Exception {
        HttpServer server = Fixtures.serve(new byte[1], new CountDownLatch(0));
        // Stopping the server before the download makes the connection fail, and the dialog
        // reports this in textView2.
        server.stop(0);
        Dialog dialog = showDown(Fixtures.url(server, "/files/game.apk"));
        TextView text = dialog.findViewById(R.id.textView2);
        Fixtures.awaitMain(() -> text.getText().toString().startsWith("下载失败"));
        assertEquals("下载失败，请取消再试一次...", text.getText().toString());

        // another download's end, and an end broadcast by a sender without the permission (as
        // another app is), leave this dialog open
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent("com.qiangqiangle.Down1").putExtra("url", "http://d.example/other.apk")
                .putExtra("stat", 0));
        // Clearing the requested permissions and denying PERMISSION leaves this sender without it,
        // so even a broadcast with this dialog's URL keeps it open.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).requestedPermissions = new String[0];
        shadowOf(app).denyPermissions(DownloadAsyncTask.PERMISSION);
        app.sendBroadcast(new Intent("com.qiangqiangle.Down1").putExtra("url", Fixtures.url(server, "/files/game.apk"))
                .putExtra("stat", 0));
        WebScreenTest.idle();
        assertTrue(dialog.isShowing());
    }

    @Test
    public void serviceOpensTheAppOfItsInstallTaskOnceInstalled() {
        // Message 100 on typeshare.jFServiceHandler queues an install task under the package name
        // in myJFService.installTasks.
        myJFService service = Robolectric.setupService(myJFService.class);
        Context app = RuntimeEnvironment.getApplication();
        Message msg = new Message();
        msg.what = 100;
        msg.obj = new Intent().putExtra("packName", "com.example.game").putExtra("instPath", "game.apk");
        typeshare.jFServiceHandler.sendMessage(msg);

        // PACKAGE_ADDED for another package starts nothing. The broadcast for the queued package
        // launches it and removes its task.
        Fixtures.installApp(app, "com.example.other", "1.0", "/data/app/other.apk");
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.other")));
        WebScreenTest.idle();
        assertNull(shadowOf(service).getNextStartedActivity());

        Fixtures.installApp(app, "com.example.game", "1.0", "/data/app/game.apk");
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.game")));
        WebScreenTest.idle();
        assertEquals("com.example.game", shadowOf(service).getNextStartedActivity().getComponent().getPackageName());
        assertFalse(myJFService.installTasks.containsKey("com.example.game"));
    }
}
