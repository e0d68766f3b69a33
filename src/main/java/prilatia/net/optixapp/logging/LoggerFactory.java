/*
 * Creates Loggers and keeps each one in a static list, so that a single LocalStorageHelper created
 * later by setupLocalStorage can be handed to all of them. Every getLogger call adds a new logger,
 * even when the class is the same.
 */
package prilatia.net.optixapp.logging;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class LoggerFactory {

    private static List<Logger> loggers = new ArrayList<>();
    private static LocalStorageHelper localStorage;

    public static Logger getLogger(Class clazz) {
        // A logger created before setupLocalStorage gets a null helper until setup assigns one.
        Logger logger = new Logger(clazz.getName());
        logger.setLocalStorage(localStorage);
        loggers.add(logger);
        return logger;
    }
    public static Logger getLogger(Object object) {
        return getLogger(object.getClass());
    }

    public static LocalStorageHelper setupLocalStorage(Context context) {
        localStorage = new LocalStorageHelper(context);

        // Runs before the helper is handed to the loggers, so each setup starts from an empty log
        // file.
        localStorage.deleteOldLogs();

        updateLoggers(localStorage);
        return localStorage;
    }

    private static void updateLoggers(LocalStorageHelper localStorage) {
        for (Logger logger : loggers) {
            logger.setLocalStorage(localStorage);
        }
    }

    public static String readSavedLogs() {
        // Returns null before setupLocalStorage has been called.
        return localStorage == null ? null : localStorage.readLogs();
    }
}
