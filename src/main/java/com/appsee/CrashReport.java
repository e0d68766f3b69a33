/*
 * Builds a crash snapshot with an exception name, message, optional cause, fatal flag and the
 * stack of each live thread, then serializes it to JSON. Both constructors go through init. init
 * captures Thread.getAllStackTraces, adds the main looper thread if missing, and trims the current
 * thread's stack of the reporting code's own frames. toJson serializes each thread through
 * ThreadInfo.toJson and the cause through throwableToJson, which recurses over getCause.
 */
package com.appsee;

import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import ob.appsee.ObTester;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class CrashReport implements JsonConvertible {

    private String name;
    private String message;
    private Throwable cause;
    private List<ThreadInfo> threads;
    private boolean fatal;

    public boolean isFatal() {
        return fatal;
    }

    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();

        json.put(TimerStats.decodeString(""), this.name);
        json.put(CaptureFrame.decode(""), this.message);
        // With org.json, putting a null value removes the key, so a null message or cause leaves
        // that field out of the report.
        json.put(TimerStats.decodeString(""), this.cause == null ? null : throwableToJson(this.cause));
        json.put(CaptureFrame.decode(""), ObTester.test());
        json.put(TimerStats.decodeString(""), this.fatal);

        JSONArray threadArray = new JSONArray();
        // threads is set by init in both constructors, so the loop needs no null check.
        for (ThreadInfo t: this.threads) {
            threadArray.put(t.toJson());
        }
        json.put(CaptureFrame.decode(""), threadArray);

        return json;
    }

    /**
     * Class and method are always written. A native frame gets a marker, and other frames get the
     * file name when it is not blank.
     */
    private JSONObject frameToJson(StackTraceElement stackItem) throws JSONException {
        JSONObject json = new JSONObject();

        json.put(TimerStats.decodeString(""), stackItem.getClassName());
        json.put(CaptureFrame.decode(""), stackItem.getMethodName());

        if (stackItem.isNativeMethod()) {
            json.put(TimerStats.decodeString(""), true);
        } else if (!FileNameUtils.isBlank(stackItem.getFileName())) {
            json.put(CaptureFrame.decode(""), stackItem.getFileName());
            // A negative line number means the line is unknown, so it is left out.
            if(stackItem.getLineNumber() >= 0) json.put(TimerStats.decodeString(""), stackItem.getLineNumber());
        }
        return json;
    }

    /**
     * Each cause is nested as a child object inside the object for the throwable it wraps, so a
     * chain A caused by B caused by C yields three levels.
     */
    private JSONObject throwableToJson(Throwable exc) throws JSONException {
        JSONObject obj = new JSONObject();

        JSONArray stack = new JSONArray();
        for (StackTraceElement item : exc.getStackTrace()) {
            stack.put(frameToJson(item));
        }
        obj.put(TimerStats.decodeString(""), stack);
        obj.put(CaptureFrame.decode(""), exc.getMessage());
        obj.put(TimerStats.decodeString(""), exc.getClass().getName());

        Throwable cause = exc.getCause();
        if (cause != null) {
            obj.put(CaptureFrame.decode(""), throwableToJson(cause));
        }

        return obj;
    }

    /**
     * Walks from the outermost frame (last index) toward the top and stops at the first
     * CrashHandler or CallerLocator frame. Only the frames below it are kept, and reversing
     * restores top-first order. Example: [a, CrashHandler.x, b, c] yields [b, c]. If neither class
     * appears the whole stack is kept, and a null array is returned unchanged.
     */
    private StackTraceElement[] trimStack(StackTraceElement[] stackTrace) {
        if (stackTrace != null) {
            List<StackTraceElement> newStack = new ArrayList<StackTraceElement>();
            int i = stackTrace.length - 1;
            while (i >= 0 && !stackTrace[i].getClassName().equals(CrashHandler.class.getName()) && !stackTrace[i].getClassName().equals(CallerLocator.class.getName())) {
                newStack.add(stackTrace[i]);
                i--;
            }
            Collections.reverse(newStack);
            stackTrace = newStack.toArray(new StackTraceElement[newStack.size()]);
        }

        return stackTrace;
    }

    private void init(String name, String message, Throwable cause, boolean calledFromUncaughtExceptionHandler, boolean fatal) {
        this.name = name;
        this.message = message;
        this.cause = cause;
        this.threads = new ArrayList<ThreadInfo>();
        this.fatal = fatal;

        // Each thread's stack is captured once here, at construction time, and not refreshed
        // later.
        Map<Thread, StackTraceElement[]> allThreads = Thread.getAllStackTraces();

        try {
            Thread mainThread = Looper.getMainLooper().getThread();
            // Ensures the main looper thread's stack is in the report unless looking it up throws.
            if (!allThreads.containsKey(mainThread)) {
                allThreads.put(mainThread, mainThread.getStackTrace());
            }
        } catch (Throwable ex) {
            // A failure here is logged and the report continues with the threads already captured.
            ErrorLogger.logErrorReport(ex, CaptureFrame.decode(""));
        }

        for (Thread t : allThreads.keySet()) {

            // Only the thread running this constructor counts as crashed. Its stack is trimmed,
            // but it is flagged as crashed only for the Throwable constructor.
            boolean crashedThread = t.equals(Thread.currentThread());
            StackTraceElement[] stack = allThreads.get(t);
            if (crashedThread) {
                stack = trimStack(stack);
            }

            this.threads.add(new ThreadInfo(this, t.getId(), t.getName(), (crashedThread && calledFromUncaughtExceptionHandler), stack));
        }
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setCause(Throwable cause) {
        this.cause = cause;
    }

    public String getName() {
        return this.name;
    }

    public String getMessage() {
        return this.message;
    }

    public Throwable getCause() {
        return this.cause;
    }

    /**
     * Report for a numeric crash id: the name is a fixed prefix plus the id, with no message or
     * cause, and no thread flagged as crashed.
     */
    public CrashReport(int crashId, boolean fatal) {
        init(TimerStats.decodeString("") + crashId, null, null, false, fatal);
    }

    /**
     * Report for a thrown exception: the name is the exception's class name, the fatal flag comes
     * from the dispatcher's current mode, and the current thread is flagged as crashed.
     */
    public CrashReport(Throwable exc) {
        init(exc.getClass().getName(), exc.getMessage(), exc, true, EventDispatcher.isFatalMode());
    }
}
