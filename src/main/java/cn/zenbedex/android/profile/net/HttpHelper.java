package cn.zenbedex.android.profile.net;

import cn.zenbedex.android.profile.util.FileUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/** Posts the profile data; a failed post is tried again up to {@code retries} times. */
public class HttpHelper {
    public static String post(String url, Map<String, String> header, byte[] data, int retries) throws IOException {
        for (int attempt = 0; ; attempt++) {
            try {
                return postOnce(url, header, data);
            } catch (IOException e) {
                if (attempt >= retries) throw e;
            }
        }
    }

    private static String postOnce(String url, Map<String, String> header, byte[] data) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(10000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            for (Map.Entry<String, String> entry : header.entrySet()) {
                connection.setRequestProperty(entry.getKey(), entry.getValue());
            }
            try (OutputStream out = connection.getOutputStream()) {
                out.write(data);
            }
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            try (InputStream in = connection.getInputStream()) {
                return FileUtil.readString(in);
            }
        } finally {
            connection.disconnect();
        }
    }

    public static String describeRequest(String url, Map<String, String> header) {
        return url + " " + header;
    }
}
