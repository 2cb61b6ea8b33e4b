// Stand-in for com.android.billingclient.api.BillingFlowParams (Google Play Billing; billing is not
// rebuilt and answers unpaid), with the fields the app's copy of launchBillingFlow sets and reads.
package com.android.billingclient.api;

import java.util.ArrayList;

public class BillingFlowParams {
    public boolean a;
    public String b;
    public String c;
    public String d;
    public String e;
    public int f;
    public ArrayList<SkuDetails> g;
    public boolean h;
}
