/*
 * Writes log entries to numbered text files in a "logs" folder under the app's internal files
 * directory, using Lumberjack's FileLoggingTree. Only entries whose tag contains "optix.beacons"
 * reach the file; all others are dropped in doLog. The constructor is private, so instances come
 * from create, which first sets the log formatter on L and then builds the tree. The constructor
 * always uses fileLoggingSetup, which keeps three logs of two megabytes each.
 */
package prilatia.net.optixapp.logging;

import android.support.annotation.IntRange;
import android.support.annotation.StringDef;
import android.text.TextUtils;

import com.michaelflisar.lumberjack.FileLoggingSetup;
import com.michaelflisar.lumberjack.FileLoggingTree;
import com.michaelflisar.lumberjack.L;
import com.michaelflisar.lumberjack.formatter.DefaultLogFormatter;

import java.io.File;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import prilatia.net.optixapp.PrilatiaApplication;

public class AppFileLoggingTree extends FileLoggingTree {

    // ------------------
    // String constants with file sizes
    // ------------------

    public static final String FIVE_MB = "5MB";
    public static final String TEN_MB = "10MB";
    public static final String TWO_MB = "2MB";

    /**
     * Source-retention only, so the annotation limits fileSize arguments to these three constants
     * at lint time and has no effect at runtime.
     */
    @StringDef({FIVE_MB, TEN_MB, TWO_MB})
    @Retention(RetentionPolicy.SOURCE)
    @interface FileSize {}

    // ------------------
    // Factory for this tree
    // ------------------

    public static AppFileLoggingTree create(PrilatiaApplication application) {
        L.setLogFormatter(new DefaultLogFormatter(1000, true, true));
        return new AppFileLoggingTree(application);
    }

    // ------------------
    // Constructor & setups
    // ------------------

    public static FileLoggingSetup fileLoggingSetup(PrilatiaApplication application) {
        // Fixed to three kept log files of up to TWO_MB each, so the larger size constants are not
        // used by this path.
        return createFileLoggingSetup(application,3, TWO_MB);
    }

    private static FileLoggingSetup createFileLoggingSetup(PrilatiaApplication application,
                                                           @IntRange(from = 1, to = 10) int logsToKeep, @FileSize String fileSize) {
        return new FileLoggingSetup(application)
                .withFileExtension("txt")
                .withLogsToKeep(logsToKeep)
                .withFileName("net.prilatia.optixapp-logs")
                .withFolder(new File(application.getFilesDir(), "logs").getAbsolutePath())
                .withNumberedFileSizeLimit(fileSize);
    }

    private AppFileLoggingTree(PrilatiaApplication application) {
        super(true, fileLoggingSetup(application), null);
    }

    @Override
    protected void doLog(int priority, String tag, String message, Throwable t) {
        // The empty check runs first, so a null or empty tag is dropped before contains could be
        // called on it.
        if (!TextUtils.isEmpty(tag) && tag.contains("optix.beacons")) {
            super.doLog(priority, tag, message, t);
        }
    }
}
