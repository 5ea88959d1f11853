/*
 * Orders two objects by a rule that the mode picks at construction. Because the raw Comparator
 * casts each argument, passing the wrong type for a mode throws ClassCastException. Modes 0, 1, 4,
 * 7 and any unlisted value all compare full File paths ignoring case.
 */
package app.garrelin.ui;

import java.io.File;
import java.util.Comparator;

public final class SortComparator implements Comparator {
    public final int mode;

    public SortComparator(int mode) {
        this.mode = mode;
    }


      @Override
      public final int compare(Object o, Object file2) {
          switch (this.mode) {
              case 0:
                  File file = (File) o;
                  return file.toString().compareToIgnoreCase(((File) file2).toString());
              case 1:
                  file = (File) o;
                  return file.toString().compareToIgnoreCase(((File) file2).toString());
              case 2:
                  // Directories first, then by name
                  FileEntry fileInfo1 = (FileEntry) o;
                  FileEntry fileInfo2 = (FileEntry) file2;
                  String name1 = new File(fileInfo1.path).getName();
                  String name2 = new File(fileInfo2.path).getName();
                  boolean isDir1 = fileInfo1.isDirectory;
                  boolean isDir2 = fileInfo2.isDirectory;
                  // A directory against a file gives -1 and a file against a directory gives 1;
                  // only two entries of the same kind reach the case-insensitive name comparison.
                  return (!isDir1 || isDir2) ? (isDir1 || !isDir2) ? name1.compareToIgnoreCase(name2) : 1 : -1;
              case 3:
                  // Newest first
                  long dateModified1 = ((FileEntry2) o).lastModified;
                  long dateModified2 = ((FileEntry2) file2).lastModified;
                  // The arguments are swapped to sort in descending order: o modified at 200
                  // against 100 gives -1, so the newer entry comes first.
                  return (new Long(dateModified2)).compareTo(new Long(dateModified1));
              case 4:
                  file = (File) o;
                  return file.toString().compareToIgnoreCase(((File) file2).toString());
              case 5:
                  Integer value1 = (Integer) o;
                  Integer value2 = (Integer) file2;

                  // == compares references first; the intValue check then catches equal values
                  // held in separate Integer objects.
                  return value1 == value2 || value1.intValue() == value2.intValue() ? 0 : (value1 < value2 ? -1 : 1);
              case 6:
                  return ((CharSequence) o).toString().compareToIgnoreCase(((CharSequence) file2).toString());
              case 7:
                  file = (File) o;
                  return file.toString().compareToIgnoreCase(((File) file2).toString());
              case 8:
                  // The strings are treated as paths, and only their last segment is compared,
                  // ignoring case.
                  return new File((String) o).getName().compareToIgnoreCase(new File((String) file2).getName());
              case 9:
                  // Ascending by value, with Double.compare's ordering for NaN and signed zero.
                  return Double.compare(((ValueHolder) o).value, ((ValueHolder) file2).value);
              default:
                  file = (File) o;
                  return file.toString().compareToIgnoreCase(((File) file2).toString());
          }
      }

}
