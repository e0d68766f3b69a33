package prilatia.net.optixapp.utilities;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v4.content.FileProvider;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import timber.log.Timber;

/**
 * Helpers for picked and captured photos: downsampled decoding, files in the app's external
 * picture folder and base64 encoding for uploads.
 */
public final class PhotoUtil {

    private static final String FILE_PROVIDER_AUTHORITY = "prilatia.net.optixapp.inventcoworking.fileprovider";

    private PhotoUtil() {
    }

    /**
     * Decodes the image at uri, downsampled by a power of two so that it is still at least
     * reqWidth x reqHeight. Returns null when the image can't be read.
     */
    @Nullable
    public static Bitmap decodeSampledBitmapFromUri(Context context, Uri uri, int reqWidth, int reqHeight) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            InputStream bounds = context.getContentResolver().openInputStream(uri);
            if (bounds == null) {
                return null;
            }
            BitmapFactory.decodeStream(bounds, null, options);
            bounds.close();

            options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
            options.inJustDecodeBounds = false;
            InputStream input = context.getContentResolver().openInputStream(uri);
            if (input == null) {
                return null;
            }
            Bitmap bitmap = BitmapFactory.decodeStream(input, null, options);
            input.close();
            return bitmap;
        } catch (IOException | SecurityException e) {
            Timber.e(e);
            return null;
        }
    }

    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int inSampleSize = 1;
        int halfHeight = options.outHeight / 2;
        int halfWidth = options.outWidth / 2;
        while ((halfHeight / inSampleSize) >= reqHeight && (halfWidth / inSampleSize) >= reqWidth) {
            inSampleSize *= 2;
        }
        return inSampleSize;
    }

    /**
     * The file "fileName.png" in the app's external picture folder (it may not exist yet), or null
     * when external storage is unavailable.
     */
    @Nullable
    public static File getPNGFileFromExternalDirectory(Context context, String fileName) {
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null || (!dir.exists() && !dir.mkdirs())) {
            return null;
        }
        return new File(dir, fileName + ".png");
    }

    /**
     * Creates a new empty, time-stamped JPEG file in the app's external picture folder, or returns
     * null when it can't.
     */
    @Nullable
    public static File createFileInExternalPictureFilesDir(Context context) {
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null || (!dir.exists() && !dir.mkdirs())) {
            return null;
        }
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        try {
            return File.createTempFile("JPEG_" + timeStamp + "_", ".jpg", dir);
        } catch (IOException e) {
            Timber.e(e);
            return null;
        }
    }

    /**
     * A content URI for the file that other apps (the camera) can be granted access to.
     */
    public static Uri contentUriFromFile(Context context, File file) {
        return FileProvider.getUriForFile(context, FILE_PROVIDER_AUTHORITY, file);
    }

    public static String bitmapToBase64(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, baos);
        return Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
    }
}
