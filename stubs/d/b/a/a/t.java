// Stand-in for the billing library's table of ready-made BillingResults under the obfuscated name the app uses (Google Play Billing; billing is not rebuilt and answers unpaid).
package d.b.a.a;

import com.android.billingclient.api.BillingResult;

public final class t {
    public static final BillingResult b = BillingResult.of(-2);
    public static final BillingResult f = BillingResult.of(5);
    public static final BillingResult g = BillingResult.of(-2);
    public static final BillingResult h = BillingResult.of(-2);
    public static final BillingResult i = BillingResult.of(5);
    public static final BillingResult j = BillingResult.of(6);
    public static final BillingResult k = BillingResult.of(0);
    public static final BillingResult l = BillingResult.of(-1);
    public static final BillingResult m = BillingResult.of(-3);
    public static final BillingResult n = BillingResult.of(-2);
    public static final BillingResult o = BillingResult.of(-2);
    public static final BillingResult p = BillingResult.of(-2);

    private t() {
    }
}
