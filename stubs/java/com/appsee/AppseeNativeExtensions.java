// Stand-in for the Appsee SDK's native extensions (native crash signal handlers): no native library is shipped here, so only the Java side runs.
package com.appsee;

final class AppseeNativeExtensions {
    private static String handlerClass;
    private static String handlerMethod;

    static void initialize() {
        try {
            new SignalHandlerSetup().execute();
        } catch (Exception e) {
            ErrorLogger.logErrorReport(e, null);
        }
    }

    // records the Java frame that native crash reports are to be tied to
    static void installSignalHandlers(String callerClass, String callerMethod) {
        handlerClass = callerClass;
        handlerMethod = callerMethod;
    }

    static void update() {
        CallerLocator.resolveCaller(true, 0, true);
        installSignalHandlers(CallerLocator.callerClass, CallerLocator.callerMethod);
    }

    private AppseeNativeExtensions() {
    }
}
