package com.appsee;

class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static Object LOCK = new Object();
    private static boolean crashing = false;
    private Thread.UncaughtExceptionHandler previousHandler;

    public static void reportCrash(CrashReport report) {


        try {
            ErrorLogger.logErrorReport(report.getCause(), CaptureFrame.decode(""));

            //synchronize against crash logging to ensure atmost one thread in this block
            synchronized (LOCK) {
                if (crashing) {
                    AppseeLog.log(3, TouchTracker.xorDecode(""));

                    LOCK.wait(3000);

                    return;
                }

                crashing = true;
            }

            if (report.isFatal()) {
                //start new thread and report the crash
                CrashHandler.dispatchCrash(report);
            } else {

                //just post the report to the dispatch and continue
                EventDispatcher.post(new ReleaseTask(report));
            }
        } catch (Exception e) {
            ErrorLogger.logErrorReport(e, CaptureFrame.decode(""));

        } finally {
            synchronized (LOCK) {
                crashing = false;
                LOCK.notify();
            }
        }

    }

    /**
     * On the main thread, persists the crash from a new thread and blocks the current thread until it ends;
     * otherwise persists it directly.
     *
     * @param report
     * @throws Exception
     */
    static void dispatchCrash(CrashReport report) throws Exception {

        if (EventDispatcher.isMainThread()) {

            ResultRunnable runnable = new ResultRunnable(report);

            Thread reporterTread = new Thread(runnable, TouchTracker.xorDecode(""));

            reporterTread.start();

            //must wait
            reporterTread.join();
        } else {
            CrashHandler.persistCrash(report);
        }
    }

    CrashHandler(Thread.UncaughtExceptionHandler previousHandler) {
        this.previousHandler = previousHandler;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {

        CrashReport report = new CrashReport(ex);
        reportCrash(report);

        try {
            if (previousHandler != null)
                previousHandler.uncaughtException(thread, ex);//may terminate app process

        } catch (Exception e) {
            ErrorLogger.logErrorReport(e, CaptureFrame.decode(""));

        }

    }

    static void persistCrash(CrashReport report) {


        try {
            Session.getInstance().stop();
            SessionManager.getInstance().onStartResult(report);

        } catch (Exception e) {

            ErrorLogger.logErrorReport(e, TouchTracker.xorDecode(""));
        }


    }


    public static void install() {
        try {
            Thread.UncaughtExceptionHandler previousHandler = Thread.getDefaultUncaughtExceptionHandler();
            if (!(previousHandler instanceof CrashHandler)) Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(previousHandler));
        } catch (Exception e) {
            ErrorLogger.logErrorReport(e, TouchTracker.xorDecode(""));

        }

    }

    public static boolean isCrashing() {
        return crashing;
    }
}
