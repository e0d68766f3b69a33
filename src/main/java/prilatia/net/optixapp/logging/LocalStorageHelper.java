/*
 * Appends timestamped lines to one file in the app's private storage and reads the whole file back
 * as a single string. Each write opens the file in append mode, writes the line and closes it
 * again, so no stream is held between calls. The enabled flag controls writeLog only; readLogs and
 * deleteOldLogs ignore it, and this class offers no way to turn it back on after disable. Any
 * IOException is printed and swallowed, so callers never see a failure.
 */
package prilatia.net.optixapp.logging;

import android.content.Context;
import android.support.annotation.Nullable;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class LocalStorageHelper {

    private Context context;
    private boolean enabled;
    private static final String PRILATIA_LOG_FILENAME = "prilatia_log.log";

    public LocalStorageHelper(Context context) {
        this.context = context;
        enabled = true;
    }

    public void writeLog(String log) {
        if (enabled) {
            try {
                // MODE_APPEND creates the file if it does not exist yet and otherwise adds to the
                // end of its current contents.
                FileOutputStream outputStream = context.openFileOutput(PRILATIA_LOG_FILENAME, Context.MODE_APPEND);
                OutputStreamWriter outputStreamWriter = new OutputStreamWriter(outputStream);

                // The four S letters pad the milliseconds to four digits, so 7 ms is written as
                // "0007".
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd--HH:mm:ss:SSSS", Locale.CANADA);
                String strDate = sdf.format(new Date());

                // Each stored line has the form "<timestamp>  -  <log>" followed by a newline.
                outputStreamWriter.append(strDate + "  -  ");
                outputStreamWriter.append(log + "\n");
                outputStreamWriter.flush();
                outputStreamWriter.close();
                outputStream.flush();
                outputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Nullable
    public String readLogs() {
        // Stays null when the file does not exist yet, because openFileInput then throws a
        // FileNotFoundException, which is caught below.
        String ret = null;

        try {
            InputStream inputStream = context.openFileInput(PRILATIA_LOG_FILENAME);

            if (inputStream != null) {
                InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                StringBuilder stringBuilder = new StringBuilder();
                String receiveString = "";

                // readLine strips line endings, so each entry gets its newline back here.
                while ((receiveString = bufferedReader.readLine()) != null) {
                    stringBuilder.append(receiveString).append("\n");
                }

                inputStreamReader.close();
                inputStream.close();
                ret = stringBuilder.toString();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return ret;
    }

    public void disable() {
        this.enabled = false;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public void deleteOldLogs() {
        try {
            // Returns false when no log file exists, for example on a first run.
            boolean success = context.deleteFile(PRILATIA_LOG_FILENAME);
            System.out.println(success ? "Deleted!" : "Could not delete");
        } catch (Exception ignored) {
        }
    }
}
