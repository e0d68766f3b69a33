// Stand-in for Lumberjack's DefaultLogFormatter (logging library, not served): turns a log call into one line of the log file.
package com.michaelflisar.lumberjack.formatter;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DefaultLogFormatter {

    private static final String PRIORITIES = "VDIWEA";

    private final int maxMessageLength;
    private final boolean withTimestamp;
    private final boolean withThreadName;

    /**
     * @param maxMessageLength longer messages are cut to this many characters; 0 keeps them whole
     */
    public DefaultLogFormatter(int maxMessageLength, boolean withTimestamp, boolean withThreadName) {
        this.maxMessageLength = maxMessageLength;
        this.withTimestamp = withTimestamp;
        this.withThreadName = withThreadName;
    }

    /** E.g. "2026-12-15 19:30:00.000 [main] I/optix.beacons: Region entered". */
    public String format(int priority, String tag, String message) {
        StringBuilder line = new StringBuilder();
        if (withTimestamp) {
            line.append(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date())).append(' ');
        }
        if (withThreadName) {
            line.append('[').append(Thread.currentThread().getName()).append("] ");
        }
        int index = priority - 2; // android.util.Log.VERBOSE is 2, ASSERT 7
        line.append(index >= 0 && index < PRIORITIES.length() ? PRIORITIES.charAt(index) : '?')
                .append('/').append(tag == null ? "" : tag).append(": ");
        if (message != null && maxMessageLength > 0 && message.length() > maxMessageLength) {
            line.append(message, 0, maxMessageLength);
        } else {
            line.append(message);
        }
        return line.toString();
    }
}
