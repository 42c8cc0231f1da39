package cn.obsavan.page.ivue.listview.treelist;

import java.io.File;
import java.util.Comparator;

/**
 * Order of the rows TreeFileList lists: folders before files, each by name, ignoring case.
 */
public final class FileComparator implements Comparator<File> {
    public static final FileComparator INSTANCE = new FileComparator();

    private FileComparator() {
    }

    @Override
    public int compare(File f1, File f2) {
        if (f1.isDirectory() != f2.isDirectory()) {
            return f1.isDirectory() ? -1 : 1;
        }
        return f1.getName().compareToIgnoreCase(f2.getName());
    }
}
