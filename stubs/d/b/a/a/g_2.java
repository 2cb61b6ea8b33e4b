// Stand-in for the billing library's BillingResult under the obfuscated name the app uses (Google Play Billing; billing is not rebuilt and answers unpaid).
package d.b.a.a;

public class g_2 {
    /** The response code: 0 is OK. */
    public int a;
}
