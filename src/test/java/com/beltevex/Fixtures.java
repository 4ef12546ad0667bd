/*
 * Helpers for the Robolectric tests. installApp registers a package with a launcher activity in
 * the shadow package manager. serve runs a real HTTP server on a free loopback port, and its
 * ranged replies wait on a latch. awaitMain lets work posted from worker threads to the main
 * looper run while it polls a condition.
 */
package com.beltevex;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

/** Test helpers: installed apps, a server on 127.0.0.1, and waiting on the main looper. */
public final class Fixtures {
    private Fixtures() {
    }

    /** Installs a launchable app, as the package manager would list it. */
    public static void installApp(Context context, String pkg, String versionName, String sourceDir) {
        ApplicationInfo app = new ApplicationInfo();
        app.packageName = pkg;
        app.sourceDir = app.publicSourceDir = sourceDir;
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.versionName = versionName;
        info.applicationInfo = app;
        shadowOf(context.getPackageManager()).installPackage(info);
        // A MAIN and LAUNCHER filter is what getLaunchIntentForPackage looks for, so code that
        // opens the app finds an intent.
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(main, launcher);
    }

    /**
     * Serves body on 127.0.0.1 at any path, a "Range: bytes=a-b" request with status 206 once gate
     * is open, /slow after a second and /chunked with no length.
     */
    public static HttpServer serve(byte[] body, CountDownLatch gate) throws IOException {
        // Port 0 lets the system choose a free port, which url reads back.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            try {
                String range = exchange.getRequestHeaders().getFirst("Range");
                byte[] part = body;
                if (exchange.getRequestURI().getPath().equals("/slow")) {
                    Thread.sleep(1000);
                }
                if (range != null) {
                    // Only ranged requests wait, so the length probe passes while every part is
                    // held until the test counts down; a latch of 0 never blocks.
                    gate.await();
                    String[] ends = range.substring("bytes=".length()).split("-");
                    // Example: "bytes=3333-6665" copies body[3333] through body[6665], 3333 bytes,
                    // since the range end is inclusive and the end of copyOfRange is not.
                    part = Arrays.copyOfRange(body, Integer.parseInt(ends[0]), Integer.parseInt(ends[1]) + 1);
                }
                boolean chunked = exchange.getRequestURI().getPath().equals("/chunked");
                // A length of 0 sends a chunked reply with no Content-Length, which clients read
                // as -1.
                exchange.sendResponseHeaders(range == null ? 200 : 206, chunked ? 0 : part.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(part);
                }
            } catch (InterruptedException | IOException e) {
                exchange.close();
            }
        });
        // Requests run in parallel on the pool; on the default executor, one held ranged request
        // would stall all the others.
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        return server;
    }

    public static String url(HttpServer server, String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    /** Runs the main looper until done holds, for 10 s at most. */
    public static void awaitMain(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        // Idles once before the first check, so tasks already posted run even when done holds at
        // once.
        shadowOf(Looper.getMainLooper()).idle();
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
