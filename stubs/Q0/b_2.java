/*
 * Stand-in for Google Mobile Ads' AdListener (obfuscated Q0.b_2): the ad events, which do nothing
 * unless overridden. With no ad service here, only the failed load (b) is ever reported.
 */
package Q0;

public abstract class b_2 {

    public void a() {
    }

    public void b(j_2 error) {
    }

    public void d() {
    }

    public void f() {
    }
}
