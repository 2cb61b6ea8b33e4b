// Stand-in for com.android.billingclient.api.BillingResult (Google Play Billing; billing is not
// rebuilt and answers unpaid). The app reads the code under the obfuscated name's field.
package com.android.billingclient.api;

public class BillingResult extends d.b.a.a.g_2 {
    public static BillingResult of(int responseCode) {
        BillingResult result = new BillingResult();
        result.a = responseCode;
        return result;
    }
}
