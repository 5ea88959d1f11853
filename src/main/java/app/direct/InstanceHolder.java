/*
 * Keeps one final shared instance, plus a volatile static current reference that starts out null.
 */
package app.direct;

public final class InstanceHolder {
    public static volatile InstanceHolder current;
    public static final InstanceHolder INSTANCE = new InstanceHolder();
}
