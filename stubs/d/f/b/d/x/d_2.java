// Stand-in for Material Components' CornerTreatment under the obfuscated name the app uses.
package d.f.b.d.x;

public class d_2 {
}
