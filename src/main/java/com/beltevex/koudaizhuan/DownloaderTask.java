/*
 * Downloads one url into a file in byte ranges, one thread per range. The constructor refuses a
 * url whose task in JsInterface.downloadTasks is still running, and otherwise starts fetch on a
 * thread. fetch reads the length, sizes the file and starts the parts, and each part writes its
 * own range at its own offset in downloadPart. Any failing part sets FAILED, and the last part
 * through partDone turns a task still RUNNING into FINISHED.
 */
package com.beltevex.koudaizhuan;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;

import com.beltevex.koudaizhuan.util.AppLogger;
import com.beltevex.koudaizhuan.util.NetUtil;

/** Downloads url to savePath in threadCount ranged parts, each on a worker thread of its own. */
class DownloaderTask {
    static final int DUPLICATE = -1;
    static final int RUNNING = 0;
    static final int FINISHED = 1;
    static final int FAILED = 2;

    final Context context;
    final String url, savePath, taskKey;
    final int threadCount;
    /**
     * Written by worker threads and read from other threads through getStatus, hence volatile; a
     * task made as DUPLICATE starts no thread and keeps that value.
     */
    private volatile int status = RUNNING;
    private int partsLeft;

    DownloaderTask(Context context, String url, String savePath, String taskKey, int threadCount) {
        this.context = context;
        this.url = url;
        this.savePath = savePath;
        this.taskKey = taskKey;
        this.threadCount = Math.max(threadCount, 1);
        // Looked up by the url's key, not by taskKey or savePath, so the same url saved elsewhere
        // is still a duplicate.
        DownloaderTask running = JsInterface.downloadTasks.get(NetUtil.keyForUrl(url));
        if (running != null && running.getStatus() == RUNNING) {
            status = DUPLICATE;
            return;
        }
        new Thread() {
            @Override
            public void run() {
                fetch();
            }
        }.start();
    }

    /** DUPLICATE when the same download is already running, else RUNNING, FINISHED or FAILED. */
    int getStatus() {
        return status;
    }

    /** The SDK's folder on external storage, made if missing. */
    static String getCacheDir() {
        File dir = new File(Environment.getExternalStorageDirectory(), "koudaizhuan");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getPath();
    }

    private void fetch() {
        try {
            HttpURLConnection connection = NetUtil.openConnection(context, url, 10000, 30000);
            int length = connection.getContentLength();
            connection.disconnect();
            // An unknown length comes back as -1, as for a chunked reply, and fails the task,
            // since there is nothing to split into ranges.
            if (length <= 0) {
                throw new IOException("ContentLength:" + length);
            }
            File file = new File(savePath);
            if (file.getParentFile() != null) {
                file.getParentFile().mkdirs();
            }
            RandomAccessFile out = new RandomAccessFile(file, "rw");
            out.setLength(length);
            out.close();
            // Example: 10001 bytes in 3 parts gives block 3333 and the ranges 0-3332, 3333-6665
            // and 6666-10000, with the last part taking the remainder; capping parts at length
            // keeps block at 1 or more.
            int parts = Math.min(threadCount, length);
            int block = length / parts;
            // Set before any part thread starts, so partDone never counts down from a stale value.
            partsLeft = parts;
            for (int i = 0; i < parts; i++) {
                final DownloadInfo part = new DownloadInfo();
                part.key = taskKey;
                final int begin = i * block;
                final int end = i == parts - 1 ? length - 1 : begin + block - 1;
                part.value = begin + "-" + end;
                new Thread() {
                    @Override
                    public void run() {
                        downloadPart(part, begin, end);
                    }
                }.start();
            }
        } catch (IOException e) {
            AppLogger.log("DownloaderTask", url, e);
            status = FAILED;
        }
    }

    private void downloadPart(DownloadInfo part, int begin, int end) {
        RandomAccessFile out = null;
        try {
            HttpURLConnection connection = NetUtil.openConnection(context, url, 10000, 30000);
            connection.setRequestProperty("Range", "bytes=" + part.value);
            // A server that ignores Range answers 200 with the whole body, which would be written
            // at this part's offset, so that reply fails the part.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
                throw new IOException("no part " + part.value + ": " + connection.getResponseCode());
            }
            InputStream in = connection.getInputStream();
            out = new RandomAccessFile(savePath, "rw");
            out.seek(begin);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
                part.count += n;
            }
            in.close();
            // A stream that ends early without an error still fails the task here.
            if (part.count != end - begin + 1) {
                throw new IOException("short part " + part.value + ": " + part.count);
            }
        } catch (IOException e) {
            AppLogger.log("DownloaderTask", url, e);
            status = FAILED;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    AppLogger.log(e);
                }
            }
            // In finally so every part counts down, failed or not; partDone sets FINISHED only
            // while status is still RUNNING, so one failure holds.
            partDone();
        }
    }

    private synchronized void partDone() {
        if (--partsLeft == 0 && status == RUNNING) {
            status = FINISHED;
        }
    }
}
