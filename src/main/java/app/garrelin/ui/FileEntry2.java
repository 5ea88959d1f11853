/*
 * Pairs a file path with its last-modified time for date sorting.
 */
package app.garrelin.ui;

public final class FileEntry2 {
    public String path;
    public long lastModified;
}
