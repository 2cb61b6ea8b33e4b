// Stand-in for com.google.android.gms.wearable.Wearable (Wear OS data layer, a device: not
// rebuilt): the API a GoogleApiClient adds, and the data layer of the stand-in watch.
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.Api;

public class Wearable {
    public static final Api<Api.ApiOptions.NoOptions> API = new Api<>("Wearable.API");
    public static final DataApi DataApi = new DataApi.Device();

    private Wearable() {
    }
}
