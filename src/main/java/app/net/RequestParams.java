package app.net;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * Form fields in the order they were added, sent as an application/x-www-form-urlencoded body.
 */
public class RequestParams {
    public final ArrayList<String[]> fields = new ArrayList<>();

    public void add(String name, String value) {
        fields.add(new String[]{name, value});
    }

    /**
     * "a=1&b=x+y" for the fields a=1 and b="x y"; a null value is sent empty.
     */
    public String encode() {
        StringBuilder body = new StringBuilder();
        try {
            for (String[] field : fields) {
                if (body.length() > 0) {
                    body.append('&');
                }
                body.append(URLEncoder.encode(field[0], "UTF-8"));
                body.append('=');
                body.append(field[1] == null ? "" : URLEncoder.encode(field[1], "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return body.toString();
    }
}
