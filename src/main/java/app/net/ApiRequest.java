package app.net;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * One form POST to url. timeout (ms) bounds both connecting and reading; redirectUrl is set by the
 * caller when the answer came from another host.
 */
public class ApiRequest {
    public final URL url;
    public final RequestParams params;
    public int timeout;
    public URL redirectUrl;

    public ApiRequest(URL url, RequestParams params) {
        this.url = url;
        this.params = params;
    }

    /**
     * Sets the connection up and writes the body; the caller then reads the answer from it.
     */
    public void configure(HttpURLConnection connection) throws IOException {
        byte[] body = params.encode().getBytes("UTF-8");
        connection.setConnectTimeout(timeout);
        connection.setReadTimeout(timeout);
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setUseCaches(false);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
        OutputStream out = connection.getOutputStream();
        try {
            out.write(body);
        } finally {
            out.close();
        }
    }
}
