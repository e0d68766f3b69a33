// Stand-in for Lumberjack's FileLoggingUtil (logging library, not served): finds the log files a setup has written.
package com.michaelflisar.lumberjack;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class FileLoggingUtil {

    private FileLoggingUtil() {
    }

    /** Paths of the setup's log files that exist, newest first. */
    public static List<String> getAllExistingLogFiles(FileLoggingSetup setup) {
        List<String> files = new ArrayList<>();
        for (int number = 1; number <= setup.logsToKeep; number++) {
            File file = setup.logFile(number);
            if (file.isFile()) {
                files.add(file.getAbsolutePath());
            }
        }
        return files;
    }
}
