/*
 * Exposes two permission name strings as constants that code can reference by field.
 */
package norvolin.garrelin;

/* Wrapper class for AndroidManifest.xml */

public final class Manifest
{
    public static final class permission {
        public static final java.lang.String C2D_MESSAGE="norvolin.garrelin.permission.C2D_MESSAGE";
        /**
         * This name omits the permission segment that the entry above uses.
         */
        public static final java.lang.String MAPS_RECEIVE="norvolin.garrelin.MAPS_RECEIVE";
    }
}
