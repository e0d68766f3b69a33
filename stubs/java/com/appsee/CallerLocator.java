// Stand-in for the Appsee SDK's CallerLocator: finds the class and method that called into the SDK.
package com.appsee;

final class CallerLocator {
    static String callerClass;
    static String callerMethod;

    // walks the stack from the caller of this method, skipping the SDK's own frames when outsideSdk is set, then skip more
    static void resolveCaller(boolean outsideSdk, int skip, boolean withMethod) {
        callerClass = null;
        callerMethod = null;
        StackTraceElement[] stack = Thread.currentThread().getStackTrace();
        for (int i = 2; i < stack.length; i++) {
            if (outsideSdk && stack[i].getClassName().startsWith(CallerLocator.class.getPackage().getName() + ".")) continue;
            if (skip-- > 0) continue;
            callerClass = stack[i].getClassName();
            callerMethod = withMethod ? stack[i].getMethodName() : null;
            return;
        }
    }

    private CallerLocator() {
    }
}
