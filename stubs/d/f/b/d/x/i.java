// Stand-in for Material Components' RoundedCornerTreatment under the obfuscated name the app uses.
package d.f.b.d.x;

public class i extends d_2 {
}
