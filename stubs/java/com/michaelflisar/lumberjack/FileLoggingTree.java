// Stand-in for Lumberjack's FileLoggingTree (logging library, not served): a Timber tree that writes each log line to the numbered files of a FileLoggingSetup.
package com.michaelflisar.lumberjack;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;

import timber.log.Timber;

public class FileLoggingTree extends Timber.Tree {

    /** Says which log calls reach the file. */
    public interface Filter {
        boolean isLogged(int priority, String tag);
    }

    private static final Charset UTF_8 = Charset.forName("UTF-8");

    private final FileLoggingSetup setup;
    private final Filter filter;

    /**
     * @param appendToLastFile true goes on writing the file that the last run wrote, false starts a new one
     * @param filter null writes every log call
     */
    public FileLoggingTree(boolean appendToLastFile, FileLoggingSetup setup, Filter filter) {
        this.setup = setup;
        this.filter = filter;
        if (!appendToLastFile && setup.logFile(1).exists()) {
            rotate();
        }
    }

    @Override
    protected void log(int priority, String tag, String message, Throwable t) {
        if (filter == null || filter.isLogged(priority, tag)) {
            doLog(priority, tag, message, t);
        }
    }

    /** Timber has already put t's stack trace into the message. */
    protected void doLog(int priority, String tag, String message, Throwable t) {
        byte[] line = (L.getLogFormatter().format(priority, tag, message) + "\n").getBytes(UTF_8);
        synchronized (setup) {
            File file = setup.logFile(1);
            if (file.length() > 0 && file.length() + line.length > setup.fileSizeLimit) {
                rotate();
            }
            file.getParentFile().mkdirs();
            try (OutputStream out = new FileOutputStream(file, true)) {
                out.write(line);
            } catch (IOException e) {
                Log.w("FileLoggingTree", "Could not write " + file, e);
            }
        }
    }

    /** Drops the oldest file and moves each other one up a number, leaving file 1 free. */
    private void rotate() {
        setup.logFile(setup.logsToKeep).delete();
        for (int number = setup.logsToKeep - 1; number >= 1; number--) {
            setup.logFile(number).renameTo(setup.logFile(number + 1));
        }
    }
}
