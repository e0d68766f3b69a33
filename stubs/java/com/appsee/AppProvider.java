// Stand-in for the Appsee SDK's AppProvider: finds the running Application, since the SDK is started without a Context.
package com.appsee;

import android.app.Application;
import android.app.Instrumentation;

final class AppProvider {
    private static Application application;

    static Application getApplication() {
        return application;
    }

    // looks the application up through the process's ActivityThread; false when there is none yet
    static boolean initApplication() {
        if (application == null) {
            try {
                application = (Application) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
            } catch (Exception e) {
                ErrorLogger.logErrorReport(e, null);
            }
        }
        return application != null;
    }

    // true when another tool has replaced the process's Instrumentation
    static boolean hasForeignInstrumentation() {
        try {
            Object thread = Class.forName("android.app.ActivityThread").getMethod("currentActivityThread").invoke(null);
            Object instrumentation = ReflectionHelper.getField(thread, "mInstrumentation");
            return instrumentation != null && instrumentation.getClass() != Instrumentation.class
                    && !(instrumentation instanceof ActivityInstrumentation);
        } catch (Exception e) {
            return false;
        }
    }

    private AppProvider() {
    }
}
