/*
 * Performs a blocking HTTP GET and returns the body decoded as UTF-8. It does network I/O on the
 * calling thread, which Android forbids on the main thread.
 */
package com.elrevan.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 简单的 GET 请求
 */
public class BaseHttpUrlUtils {

    // GET 请求, 返回响应内容
    public static String sendGetRequest(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod("GET");
            // Connecting and reading each time out after 15 seconds with a SocketTimeoutException,
            // an IOException that reaches the caller.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            return readBody(connection);
        } finally {
            connection.disconnect();
        }
    }

    // 读取响应内容
    public static String readBody(HttpURLConnection connection) throws IOException {
        // getInputStream throws for HTTP error statuses of 400 and above, so error bodies are
        // never read here.
        InputStream in = connection.getInputStream();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int len;
        while ((len = in.read(buffer)) != -1) {
            bytes.write(buffer, 0, len);
        }
        in.close();
        // Decoding only after the full read keeps multibyte characters intact when they are split
        // across 4096-byte buffers.
        return bytes.toString("UTF-8");
    }
}
