// Stand-in for com.google.android.gms.common.api.Api (Google Play services base, whose client
// needs the Play services app): names an API that a GoogleApiClient connects to.
package com.google.android.gms.common.api;

public final class Api<O extends Api.ApiOptions> {
    public Api(String name) {
    }

    public interface ApiOptions {
        interface HasOptions extends ApiOptions {
        }

        interface NoOptions extends ApiOptions {
        }
    }
}
