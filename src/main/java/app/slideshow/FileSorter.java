/*
 * Sorts a list of file paths by file name alone, ignoring case and directory, and returns the
 * paths in absolute form.
 */
package app.slideshow;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FileSorter {

    /**
     *
     * @param allFiles list of absolute file paths
     * @return sorted list by name of file
     */

    public static ArrayList<String> sortByName(ArrayList<String> allFiles) {

        List<File> files = new ArrayList<>();
        for (String filePath : allFiles) {
            files.add(new File(filePath));
        }
        // Collections.sort is stable, so equal names keep their input order, and "/z/Apple.jpg"
        // sorts before "/a/banana.jpg".
        Collections.sort(files, new FileNameComparator());
        ArrayList<String> outputFiles = new ArrayList<>();
        for (File file : files) {
            // Relative inputs come back resolved against the working directory.
            outputFiles.add(file.getAbsolutePath());
        }

        return outputFiles;
    }

    private static class FileNameComparator implements Comparator<File> {

        public int compare(File f1, File f2) {
            return f1.getName().compareToIgnoreCase(f2.getName());
        }
    }

}
