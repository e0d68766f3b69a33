/*
 * Small helpers that run work on a new background thread, on an activity's UI thread, or after a
 * delay. They use either a Handler on the calling thread's Looper or a sleeping background thread.
 */
package prilatia.net.optixapp.utilities;

import android.app.Activity;
import android.os.Handler;

public class ThreadingUtils {

    public static void runOnBackgroundThread(Runnable runnable) {
        // Each call starts a new, unpooled thread.
        new Thread(runnable).start();
    }

    public static void runOnUiThread(Activity context, Runnable runnable) {
        context.runOnUiThread(runnable);
    }

    public static void runWithDelay(int delay, Runnable runnable) {
        // new Handler() binds to the calling thread's Looper, so this must be called on a thread
        // that has one. The runnable then runs on that thread after delay milliseconds.
        Handler handler = new Handler();
        handler.postDelayed(runnable, delay);
    }

    public static void postDelayed(final Runnable runnable, final long delayMillis) {
        // The deadline is taken on the caller's thread, so time spent starting the new thread
        // counts toward the delay.
        final long requested = System.currentTimeMillis();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // keep sleeping until the full delay has passed, even if interrupted
                while (true) {
                    try {
                        // The remaining time is recomputed after each interrupt: with a 1000 ms
                        // delay interrupted at 300 ms, the loop sleeps about 700 ms more.
                        long leftToSleep = requested + delayMillis - System.currentTimeMillis();
                        if (leftToSleep > 0)
                            Thread.sleep(leftToSleep);
                        break;
                    } catch (InterruptedException ignored) {
                    }
                }
                // Runs on the background thread, not the UI thread.
                runnable.run();
            }
        }).start();

    }
}
