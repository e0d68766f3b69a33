// Stand-in for Lumberjack's FileLoggingSetup (logging library, not served): where the numbered log files go, how large each grows and how many are kept.
package com.michaelflisar.lumberjack;

import android.content.Context;

import java.io.File;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FileLoggingSetup {

    private static final Pattern SIZE = Pattern.compile("(\\d+)\\s*([KMG]?B)");

    String folder;
    String fileName = "log";
    String fileExtension = "log";
    int logsToKeep = 1;
    long fileSizeLimit = 1024 * 1024;

    public FileLoggingSetup(Context context) {
        folder = new File(context.getFilesDir(), "log").getAbsolutePath();
    }

    public FileLoggingSetup withFolder(String folder) {
        this.folder = folder;
        return this;
    }

    public FileLoggingSetup withFileName(String fileName) {
        this.fileName = fileName;
        return this;
    }

    public FileLoggingSetup withFileExtension(String fileExtension) {
        this.fileExtension = fileExtension;
        return this;
    }

    public FileLoggingSetup withLogsToKeep(int logsToKeep) {
        this.logsToKeep = Math.max(1, logsToKeep);
        return this;
    }

    /** A size such as "500KB", "2MB" or "1GB". */
    public FileLoggingSetup withNumberedFileSizeLimit(String sizeLimit) {
        Matcher m = SIZE.matcher(sizeLimit.trim().toUpperCase(Locale.US));
        if (!m.matches()) {
            throw new IllegalArgumentException("Not a file size: " + sizeLimit);
        }
        int shift = "BKMG".indexOf(m.group(2).charAt(0)) * 10;
        fileSizeLimit = Long.parseLong(m.group(1)) << shift;
        return this;
    }

    /** File 1 is written to; when it is full it becomes file 2, and so on up to logsToKeep. */
    File logFile(int number) {
        return new File(folder, fileName + "_" + number + "." + fileExtension);
    }
}
