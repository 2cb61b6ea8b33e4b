// Stand-in for the billing library's AcknowledgePurchaseParams under the obfuscated name the app uses (Google Play Billing; billing is not rebuilt and answers unpaid).
package d.b.a.a;

public class a {
    /** The purchase token. */
    public String a;
}
