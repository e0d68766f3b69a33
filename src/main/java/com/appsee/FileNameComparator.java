/*
 * Sorts files first by the uploader's type rank for their extension, lower rank first. Files of
 * equal rank are ordered by the uploader's own compareFiles.
 */
package com.appsee;

import java.io.File;
import java.util.Comparator;

class FileNameComparator implements Comparator<File> {

    final FileUploader owner;

    @Override
    public int compare(File f1, File f2) {
        int type1 = owner.getFileType(FileNameUtils.getExtension(f1.getName()));
        int type2 = owner.getFileType(FileNameUtils.getExtension(f2.getName()));

        // The explicit three-way comparison avoids the overflow that subtracting two ranks could
        // produce.
        return type1 < type2 ? -1 : type1 > type2 ? 1 : owner.compareFiles(f1, f2);
    }

    FileNameComparator(FileUploader owner) {
        this.owner = owner;
    }
}
