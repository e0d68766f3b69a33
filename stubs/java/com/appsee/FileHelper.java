// Stand-in for the Appsee SDK's FileHelper: the screen recorder's output files, in the SDK's folder.
package com.appsee;

import java.io.File;

final class FileHelper {
    static File getOutputFile(String name) {
        return FileUtils.getFile(name);
    }

    static void delete(File file) {
        FileUtils.deleteFile(file);
    }

    static void move(String from, String to) {
        if (!from.equals(to) && !new File(from).renameTo(new File(to))) AppseeLog.logForced(2, from);
    }

    private FileHelper() {
    }
}
