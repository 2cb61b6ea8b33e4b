// Stand-in for com.google.android.gms.maps.GoogleMapOptions (Google Maps, a renderer: not
// rebuilt). The app sets the options' fields directly, under these names (lite mode, map type and
// two UI flags).
package com.google.android.gms.maps;

public final class GoogleMapOptions {
    public boolean m;
    public int e = -1;
    public boolean h;
    public boolean n;
}
