/*
 * Holds three untyped references, fixed at construction, for long-press handlers and the dialogs
 * they open. Nothing checks their types until a reader casts a field.
 */
package app.common;

/**
 * What the map's long-press listener and the dialogs it opens share: the map activity, its default
 * preferences and the context the dialogs are built on. Each user casts the field it reads to the
 * type it needs.
 */
public final class ActivityContext {
    public final Object activity;
    public final Object prefs;
    public final Object context;

    public ActivityContext(Object activity, Object prefs, Object context) {
        this.activity = activity;
        this.prefs = prefs;
        this.context = context;
    }
}
