/*
 * Provides an SLF4J logger, built on MarkerIgnoringBase, that writes to Android's Log under one
 * fixed tag and can also append each entry to a LocalStorageHelper. Every public level method
 * passes its input to prepareMessageAndLog, which checks the enable flag and the level threshold,
 * fills in "{}" placeholders, dispatches to the matching Log call and then writes to local storage
 * when a helper is set and enabled. Each message is prefixed with the simple class name, method
 * and line number of the first stack frame that belongs to the class this logger was created for.
 * Adds a WTF level on top of SLF4J's levels, mapped to Log.ASSERT.
 */
package prilatia.net.optixapp.logging;

import android.util.Log;

import java.util.regex.Pattern;

import org.slf4j.helpers.FormattingTuple;
import org.slf4j.helpers.MarkerIgnoringBase;
import org.slf4j.helpers.MessageFormatter;

public class Logger extends MarkerIgnoringBase {
    /**
     * Every instance shares this tag, so the calling class can only be seen in the bracketed
     * prefix that formattedMessage adds.
     */
    private static final String LOG_TAG = "PRILATIA-APP";

    private static final String NO_MESSAGE = "";

    /**
     * Stays null until setLocalStorage is called; while it is null, entries go to Android's Log
     * only.
     */
    private LocalStorageHelper localStorage;

    /**
     * A master switch, checked before the level, so disable() silences every level, including WTF.
     */
    private boolean loggingEnabled = true;

    /**
     * The levels are ordered by their Android constants (VERBOSE 2 through ASSERT 7), and
     * isLevelEnabled compares those numbers.
     */
    private enum LogLevel {
        TRACE(Log.VERBOSE),
        DEBUG(Log.DEBUG),
        INFO(Log.INFO),
        WARN(Log.WARN),
        ERROR(Log.ERROR),
        WTF(Log.ASSERT);

        private final int androidLevel;

        LogLevel(int androidLevel) {
            this.androidLevel = androidLevel;
        }

        public int androidLogLevel() {
            return androidLevel;
        }
    }

    /**
     * Used when no stack frame matches; the class name is empty and has no dot, so the prefix
     * becomes "[::0] ".
     */
    private static final StackTraceElement NOT_FOUND = new StackTraceElement("", "", "", 0);

    private final Pattern classNamePattern;

    /**
     * The current log level for this logger.
     */
    private LogLevel currentLoggingLevel;

    /**
     * Creates a new Logger.
     *
     * @param className the name of the class from which this logger is created
     *
     * @param logLevel  the initial log level of this logger after creation
     */
    public Logger(String className, LogLevel logLevel) {
        // Sets the name field inherited from the SLF4J base class, which its getName returns.
        this.name = className;
        // Matches the class name on its own or followed by one or more '$' and any text, so for
        // "com.x.Foo" the frames "com.x.Foo" and "com.x.Foo$1" match but "com.x.FooBar" does not.
        this.classNamePattern = Pattern.compile(className + "(\\$+.*)?");
        currentLoggingLevel = logLevel;
    }

    public void setLocalStorage(LocalStorageHelper localStorage) {
        this.localStorage = localStorage;
    }

    /**
     * Creates a new Logger.
     *
     * @param className the name of the class from which this logger is created
     */
    public Logger(String className) {
        // TRACE is the lowest threshold, so a logger made this way passes every level until
        // setLogLevel raises it.
        this(className, LogLevel.TRACE);
    }

    /**
     * Sets the log level for the current logger
     *
     * @param logLevel new log level
     */
    public void setLogLevel(LogLevel logLevel) {
        currentLoggingLevel = logLevel;
    }

    public void enable() {
        this.loggingEnabled = true;
    }

    public void disable() {
        this.loggingEnabled = false;
    }

    /**
     * Internal helper method to check if the current level is enabled.
     *
     * @param logLevel the log level to be checked
     *
     * @return true, when the log level is enabled, false otherwise
     */
    private boolean isLevelEnabled(LogLevel logLevel) {
        // With the threshold at WARN (5), INFO (4) is rejected and ERROR (6) passes.
        return loggingEnabled && logLevel.androidLogLevel() >= currentLoggingLevel.androidLogLevel();
    }

    /*
     * The following methods are implemented for the Slf4J interface
     */

    @Override
    public boolean isTraceEnabled() {
        return isLevelEnabled(LogLevel.TRACE);
    }

    @Override
    public void trace(String message) {
        prepareMessageAndLog(LogLevel.TRACE, message);
    }

    @Override
    public void trace(String format, Object arg) {
        prepareMessageAndLog(LogLevel.TRACE, format, arg);
    }

    @Override
    public void trace(String format, Object arg1, Object arg2) {
        prepareMessageAndLog(LogLevel.TRACE, format, arg1, arg2);
    }

    @Override
    public void trace(String format, Object... arguments) {
        prepareMessageAndLog(LogLevel.TRACE, format, arguments);
    }

    @Override
    public void trace(String message, Throwable t) {
        prepareMessageAndLog(LogLevel.TRACE, message, t);
    }

    @Override
    public boolean isDebugEnabled() {
        return isLevelEnabled(LogLevel.DEBUG);
    }

    @Override
    public void debug(String message) {
        prepareMessageAndLog(LogLevel.DEBUG, message);
    }

    @Override
    public void debug(String format, Object arg) {
        prepareMessageAndLog(LogLevel.DEBUG, format, arg);
    }

    @Override
    public void debug(String format, Object arg1, Object arg2) {
        prepareMessageAndLog(LogLevel.DEBUG, format, arg1, arg2);
    }

    @Override
    public void debug(String format, Object... arguments) {
        prepareMessageAndLog(LogLevel.DEBUG, format, arguments);
    }

    @Override
    public void debug(String message, Throwable t) {
        prepareMessageAndLog(LogLevel.DEBUG, message, t);
    }

    @Override
    public boolean isInfoEnabled() {
        return isLevelEnabled(LogLevel.INFO);
    }

    @Override
    public void info(String message) {
        prepareMessageAndLog(LogLevel.INFO, message);
    }

    @Override
    public void info(String format, Object arg) {
        prepareMessageAndLog(LogLevel.INFO, format, arg);
    }

    @Override
    public void info(String format, Object arg1, Object arg2) {
        prepareMessageAndLog(LogLevel.INFO, format, arg1, arg2);
    }

    @Override
    public void info(String format, Object... arguments) {
        prepareMessageAndLog(LogLevel.INFO, format, arguments);
    }

    @Override
    public void info(String message, Throwable t) {
        prepareMessageAndLog(LogLevel.INFO, message, t);
    }

    @Override
    public boolean isWarnEnabled() {
        return isLevelEnabled(LogLevel.WARN);
    }

    @Override
    public void warn(String message) {
        prepareMessageAndLog(LogLevel.WARN, message);
    }

    @Override
    public void warn(String format, Object arg) {
        prepareMessageAndLog(LogLevel.WARN, format, arg);
    }

    @Override
    public void warn(String format, Object... arguments) {
        prepareMessageAndLog(LogLevel.WARN, format, arguments);
    }

    @Override
    public void warn(String format, Object arg1, Object arg2) {
        prepareMessageAndLog(LogLevel.WARN, format, arg1, arg2);
    }

    @Override
    public void warn(String message, Throwable t) {
        prepareMessageAndLog(LogLevel.WARN, message, t);
    }

    @Override
    public boolean isErrorEnabled() {
        return isLevelEnabled(LogLevel.ERROR);
    }

    @Override
    public void error(String message) {
        prepareMessageAndLog(LogLevel.ERROR, message);
    }

    @Override
    public void error(String format, Object arg) {
        prepareMessageAndLog(LogLevel.ERROR, format, arg);
    }

    @Override
    public void error(String format, Object arg1, Object arg2) {
        prepareMessageAndLog(LogLevel.ERROR, format, arg1, arg2);
    }

    @Override
    public void error(String format, Object... arguments) {
        prepareMessageAndLog(LogLevel.ERROR, format, arguments);
    }

    @Override
    public void error(String message, Throwable t) {
        prepareMessageAndLog(LogLevel.ERROR, message, t);
    }

    /*
     * Additional What-a-terrible-Failure logging
     */

    public boolean isWtfEnabled() {
        return isLevelEnabled(LogLevel.WTF);
    }

    public void wtf(String message) {
        prepareMessageAndLog(LogLevel.WTF, message);
    }

    public void wtf(String format, Object arg) {
        prepareMessageAndLog(LogLevel.WTF, format, arg);
    }

    public void wtf(String format, Object arg1, Object arg2) {
        prepareMessageAndLog(LogLevel.WTF, format, arg1, arg2);
    }

    public void wtf(String format, Object... arguments) {
        prepareMessageAndLog(LogLevel.WTF, format, arguments);
    }

    public void wtf(String message, Throwable t) {
        prepareMessageAndLog(LogLevel.WTF, message, t);
    }

    /**
     * Single-message calls arrive with an empty args array, while calls with a throwable pass it
     * as the one element of args. For debug("failed", ex), arrayFormat sees that no placeholder
     * uses ex, takes it as the tuple's throwable and returns "failed" as the message.
     */
    private void prepareMessageAndLog(LogLevel logLevel, String message, Object... args) {
        if (isLevelEnabled(logLevel)) {
            // prepare message and throwable
            FormattingTuple result;
            // A tuple built from the message alone has a null throwable, so the Log call below
            // uses the overload without one.
            if (args.length > 0) {
                result = MessageFormatter.arrayFormat(message, args);
            } else {
                result = new FormattingTuple(message);
            }

            String formattedMessage = result.getMessage();
            Throwable throwable = result.getThrowable();

            switch (logLevel) {
                case TRACE:
                    logAndroidVerbose(formattedMessage, throwable);
                    break;
                case DEBUG:
                    logAndroidDebug(formattedMessage, throwable);
                    break;
                case INFO:
                    logAndroidInfo(formattedMessage, throwable);
                    break;
                case WARN:
                    logAndroidWarning(formattedMessage, throwable);
                    break;
                case ERROR:
                    logAndroidError(formattedMessage, throwable);
                    break;
                case WTF:
                    logAndroidWtf(formattedMessage, throwable);
                    break;
            }

            // This runs after the Android log call and calls formattedMessage a second time, so
            // the stored line carries the same caller prefix, and the stack is walked again for
            // this write.
            if (localStorage != null && localStorage.isEnabled()) {
                localStorage.writeLog(formattedMessage(formattedMessage));
            }
        }
    }

    private void logAndroidVerbose(String message, Throwable throwable) {
        if (throwable == null) {
            Log.v(LOG_TAG, formattedMessage(message));
        } else {
            Log.v(LOG_TAG, formattedMessage(message), throwable);
        }
    }

    private void logAndroidDebug(String message, Throwable throwable) {
        if (throwable == null) {
            Log.d(LOG_TAG, formattedMessage(message));
        } else {
            Log.d(LOG_TAG, formattedMessage(message), throwable);
        }
    }

    private void logAndroidInfo(String message, Throwable throwable) {
        if (throwable == null) {
            Log.i(LOG_TAG, formattedMessage(message));
        } else {
            Log.i(LOG_TAG, formattedMessage(message), throwable);
        }
    }

    private void logAndroidWarning(String message, Throwable throwable) {
        if (throwable == null) {
            Log.w(LOG_TAG, formattedMessage(message));
        } else {
            Log.w(LOG_TAG, formattedMessage(message), throwable);
        }
    }

    private void logAndroidError(String message, Throwable throwable) {
        if (throwable == null) {
            Log.e(LOG_TAG, formattedMessage(message));
        } else {
            Log.e(LOG_TAG, formattedMessage(message), throwable);
        }
    }

    private void logAndroidWtf(String message, Throwable throwable) {
        if (throwable == null) {
            Log.wtf(LOG_TAG, formattedMessage(message));
        } else {
            Log.wtf(LOG_TAG, formattedMessage(message), throwable);
        }
    }

    /**
     * Prepares the given message for the additional info with class name and line.
     *
     * @param message message
     *
     * @return formatted message text
     */
    private String formattedMessage(String message) {
        // Produces text such as "[MainActivity:onCreate:42] started", with the class shown without
        // its package.
        StackTraceElement caller = determineCaller();
        return "[" + getClassNameOnly(caller.getClassName()) + ":" + caller.getMethodName() + ":" + caller.getLineNumber() + "] " + message;
    }

    /**
     * Gets a simple class name.
     *
     * @return the given class name without its package.
     */
    private static String getClassNameOnly(String className) {
        // A name without a dot is returned unchanged; "a.b.Foo$1" becomes "Foo$1".
        int lastDotPos = className.lastIndexOf('.');
        return lastDotPos != -1 ? className.substring(lastDotPos + 1) : className;
    }

    /**
     * Tries to determine the (direct) caller of this logger.
     *
     * @return The stack trace element of the caller. Cannot be {@code null}.
     */
    private StackTraceElement determineCaller() {
        // A new exception records the current call stack, starting with this method. The frames
        // are then scanned from the innermost outward for the first one whose class matches
        // classNamePattern.
        StackTraceElement[] stack = new IllegalStateException().getStackTrace();

        for (StackTraceElement element : stack) {
            String className = element.getClassName();
            if (classNamePattern.matcher(className).matches()) return element;
        }

        // Reached when the logger is called from code outside its named class and that class's
        // nested classes.
        return NOT_FOUND;
    }
}
