/*
 * Background thread that fetches a URL and hands the result to the page as events. The whole body
 * is read, logged, and passed to successEvent for any 2xx response. Timeouts go to timeoutEvent,
 * and every other failure, including non-2xx codes, goes to errorEvent.
 */
package com.beltevex.koudaizhuan;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;

import org.apache.http.conn.ConnectTimeoutException;

import com.beltevex.koudaizhuan.util.AppLogger;
import com.beltevex.koudaizhuan.util.NetUtil;

class HttpRequestThread extends Thread{
	final JsInterface jsInterface;
	final String successEvent;
	final String url,timeoutEvent ,errorEvent;
	final int timeoutMillis;
    HttpRequestThread(JsInterface jsInterface, String url, int timeoutMillis,
                      String successEvent, String timeoutEvent, String errorEvent){
        this.jsInterface = jsInterface;
        this.url = url;
        this.timeoutMillis = timeoutMillis;
        this.timeoutEvent = timeoutEvent;
        this.errorEvent = errorEvent;
        this.successEvent = successEvent;
    }

    @Override
    public void run() {

        final StringBuilder sb = new StringBuilder();
        BufferedReader in = null;
        try {
            // The total timeout is split evenly; for example, 10000 ms gives 5000 ms to connect
            // and 5000 ms to read.
            HttpURLConnection connection = NetUtil.openConnection(jsInterface.getContext(), url,
                    timeoutMillis/2, timeoutMillis/2);
            connection.connect();

            in = new BufferedReader(new InputStreamReader(connection.getInputStream()));
            String line = null;
            // readLine drops line breaks, so the body passed on has its lines joined with no
            // separators.
            while ((line = in.readLine()) != null) {
                sb.append(line);
            }
            AppLogger.log("nativeAjax",String.format("Header: %d/%d %d %s \t%s",
                    sb.length(),
                    connection.getContentLength(),
                    connection.getResponseCode(),
                    connection.getResponseMessage(),
                    sb));
            // The body is read before the status check. For error codes such as 404,
            // getInputStream itself throws an IOException, which ends in the generic catch and
            // errorEvent.
            if (connection.getResponseCode() / 100 == 2) {
                jsInterface.fireEvent(successEvent, sb.toString());

            } else {
                // Non-2xx codes that still yield a readable body become errorEvent with this
                // message.
                throw new Exception("ResponseCode:" + connection.getResponseCode());
            }

        } catch( ConnectTimeoutException e){
            jsInterface.fireEvent(timeoutEvent, e.getMessage());
            AppLogger.log(e);

        } catch (SocketTimeoutException e){
            // Unlike the connect-timeout case, this passes the exception class name rather than
            // its message.
            jsInterface.fireEvent(timeoutEvent, e.getClass().getName());
            AppLogger.log(e);

        } catch (Exception e){
            jsInterface.fireEvent(errorEvent, e.getMessage());
            AppLogger.log(e);
        }
        finally {
            // Closing the reader is the only cleanup, and it runs on every path once the stream
            // was opened.
            if (in != null) {
                try {
                    in.close();
                }catch(IOException e){
                    AppLogger.log(e);
                }
            }
        }
    }
}
