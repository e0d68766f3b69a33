/*
 * Uploads queued session files to a server in segments, one file at a time, through one shared
 * instance. start claims the running flag, refreshFileQueue rebuilds pendingFiles from disk
 * (dropping active-session files, handling duplicates and sorting), and drainQueue then pops files
 * from the front, checks each one and passes it to processFile. processFile may compress the file
 * and retries uploadFile. cancel empties the queue and aborts the transport. syncSettings uses the
 * same transport, under its monitor, to send device info and apply the returned configuration;
 * pendingFiles and uploader both serve as locks shared across threads.
 */
package com.appsee;

import android.os.Build;
import android.os.SystemClock;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

class FileUploader
{
    /**
     * Created lazily by getInstance under the class lock.
     */
    private static FileUploader instance;
    /**
     * Read and written only through the synchronized isRunning and setRunning; start sets it and
     * the end of drainQueue clears it.
     */
    private boolean running = false;
    /**
     * Doubles as the lock for its own contents: refreshFileQueue replaces them, drainQueue pops
     * index 0, and cancel clears them.
     */
    private List<File> pendingFiles = null;
    /**
     * Set by cancel and reset by start; only processFile's retry loop reads it, so a cancel stops
     * further retries but not a chunk already in flight.
     */
    private boolean cancelled = false;
    /**
     * Chosen in the constructor by SDK level; every network call is made while holding its
     * monitor.
     */
    private SessionUploader uploader;

    /**
     * Does nothing unless the duplicate cleanup mode is above zero; missing files are skipped in
     * both passes.
     */
    private void removeDuplicateFiles(List<File> files)
    {
        if (SettingsManager.getInstance().getDuplicateCleanupMode() > 0)
        {
            List<String> uncompressedFiles = new ArrayList<String>();

            // First pass collects the session names of existing files with the matching extension,
            // including null names.
            for (File f : files)
            {
                if (!f.exists())
                    continue;

                if (FileNameUtils.hasExtension(f.getName(), ""))
                    uncompressedFiles.add(getSessionName(f.getName()));
            }

            // Walks backwards so that removing or replacing index i leaves the entries not yet
            // visited at their positions.
            for (int i = files.size() - 1; i >= 0; i--)
            {
                File f = files.get(i);

                if (!f.exists())
                    continue;

                if (FileNameUtils.hasExtension(f.getName(), ""))
                {
                    String sessionName = getSessionName(f.getName());

                    // A match deletes the file from disk as well as dropping it from the queue.
                    if (sessionName != null && uncompressedFiles.contains(sessionName)) // session already queued
                    {
                        files.remove(i);
                        FileUtils.deleteFile(f);
                    }
                    else
                    {
                        if (sessionName != null)
                        {
                            File newFile = FileUtils.getFile(String.format(ErrorLogger.xorDecode(""), sessionName, ""));

                            // The renamed File is put back in the same slot so that later steps
                            // use the new path.
                            f.renameTo(newFile);
                            files.remove(i);
                            files.add(i, newFile);

                            if (SettingsManager.getInstance().isCleanStart())
                            {
                                FileUtils.deleteFile(FileUtils.getFile(String.format(TapDetector.unscramble(""), sessionName, "")));
                                FileUtils.deleteFile(FileUtils.getFile(String.format(ErrorLogger.xorDecode(""), sessionName, "")));
                            }

                            AppseeLog.logFormatted(2, TapDetector.unscramble(""), sessionName);
                        }
                    }
                }
            }
        }
    }

    /**
     * Reads the file into the shared segment buffer from offset 0 and sends each segment with its
     * offset and the total size, advancing by the bytes read until readSegment returns zero or
     * less. For example, if 100 bytes are read at a time from a 250-byte file, chunks go at
     * offsets 0, 100 and 200 and the offset ends at 250. An early exit returns FAILED, or
     * INCOMPLETE if a chunk failed after an earlier response was flagged; finishing the loop
     * returns UPLOADED with the last response.
     */
    private UploadResult uploadFile(File file, String sessionName) throws IOException
    {
        long fileSize = file.length();
        long currentOffset = 0;
        int segmentSize;
        JSONObject json = null;
        // Combined with OR across chunks, so one flagged response is enough to turn a later
        // failure into INCOMPLETE.
        boolean succeeded = false;
        UploadResult result = new UploadResult(UploadStatus.FAILED, null);

        // For an empty file the first read returns nothing, the loop is skipped and UPLOADED is
        // returned with a null response.
        segmentSize = FileUtils.readSegment(file, currentOffset, FileUtils.getSegmentBuffer());

        while (segmentSize > 0)
        {
            // Checked before every chunk, so a network change partway through a file stops it
            // there.
            if (isMarkedFile(file.getName()) && SettingsManager.getInstance().isWifiOnly() && DeviceInfo.getNetworkType() != RecordMode.FULL)
            {
                AppseeLog.log(2, TapDetector.unscramble(""));
                return result;
            }

            // Uses the length taken before the loop, so bytes read at or past that offset (for a
            // file that grew) end the upload as FAILED.
            if (currentOffset >= fileSize)
            {
                AppseeLog.log(1, ErrorLogger.xorDecode(""));
                return result;
            }

            AppseeLog.logFormatted(1, TapDetector.unscramble(""), file.getName(), currentOffset, fileSize, SettingsManager.getInstance().getUploadSegmentSize());
            // Holding the transport's monitor keeps chunk requests from interleaving with
            // syncSettings or another upload on the same transport.
            synchronized (uploader)
            {
                try
                {
                    json = uploader.uploadChunk(FileUtils.getSegmentBuffer(), segmentSize, sessionName, file.getName(), currentOffset, fileSize);
                    if (json != null)
                        succeeded |= json.optBoolean(ErrorLogger.xorDecode(""), false);
                }
                catch (Exception e)
                {
                    ErrorLogger.logError(e, TapDetector.unscramble(""), false);

                    if (succeeded)
                        result.setStatus(UploadStatus.INCOMPLETE);

                    // The failure event is only reported for archive files and only when crash
                    // reporting is on.
                    if (SettingsManager.getInstance().getCrashReporting() && isArchive(file))
                    {
                        HashMap<String, Object> data = new HashMap<String, Object>();
                        data.put(ErrorLogger.xorDecode(""), sessionName);
                        data.put(TapDetector.unscramble(""), e.getMessage());
                        data.put(ErrorLogger.xorDecode(""), fileSize);
                        data.put(TapDetector.unscramble(""), currentOffset);
                        data.put(ErrorLogger.xorDecode(""), SettingsManager.getInstance().getUploadSegmentSize());
                        // Device uptime in whole seconds.
                        data.put(TapDetector.unscramble(""), SystemClock.uptimeMillis() / 1000);

                        try
                        {
                            EventRecorder.reportEvent(data);
                            AppseeLog.log(1, ErrorLogger.xorDecode(""));
                        }

                        catch (JSONException e1)
                        {
                            ErrorLogger.logErrorReport(e1, TapDetector.unscramble(""));
                        }
                    }

                    // Stops at the first failed chunk; further attempts are made by processFile,
                    // which restarts from offset 0.
                    return result;
                }
            }
            currentOffset += segmentSize;
            segmentSize = FileUtils.readSegment(file, currentOffset, FileUtils.getSegmentBuffer());
        }

        // json holds the response to the last chunk sent.
        result = new UploadResult(UploadStatus.UPLOADED, json);
        return result;
    }

    /**
     * Parses the whole file as one JSON object; text that fails to parse, or an object with no
     * keys, counts as invalid.
     */
    private boolean isValidJson(File file)
    {
        boolean valid = true;

        try
        {
            String contents = FileUtils.readText(file);
            JSONObject json = new JSONObject(contents);

            // The empty-object case is sent through the same catch block as a parse error so that
            // both are logged the same way.
            if (json != null && json.length() == 0)
                throw new JSONException(ErrorLogger.xorDecode(""));
        }

        catch (JSONException e)
        {
            ErrorLogger.logFormattedError(e, TapDetector.unscramble(""), file.getAbsoluteFile().toString(), SettingsManager.getInstance().getUserKey());
            valid = false;
        }

        return valid;
    }

    /**
     * Builds and sorts the new list outside the lock and only swaps contents under it, so
     * drainQueue sees either the old queue or the new one.
     */
    void refreshFileQueue()
    {
        List<File> files = FileUtils.getPendingFiles();

        removeCurrentSessionFiles(files);
        removeDuplicateFiles(files);

        // The comparator is given this instance.
        Collections.sort(files, new FileNameComparator(this));

        // Capacity assumes about 50 characters per file name.
        StringBuilder logBuilder = new StringBuilder(files.size() * 50);

        for (File f : files)
        {
            logBuilder.append(f.getName());
            logBuilder.append(ErrorLogger.xorDecode(""));
        }

        AppseeLog.logFormatted(1, TapDetector.unscramble(""), logBuilder.toString());

        synchronized (pendingFiles)
        {
            pendingFiles.clear();
            pendingFiles.addAll(files);
        }
    }

    /**
     * Only while a session is active, drops files whose session name equals the user key, compared
     * case-insensitively.
     */
    private void removeCurrentSessionFiles(List<File> files)
    {
        if (CurrentSession.getInstance().isActive())
        {
            for (int i = files.size() - 1; i >= 0; i--)
            {
                File f = files.get(i);
                String type = FileNameUtils.getExtension(f.getName());

                // Missing files and files of an unrecognised type are kept in the list; this step
                // does not check them.
                if (!f.exists() || (!isValidType(type) && !type.equals("") && !type.equals("")))
                    continue;

                String sessionName = getSessionName(f.getName());

                if (sessionName != null && sessionName.equalsIgnoreCase(SettingsManager.getInstance().getUserKey()))
                    files.remove(i);
            }
        }
    }

    /**
     * When both names have the matching extension, orders them by size or by modification time as
     * set in the settings; otherwise oldest modification first. The ascending setting compares rhs
     * to lhs: for sizes 10 and 20, Long.compare(20, 10) is 1, so the 10-byte file sorts after the
     * 20-byte one.
     */
    int compareFiles(File lhs, File rhs)
    {
        // Every branch below overwrites this initial value.
        int compare = -1;

        if (FileNameUtils.hasExtension(lhs.getName(), "") && FileNameUtils.hasExtension(rhs.getName(), ""))
        {
            if (SettingsManager.getInstance().isSortBySize())
            {
                if (SettingsManager.getInstance().isSortAscending())
                    compare = Long.compare(rhs.length(), lhs.length());
                else
                    compare = Long.compare(lhs.length(), rhs.length());
            }

            else
            {
                if (SettingsManager.getInstance().isSortAscending())
                    compare = Long.compare(rhs.lastModified(), lhs.lastModified());
                else
                    compare = Long.compare(lhs.lastModified(), rhs.lastModified());
            }
        }

        else
        {
            compare = Long.compare(lhs.lastModified(), rhs.lastModified());
        }

        return compare;
    }

    /**
     * Does nothing if no run is active; the running flag itself is cleared by drainQueue when it
     * exits.
     */
    public void cancel()
    {
        AppseeLog.log(1, ErrorLogger.xorDecode(""));

        if (!isRunning())
        {
            AppseeLog.log(1, TapDetector.unscramble(""));
            return;
        }

        // After this, drainQueue's next pop finds the list empty and the loop ends.
        synchronized (pendingFiles) // so that queue won't be iterated further
        {
            pendingFiles.clear();
        }

        cancelled = true;
        // Sets the flag before aborting, so a retry loop that wakes after the abort sees it and
        // stops.
        uploader.abort();
    }

    /**
     * Files that ColorBarsEncoder treats as prefixed are never marked; for others the extension is
     * read after a substring is removed from the name.
     */
    private boolean isMarkedFile(String fileName)
    {
        boolean result = false;
        String cleanFileName = fileName.replace(ErrorLogger.xorDecode(""), "");

        if (!ColorBarsEncoder.isPrefixed(fileName))
        {
            String extension = FileNameUtils.getExtension(cleanFileName);
            result = extension.equals("") || extension.equals("");
        }

        return result;
    }

    /**
     * Compresses log-type files when compression is enabled, then makes one attempt plus retries
     * while the result is FAILED. Since retries starts at 1 and must stay within the upload limit,
     * a limit of 3 allows 4 attempts in all and a limit of 0 allows only the first.
     */
    private UploadResult processFile(File file, String sessionName) throws IOException
    {
        AppseeLog.logFormatted(2, ErrorLogger.xorDecode(""), file.getName());
        File compressed = file;

        if (SettingsManager.getInstance().isCompression() && isLogType(FileNameUtils.getExtension(file.getName())))
        {
            AppseeLog.log(1, TapDetector.unscramble(""));
            compressed = FileUtils.compress(file);

            // A zip of 8 bytes or less is deleted and the original is uploaded instead; if that
            // delete throws, the original is still used.
            if (compressed != null && compressed.exists() && compressed.getName().endsWith("zip") && compressed.length() <= 8)
            {
                try
                {
                    FileUtils.deleteFile(compressed);
                    compressed = file;
                }

                catch (Exception e)
                {
                    compressed = file;
                }
            }
        }

        UploadResult result = uploadFile(compressed, sessionName);
        int retries = 1;

        while (result.getStatus() == UploadStatus.FAILED && retries <= SettingsManager.getInstance().getUploadLimit() && !cancelled)
        {
            retries++; // start with 1
            AppseeLog.log(1, ErrorLogger.xorDecode(""));

            if (SettingsManager.getInstance().getRetryDelaySeconds() > 0)
            {
                AppseeLog.logFormatted(1, TapDetector.unscramble(""), SettingsManager.getInstance().getRetryDelaySeconds());

                try
                {
                    // An interruption is logged and the retry goes ahead at once.
                    Thread.sleep(SettingsManager.getInstance().getRetryDelaySeconds() * 1000);
                }

                catch (InterruptedException e)
                {
                    ErrorLogger.logErrorReport(e, ErrorLogger.xorDecode(""));
                }
            }

            result = uploadFile(compressed, sessionName);
        }

        // The original is deleted only after a full or partial upload; after a failure it stays on
        // disk for a later run.
        if (result.getStatus() == UploadStatus.INCOMPLETE || result.getStatus() == UploadStatus.UPLOADED)
            FileUtils.deleteFile(file);

        // A separate compressed copy is deleted whatever the result.
        if (!file.getName().equals(compressed.getName()))
            FileUtils.deleteFile(compressed);

        return result;
    }

    /**
     * Maps an extension to a type code from 1 to 7, or 0 when unknown; isValidType treats any code
     * above zero as uploadable. The log extension gives 1 when event logging is on and 3 when it
     * is off.
     */
    int getFileType(String extension)
    {
        int type = 1;

        if (extension.equals("") || extension.equals(""))
            type = 2;

        else if (extension.equals("log"))
            type = SettingsManager.getInstance().isEventLogging() ? 1 : 3;

        else if (extension.equals(""))
            type = 4;
        else if (extension.equals(""))
            type = 5;
        else if (extension.equals("png"))
            type = 6;
        else if (extension.equals("ico"))
            type = 7;

        else
        {
            // Two unknown extensions are still typed 0 but are not logged.
            if (!extension.equals("") && !extension.equals(""))
                AppseeLog.logFormatted(1, ErrorLogger.xorDecode(""), extension);

            type = 0;
        }

        return type;
    }

    /**
     * Refuses a file with no session name, and, during an automatic upload, a marked file while
     * the upload-on-wifi setting is off.
     */
    private boolean canProcess(File file, String sessionName, boolean autoUpload)
    {
        boolean process = false;

        if (sessionName == null)
            AppseeLog.log(1, TapDetector.unscramble(""));
        else if (autoUpload && isMarkedFile(file.getName()) && !SettingsManager.getInstance().isUploadOnWifi())
            AppseeLog.log(2, ErrorLogger.xorDecode(""));
        else
            process = true;

        return process;
    }

    /**
     * Refuses while an upload run is active. A fresh UUID is sent with the device info under the
     * transport lock, and the returned configuration is applied before SessionManager is told the
     * settings are ready.
     */
    public void syncSettings() throws JSONException
    {
        JSONObject json = null;

        if (isRunning())
        {
            ErrorLogger.logWarning(TapDetector.unscramble(""));
            return;
        }

        String uuid = SettingsManager.getInstance().generateUuid();

        try
        {
            synchronized (uploader)
            {
                json = uploader.sendDeviceInfo(uuid);
                EventRecorder.onSettingsReceived();
                EventRecorder.flush();
                // A null response makes json.toString() throw, which takes the failure path below.
                AppseeLog.logFormatted(1, ErrorLogger.xorDecode(""), json.toString());
                SettingsManager.getInstance().updateConfig(json);
            }

            SessionManager.getInstance().onSettingsReady();
        }

        catch (Exception e)
        {
            String uploadError = TapDetector.unscramble("");
            ErrorLogger.logError(e, uploadError + e.getMessage(), false);

            // Any exception in the exchange, including from updateConfig, reports the settings as
            // unavailable to both managers.
            SessionManager.getInstance().onSettingsUnavailable();
            EventRecorder.onSettingsError();
            return;
        }
    }

    /**
     * Starts from the base name, or the user key for log files; a prefixed name and then a png
     * name override it in turn, so the last matching rule wins.
     */
    private String getSessionName(String fileName)
    {
        String result = null;
        String extension = FileNameUtils.getBaseName(fileName);

        if (FileNameUtils.hasExtension(fileName, "log"))
            result = SettingsManager.getInstance().getUserKey();
        else
            result = extension;

        if (ColorBarsEncoder.isPrefixed(fileName))
            result = fileName.replace("", "").replace(String.format(ErrorLogger.xorDecode(""), ""), "");

        if (FileNameUtils.hasExtension(fileName, "png"))
            result = fileName.split(TapDetector.unscramble(""))[0];

        return result;
    }

    /**
     * Runs only when there is a response whose flag is false; a null response deletes nothing.
     * Each of the two related files is deleted only if findFile locates it.
     */
    private void cleanupSession(JSONObject json, String sessionName)
    {
        if (json != null && !json.optBoolean(ErrorLogger.xorDecode(""), false))
        {
            AppseeLog.logFormatted(1, TapDetector.unscramble(""), sessionName);

            File sessionFile = FileUtils.findFile(String.format(ErrorLogger.xorDecode(""), sessionName, ""));
            if (sessionFile != null)
                FileUtils.deleteFile(sessionFile);

            File encodedFile = FileUtils.findFile(String.format(TapDetector.unscramble(""), sessionName, ""));
            if (encodedFile != null)
                FileUtils.deleteFile(encodedFile);
        }
    }

    /**
     * Pops the head of the queue under the lock but checks and uploads it outside the lock, so
     * cancel and refreshFileQueue are not held up by network work. An exception from one file is
     * logged and the loop moves on to the next.
     */
    private void drainQueue(boolean autoUpload)
    {
        while (true) // while pending files available
        {
            File file;

            synchronized (pendingFiles)
            {
                if (pendingFiles.isEmpty())
                    break;

                file = pendingFiles.get(0);
                pendingFiles.remove(0);
            }

            if (!file.exists())
            {
                AppseeLog.logFormatted(1, TapDetector.unscramble(""), file.getName());
                continue;
            }

            // Files of unknown type are deleted, not just skipped.
            if (!isValidType(FileNameUtils.getExtension(file.getName())))
            {
                AppseeLog.logFormatted(1, ErrorLogger.xorDecode(""), file.getName());
                FileUtils.deleteFile(file);
                continue;
            }

            // JSON validation applies only to files with this extension and only when it is
            // enabled.
            if (FileNameUtils.hasExtension(file.getName(), "") && SettingsManager.getInstance().isJsonValidationEnabled() && !isValidJson(file))
            {
                AppseeLog.logFormatted(1, TapDetector.unscramble(""), file.getName());
                FileUtils.deleteFile(file);
                continue;
            }

            try
            {
                String sessionName = getSessionName(file.getName());

                if (!canProcess(file, sessionName, autoUpload))
                    continue;

                UploadResult result = processFile(file, sessionName);

                // Non-archive files skip session cleanup whatever their result.
                if (!isArchive(file))
                    continue;

                // When pending upload is on, a failed archive ends the whole run; in every other
                // case the session's leftover files are cleaned up.
                if (!SettingsManager.getInstance().isPendingUpload() || result.getStatus() != UploadStatus.FAILED)
                    cleanupSession(result.getResponse(), FileNameUtils.getBaseName(file.getName()));
                else
                {
                    AppseeLog.log(2, ErrorLogger.xorDecode(""));
                    // Files still queued stay in pendingFiles until the next refreshFileQueue
                    // replaces them.
                    break;
                }

            }

            catch (Exception e)
            {
                ErrorLogger.logFormattedError(e, TapDetector.unscramble(""), file.getName());
            }
        }

        // Reached both when the queue empties and after the break, so the flag is cleared on every
        // exit that does not throw.
        setRunning(false);
        AppseeLog.log(2, ErrorLogger.xorDecode(""));
    }

    /**
     * Runs on the caller's thread; setRunning(true) returns false when a run is already active, so
     * only one caller drains the queue at a time.
     */
    public void start(boolean autoUpload)
    {
        if (!setRunning(true))
        {
            AppseeLog.log(1, TapDetector.unscramble(""));
            return;
        }

        // Reset before the queue is rebuilt so that an earlier cancel does not suppress retries in
        // this run.
        cancelled = false;
        refreshFileQueue();
        drainQueue(autoUpload);
    }

    private synchronized boolean isRunning()
    {
        return running;
    }

    private boolean isArchive(File file)
    {
        return FileNameUtils.hasExtension(file.getName(), "") || file.getName().toLowerCase().endsWith(String.format(TapDetector.unscramble(""), "", "zip"));
    }

    public static synchronized FileUploader getInstance()
    {
        if (instance == null)
            instance = new FileUploader();

        return instance;
    }

    private FileUploader()
    {
        pendingFiles = new ArrayList<File>();
        // HttpTransport is used on API 23 (Android M) and above, SessionUploader below it.
        uploader = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? new HttpTransport() : new SessionUploader();
    }

    private boolean isValidType(String extension)
    {
        return getFileType(extension) > 0;
    }

    /**
     * Returns true only when the value actually changes, so start can use it as a test-and-set
     * under this object's monitor.
     */
    private synchronized boolean setRunning(boolean value)
    {
        boolean changed;

        if (running != value)
        {
            changed = true;
            running = value;
        }

        else
        {
            changed = false;
        }

        return changed;
    }

    private boolean isLogType(String extension)
    {
        return extension.equals("log") || extension.equals("");
    }

    // walks backwards from the last character, XOR-ing alternately with 0x47 and 0x1d
    public static String decode(String encoded)
    {
        int length = encoded.length();
        char[] chars = new char[length];
        // For a 3-character input, index 2 is XORed with 0x47, index 1 with 0x1d and index 0 with
        // 0x47; the last character always gets 0x47.
        int i = length - 1;

        while (i >= 0)
        {
            chars[i] = (char) (encoded.charAt(i) ^ 0x47);
            int next = i - 1;

            // Ends the loop on odd lengths, where index 0 was the final character handled.
            if (next < 0)
                break;

            chars[next] = (char) (encoded.charAt(next) ^ 0x1d);
            i = next - 1;
        }

        return new String(chars);
    }
}
