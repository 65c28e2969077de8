/*
 * Static file helpers that take a directory path and a file name: delete a file if it is present,
 * build a File inside a folder created on demand, and list the folder entries that pass a filter.
 */
package pl.welvero.imapmobile.common.utils;

import java.io.File;
import java.io.FilenameFilter;

public class FilesUtils {

    public static boolean deleteFile(String fileName, String directory) {
        File file = new File(directory, fileName);
        if (file.exists()) {
            return file.delete();
        } else {
            return false;
        }
    }

    public static File createFile(String fileName, String directory) {
        File folder = new File(directory);
        if (!folder.exists())
            folder.mkdir();
        // Only the File object is built; no file is created on disk.
        File file = new File(folder, fileName);
        return file;
    }

    public static String[] getKMLFilesNames(FilenameFilter filter, String path) {
        File folder = new File(path);
        if (folder.exists()) {
            return folder.list(filter);
        } else {
            return null;
        }
    }
}
