// Stand-in for Material Components' CutCornerTreatment under the obfuscated name the app uses.
package d.f.b.d.x;

public class e_2 extends d_2 {
}
