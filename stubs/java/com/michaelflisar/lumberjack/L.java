// Stand-in for Lumberjack's L (logging library, not served): holds the formatter that the file logging trees write their lines with.
package com.michaelflisar.lumberjack;

import com.michaelflisar.lumberjack.formatter.DefaultLogFormatter;

public final class L {

    private static volatile DefaultLogFormatter logFormatter = new DefaultLogFormatter(0, true, false);

    private L() {
    }

    public static void setLogFormatter(DefaultLogFormatter formatter) {
        logFormatter = formatter;
    }

    static DefaultLogFormatter getLogFormatter() {
        return logFormatter;
    }
}
