package prilatia.net.optixapp.activities.more;

import android.net.Uri;

/**
 * Screens that let the member attach a photo (from the camera or the gallery).
 */
public interface ProfilePhotoLifecycle {

    interface View {
        /**
         * The picture at uri was attached and can be shown.
         */
        void showAttachedPicture(Uri uri);

        /**
         * No picture could be taken or copied.
         */
        void showAttachedPictureFailed();
    }
}
