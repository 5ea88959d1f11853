package app.garrelin.ui;

/**
 * A file or directory entry in a list.
 */
public final class FileEntry {
    /** The path for a directory, the file name for a file */
    public String path;

    /** Whether the entry is a directory */
    public boolean isDirectory;
}
