/*
 * Network helpers shared by the SDK: a connection with both timeouts set, and the fixed-length key
 * that downloads are tracked by.
 */
package com.beltevex.koudaizhuan.util;

import android.content.Context;

import java.io.IOException;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class NetUtil {

    private NetUtil() {
    }

    public static HttpURLConnection openConnection(Context context, String url, int connectTimeout,
            int readTimeout) throws IOException {
        // The cast holds for http and https urls; any other scheme throws ClassCastException here.
        // Nothing is sent until a caller reads the status, the length or the stream.
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(connectTimeout);
        connection.setReadTimeout(readTimeout);
        return connection;
    }

    /** The key under which a download of url is kept: the MD5 of the url, in hex. */
    public static String keyForUrl(String url) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(url.getBytes("UTF-8"));
            // Signum 1 reads the digest as positive, and %032x restores the leading zeros that
            // BigInteger drops, so the key is always 32 hex digits.
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
