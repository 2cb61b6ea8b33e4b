// Stand-in for the billing library's ConsumeResponseListener under the obfuscated name the app uses (Google Play Billing; billing is not rebuilt and answers unpaid).
package d.b.a.a;

public interface i {
    void a(g_2 billingResult, String purchaseToken);
}
