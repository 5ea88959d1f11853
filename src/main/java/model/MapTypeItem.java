package model;

/**
 * One entry of the map layers screen's map type spinner; the spinner shows its label. The kind
 * given is that of the merged item class it came from; nothing reads it.
 */
public final class MapTypeItem {
    public final String label;

    public MapTypeItem(String label, int kind) {
        this.label = label;
    }

    @Override
    public final String toString() {
        return label;
    }
}
