/*
 * Accepts file names for a directory listing according to filterMode: modes 0, 1, 3, 4 and 5
 * accept .png or .PNG, mode 2 accepts lowercase .hgd, and mode 6 accepts .kml or .gpx in either
 * case except Photos.kml and Audio.kml.
 */
package app.garrelin.ui;

import java.io.File;
import java.io.FilenameFilter;

public final class FileTypeFilter implements FilenameFilter {

    public final int filterMode;


    public FileTypeFilter(int mode) {
        this.filterMode = mode;
    }

    @Override
    public final boolean accept(File dir, String name) {
        String pathSep = "/";
        return switch (filterMode) {
            case 0,1,3,4,5 -> name.endsWith(".png") || name.endsWith(".PNG");
            case 2 -> name.endsWith(".hgd");
            case 6 -> (name.endsWith(".kml") || name.endsWith(".KML") || name.endsWith(".gpx") || name.endsWith(".GPX")) && !name.equalsIgnoreCase("Photos.kml") && !name.equalsIgnoreCase("Audio.kml");
            // Any other mode accepts the same track files, and also any other name that resolves
            // to an existing directory under dir.
            default ->
                    name.endsWith(".kml") || name.endsWith(".KML") || name.endsWith(".gpx") || name.endsWith(".GPX")
                     ? !name.equalsIgnoreCase("Photos.kml") && !name.equalsIgnoreCase("Audio.kml")
                     : (new File(dir.getAbsolutePath() + pathSep + name)).isDirectory();
        };
    }
}
