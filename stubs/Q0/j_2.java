/*
 * Stand-in for Google Mobile Ads' LoadAdError (obfuscated Q0.j_2): the reason an ad did not load.
 * The AdView stand-in hands one to its listener, as there is never an ad to show.
 */
package Q0;

public final class j_2 {
}
