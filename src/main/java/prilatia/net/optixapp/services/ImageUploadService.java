/*
 * Started service that uploads one image file, either as the signed-in user's profile picture or
 * as a team logo, and then removes the local file. Callers pass a URI and an optional organisation
 * id as intent extras. onStartCommand copies them into fields, decodes a downscaled bitmap and
 * hands it to the matching API service, with this service as the callback. Every path ends in
 * stopSelf: decode failures and exceptions stop at once, while uploads stop from their success or
 * failure callbacks. Those callbacks also delete the file and, on success, post an
 * ImageUploadedEvent on RxBus.
 */
package prilatia.net.optixapp.services;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.IBinder;
import android.support.annotation.Nullable;

import java.io.File;

import prilatia.net.optixapp.api.APIAuthService;
import prilatia.net.optixapp.api.APITeamService;
import prilatia.net.optixapp.utilities.Events;
import prilatia.net.optixapp.utilities.PhotoUtil;
import prilatia.net.optixapp.utilities.rx.RxBus;

import timber.log.Timber;

public class ImageUploadService extends Service implements APIAuthService.APIAuthService_SetProfilePic,
        APITeamService.APITeamService_setTeamLogo {

    /**
     * Passed as both the requested width and the requested height to the sampled decode.
     */
    public static final int UPLOAD_PICTURE_SIZE = 1280;

    /**
     * Kept between starts: a later intent without a uri extra reuses the previous value.
     */
    Uri uri = null;
    int orgId = -1;

    public static void upload(Context context, Uri uri) {
        if (!(context instanceof Activity)) {
            throw new IllegalStateException("You must not call this service on the background! Call it from activity or use Job scheduler.");
        }
        // Passing -1 as the organisation id routes the upload to the profile picture path.
        upload(context, uri, -1);
    }

    public static void upload(Context context, Uri uri, int orgId) {
        if (!(context instanceof Activity)) {
            throw new IllegalStateException("You must not call this service on the background! Call it from activity or use Job scheduler.");
        }

        Intent intent = new Intent(context, ImageUploadService.class);
        // A null uri adds no extra, so onStartCommand keeps the previous uri, or stops if none was
        // ever set.
        if (uri != null) {
            intent.putExtra("uri", uri.toString());
        }
        intent.putExtra("orgId", orgId);
        context.startService(intent);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        throw new IllegalStateException("No binding for this service");
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            if (intent.hasExtra("uri") && intent.getStringExtra("uri") != null) {
                uri = Uri.parse(intent.getStringExtra("uri"));
            }

            if (intent.hasExtra("orgId")) {
                orgId = intent.getIntExtra("orgId", -1);
            }
        }

        // An organisation id means the image is a team logo, otherwise a profile picture
        if (uri == null) {
            stopSelf();
        } else if (orgId > -1) {
            uploadLogoImage();
        } else {
            uploadProfileImage();
        }

        return super.onStartCommand(intent, flags, startId);
    }

    private void uploadProfileImage() {
        try {
            Bitmap image = createBitmap(uri);

            if (image != null) {
                APIAuthService service = new APIAuthService(this);
                // The upload completes asynchronously, so stopSelf is called from the callbacks
                // below rather than here.
                service.setProfilePic(image, this);
            } else {
                Timber.e("ImageUpload file could not be decoded");
                // An undecodable file is deleted as well, so it is not left behind.
                deleteImage(uri);
                stopSelf();
            }
        } catch (Exception ex) {
            Timber.e(ex, "ImageUpload profile picture upload could not be started");
            stopSelf();
        }
    }

    private void uploadLogoImage() {
        try {
            Bitmap image = createBitmap(uri);

            if (image != null) {
                APITeamService service = new APITeamService(this);
                service.setTeamLogo(orgId, image, this);
            } else {
                Timber.e("ImageUpload file could not be decoded");
                deleteImage(uri);
                stopSelf();
            }
        } catch (Exception ex) {
            Timber.e(ex, "ImageUpload team logo upload could not be started");
            stopSelf();
        }
    }

    private Bitmap createBitmap(Uri uri) {
        return PhotoUtil.decodeSampledBitmapFromUri(this, uri, UPLOAD_PICTURE_SIZE, UPLOAD_PICTURE_SIZE);
    }

    public static void deleteImage(Uri uri) {
        if (uri != null) {
            // The uri's path is treated as a filesystem path; if no file is there, only a log line
            // is written.
            File fdelete = new File(uri.getPath());
            if (fdelete.exists()) {
                if (fdelete.delete()) {
                    Timber.i("ImageUpload file deleted");
                } else {
                    Timber.i("ImageUpload file not deleted");
                }
            } else {
                Timber.i("ImageUpload file does not exist");
            }
        }
    }

    @Override
    public void apiAuthService_SetProfilePicSuccess() {
        Timber.i("ImageUpload file upload success");
        // The file is deleted whether the upload succeeds or fails, so after a failure the same
        // file is no longer there to send again.
        deleteImage(uri);
        // Listeners are notified only on success; the failure callbacks send no event.
        RxBus.instance().send(new Events.ImageUploadedEvent());

        stopSelf();
    }

    @Override
    public void apiAuthService_SetProfilePicFailed(int errorCode, String errorMessage, String errorDescription) {
        Timber.i("ImageUpload file upload failed: " + errorCode + ", " + errorMessage + errorDescription);
        deleteImage(uri);

        stopSelf();
    }

    @Override
    public void apiTeamService_setTeamLogoSuccess(String url) {
        Timber.i("ImageUpload file upload success");
        deleteImage(uri);
        RxBus.instance().send(new Events.ImageUploadedEvent());

        stopSelf();
    }

    @Override
    public void apiTeamService_setTeamLogoFailed(String messageCode, int errorCode, String errorMessage, String errorDescription) {
        Timber.i("ImageUpload file upload failed: " + errorCode + ", " + errorMessage + errorDescription);
        deleteImage(uri);

        stopSelf();
    }
}
