/*
 * Stand-in for Google Mobile Ads' LoadAdError (obfuscated Q0.j_2): the reason an ad did not load.
 * No ad is ever loaded here, so none is made.
 */
package Q0;

public final class j_2 {
}
