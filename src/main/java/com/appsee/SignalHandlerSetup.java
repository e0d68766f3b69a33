/*
 * Task that finds the caller's class and method, passes them to the native extension to install
 * signal handlers, and logs any Error.
 */
package com.appsee;

final class SignalHandlerSetup implements Task {
    @Override
    public void execute() throws Exception {
        try {
            CallerLocator.resolveCaller(true, 0, true);
            AppseeNativeExtensions.installSignalHandlers(CallerLocator.callerClass, CallerLocator.callerMethod);
        } catch (Error e) {
            ErrorLogger.logErrorReport(e, ErrorLogger.xorDecode(""));
        }
    }
}
