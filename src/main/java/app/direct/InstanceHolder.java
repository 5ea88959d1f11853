package app.direct;

import Y1.a_2;

/**
 * The field current is volatile, so a write to it is visible to other threads.
 */
public final class InstanceHolder implements a_2 {
    public static volatile InstanceHolder current;
    public static final InstanceHolder INSTANCE = new InstanceHolder();
}
