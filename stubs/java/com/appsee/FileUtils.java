// Stand-in for the Appsee SDK's FileUtils: the SDK's folder of session files waiting for upload.
package com.appsee;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

final class FileUtils {
    private static byte[] segmentBuffer;

    static File getDirectory() {
        File dir = new File(AppProvider.getApplication().getFilesDir(), "sessions");
        dir.mkdirs();
        return dir;
    }

    static File getFile(String name) {
        return new File(getDirectory(), name);
    }

    static File findFile(String name) {
        File file = getFile(name);
        return file.exists() ? file : null;
    }

    static void deleteFile(File file) {
        if (file != null && file.exists() && !file.delete()) AppseeLog.logForced(2, file.getPath());
    }

    static List<File> getPendingFiles() {
        File[] files = getDirectory().listFiles();
        return files == null ? new ArrayList<File>() : new ArrayList<File>(Arrays.asList(files));
    }

    // removes empty files left behind by a process that died while writing
    static void cleanupPending() {
        for (File file : getPendingFiles()) {
            if (file.length() == 0) deleteFile(file);
        }
    }

    // trims the folder, oldest files first, to the cache size the settings allow
    static void cleanupFiles() {
        List<File> files = getPendingFiles();
        Collections.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(a.lastModified(), b.lastModified());
            }
        });
        long total = 0;
        for (File file : files) total += file.length();
        for (File file : files) {
            if (total <= SettingsManager.getInstance().getMaxCacheBytes()) break;
            total -= file.length();
            deleteFile(file);
        }
    }

    static boolean isOverLimit(int maxBytes) {
        long total = 0;
        for (File file : getPendingFiles()) total += file.length();
        return total > maxBytes;
    }

    static void writeFile(String name, byte[] data) throws IOException {
        try (FileOutputStream out = new FileOutputStream(getFile(name))) {
            out.write(data);
        }
    }

    // the file's text, or "" when it cannot be read
    static String readText(File file) {
        ByteArrayOutputStream text = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        try (FileInputStream in = new FileInputStream(file)) {
            for (int n; (n = in.read(buffer)) > 0; ) text.write(buffer, 0, n);
            return text.toString("UTF-8");
        } catch (IOException e) {
            return "";
        }
    }

    static synchronized byte[] getSegmentBuffer() {
        int size = SettingsManager.getInstance().getUploadSegmentSize();
        if (segmentBuffer == null || segmentBuffer.length != size) segmentBuffer = new byte[size];
        return segmentBuffer;
    }

    // reads the part of the file from offset into the buffer; 0 at its end
    static int readSegment(File file, long offset, byte[] buffer) throws IOException {
        try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
            if (offset >= in.length()) return 0;
            in.seek(offset);
            return Math.max(0, in.read(buffer));
        }
    }

    static File compress(File file) throws IOException {
        File zip = new File(file.getPath() + ".zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip)); FileInputStream in = new FileInputStream(file)) {
            out.putNextEntry(new ZipEntry(file.getName()));
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
            out.closeEntry();
        }
        return zip;
    }

    static void saveDrawable(String name, Drawable drawable) throws IOException {
        Bitmap bitmap = ViewUtils.toBitmap(drawable);
        if (bitmap == null) return;
        try (FileOutputStream out = new FileOutputStream(getFile(name))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private FileUtils() {
    }
}
