/*
 * Plain mutable holder that groups a tag, a timestamp, a retry count, a timeout, an endpoint URL
 * and string parameters; the constructor only copies its arguments into the public fields.
 */
package app.push;

import java.net.URL;
import java.util.Map;

public class HttpRequest {

    public String tag;
    public long timestamp;
    public int retries;
    public int timeout;
    public URL endpoint;
    public Map<String, String> params;

    public HttpRequest(String tag, long timestamp, int retries, int timeout, URL endpoint,
                       Map<String, String> params) {
        this.tag = tag;
        this.timestamp = timestamp;
        this.retries = retries;
        this.timeout = timeout;
        this.endpoint = endpoint;
        this.params = params;
    }
}
