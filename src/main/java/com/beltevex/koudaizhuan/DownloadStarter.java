/*
 * Runnable that builds a DownloaderTask for a URL and tells the page whether it was accepted. A
 * negative status from the new task is treated as a duplicate and fires the event with "false".
 * Otherwise the task is registered under the URL's key, "true" is fired, and the task key is
 * marked in pendingInstalls.
 */
package com.beltevex.koudaizhuan;

import com.beltevex.koudaizhuan.util.AppLogger;
import com.beltevex.koudaizhuan.util.NetUtil;

class DownloadStarter implements Runnable {
    final JsInterface jsInterface;
    final String url, savePath, taskKey, successEvent;
    final int threadCount;
    DownloadStarter(JsInterface jsInterface, String url, String savePath, String taskKey, int threadCount, String onDownloaded){
        this.jsInterface = jsInterface;
        this.url = url;
        this.savePath = savePath;
        this.taskKey = taskKey;
        this.threadCount = threadCount;
        this.successEvent = onDownloaded;
    }

    @Override
    public void run() {
        DownloaderTask downloadTask = new DownloaderTask(
                jsInterface.context, url, savePath, taskKey, threadCount);

        if (downloadTask.getStatus() < 0){
            AppLogger.log("JsInterface","duplicate download");
            jsInterface.fireEvent(successEvent,"false");
        } else {
            // The task is registered under a key derived from the URL, not under taskKey, so
            // lookups in downloadTasks must also go through NetUtil.keyForUrl.
            String downloadTaskKey = NetUtil.keyForUrl(url);
            JsInterface.downloadTasks.put(downloadTaskKey, downloadTask);
            jsInterface.fireEvent(successEvent,"true");
            JsInterface.pendingInstalls.put(taskKey, "");
        }
    }
}
