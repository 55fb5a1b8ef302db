package rensanex.supportedClasses;

import java.io.File;
import java.io.FileFilter;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Static file-system helpers. The listing calls return null when dir is not a readable directory,
 * following File.list/listFiles.
 */
public class ReplacedFunctions {

    /**
     * Recursively finds out all the Files that are available in a directory
     * including its Subdirectories
     *
     * @param dir root directory
     * @return List of Files
     */
    public static File[] getAllFiles(File dir) {
        File nfiles[] = dir.listFiles();
        ArrayList<File> files = new ArrayList<File>();
        // An unreadable directory contributes nothing rather than failing the whole walk.
        if (nfiles != null && nfiles.length > 0) {
            for (File nfile : nfiles) {
                // Directories are descended but never added themselves; only non-directory entries
                // are collected.
                if (nfile.isDirectory()) {
                    File cfiles[] = getAllFiles(nfile);
                    files.addAll(Arrays.asList(cfiles));
                } else {
                    files.add(nfile);
                }
            }
        }
        // Yields a typed File[] from the Object[] that toArray returns.
        return Arrays.copyOf(files.toArray(), files.size(), File[].class);
    }

    /**
     * Finds out only Directories that are available in root directory
     *
     * @param dir root directory
     * @return List of only Directories that are available in root directory
     */
    public static File[] getOnlyDirectories(File dir) {
        FileFilter filter = new FileFilter() {
            @Override
            public boolean accept(File pathname) {
                return pathname.isDirectory();
            }
        };
        return dir.listFiles(filter);
    }

    /**
     * Recursively searchs directories and delete targeted directories.
     *
     * @param rootDir Root Directory
     * @param foldername Name of Targeted folder
     */
    public static void findAndDeleteFolder(File rootDir, String foldername) {
        File res[] = getOnlyDirectories(rootDir);
        if (res != null && res.length > 0) {
            for (File f : res) {

                // Names are compared exactly and case-sensitively. A matching directory is deleted
                // and not searched further.
                if (f.getName().equals(foldername)) {
                    DeleteDirectory(f);
                } else {
                    findAndDeleteFolder(f, foldername);
                }
            }
        }
    }

    /**
     * Finds out the Names of only Directories that are available in root
     * directory
     *
     * @param dir root directory
     * @return List of Names of only Directories that are available in root
     * directory
     */
    public static String[] getOnlyDirectoryNames(File dir) {
        FilenameFilter filter = new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                return new File(dir, name).isDirectory();
            }
        };
        // Returns bare names relative to dir, not paths.
        return dir.list(filter);
    }

    /**
     * Finds out only Files that are available in root directory
     *
     * @param dir root directory
     * @return List of only Files that are available in root directory
     */
    public static File[] getOnlyFiles(File dir) {
        FileFilter filter = new FileFilter() {
            @Override
            public boolean accept(File pathname) {
                return pathname.isFile();
            }
        };
        return dir.listFiles(filter);
    }

    /**
     * Finds out only Files that are available in root directory and keeps
     * only those ending with typeFilter or typeFilter2
     *
     * @param dir root directory
     * @param typeFilter target file type to keep
     * @param typeFilter2 target file type to keep
     * @return List of only Files that are available in root directory that are
     * of target file type
     */
    public static File[] getOnlyFiles(File dir, final String typeFilter, final String typeFilter2) {
        FileFilter filter = new FileFilter() {
            @Override
            public boolean accept(File pathname) {
                // This is a plain case-sensitive suffix match, so filters should include the dot;
                // ".jar" does not match "x.JAR".
                return pathname.isFile() && (pathname.getName().endsWith(typeFilter) || pathname.getName().endsWith(typeFilter2));
            }
        };
        return dir.listFiles(filter);
    }

    /**
     * Deletes a targeted Directory dir
     *
     * @param dir target directory
     * @return success(true) or failure(false)
     */
    public static boolean DeleteDirectory(File dir) {
        // A directory must be empty before delete succeeds, so children are removed depth-first.
        // Their results are ignored, and a leftover child makes the final delete return false.
        if (dir.isFile()) {
            return dir.delete();
        }
        File children[] = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                DeleteDirectory(child);
            }
        }
        return dir.delete();
    }

    /**
     * Selection sort by ascending priority that returns the ids. It empties the caller's list.
     * With equal priorities the earlier element wins, since only a strictly smaller one replaces
     * m.
     */
    public static String[] sort(ArrayList<Mod> list) {
        ArrayList<String> temList = new ArrayList<String>();

        while (list.size() > 0) {

            Mod m = list.get(0);
            int index = 0;

            for (int i = 1; i < list.size(); i++) {
                if (m.priority > list.get(i).priority) {
                    m = list.get(i);
                    index = i;
                }
            }
            temList.add(m.id);
            list.remove(index);

        }

        return Arrays.copyOfRange(temList.toArray(), 0, temList.size(), String[].class);
    }
}
