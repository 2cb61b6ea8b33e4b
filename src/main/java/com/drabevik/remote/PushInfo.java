/*
 * Carries what a push registration needs: a server URL checked on construction, a token, a
 * platform code and a map of extra data. Being Serializable, it travels as the "PushInfo" intent
 * extra that RegistrationService reads.
 */
package com.drabevik.remote;

import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;

public class PushInfo implements Serializable {
    public static PushInfo instance;
    private URL serverUrl;
    private String token;
    private int platform;
    private Map<String, String> addAdditionalData;

    /**
     * A null argument throws NullPointerException. A string that does not parse as a URL, e.g. one
     * without a scheme, is logged and then rejected with IllegalArgumentException. As a result, a
     * constructed instance always has a non-null serverUrl.
     */
    public PushInfo(String serverUrl) {
        if (serverUrl == null) {
            throw new NullPointerException("serverUrl must not be null");
        } else {
            try {
                this.serverUrl = new URL(serverUrl);
            } catch (MalformedURLException e) {
                this.serverUrl = null;
                e.printStackTrace();
            }

            if (this.serverUrl == null) {
                throw new IllegalArgumentException("invalid serverUrl");
            }
        }
    }

    public Map<String, String> getAdditionalData() {
        return this.addAdditionalData;
    }

    public int getPlatform() {
        return this.platform;
    }

    public URL getServerUrl() {
        return this.serverUrl;
    }

    public String getToken() {
        return this.token;
    }

    public void setPlatform(int platform) {
        this.platform = platform;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
