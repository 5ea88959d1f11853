/*
 * Plain mutable holder of four int fields with no behavior of its own.
 */
package astro;

public final class IntQuad {

    public int first;
    public int second;
    public int third;
    public int fourth;
}
