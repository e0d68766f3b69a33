package prilatia.net.optixapp.utilities.rx

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.FileOutputStream
import java.io.IOException
import prilatia.net.optixapp.utilities.PhotoUtil

/**
 * Copies the image at [uri] (e.g. a gallery pick), downsampled toward [width] x [height], into a
 * new file of the app's picture folder and emits that file's Uri on the main thread.
 */
class ImageCopier(private val context: Context,
                  private val uri: Uri,
                  private val width: Int,
                  private val height: Int) {

    fun copy(): Single<Uri> = Single.fromCallable<Uri> {
        val bitmap = PhotoUtil.decodeSampledBitmapFromUri(context, uri, width, height)
                ?: throw IOException("Cannot read image $uri")
        val file = PhotoUtil.createFileInExternalPictureFilesDir(context)
                ?: throw IOException("Cannot create the image file")
        FileOutputStream(file).use { out ->
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out)
        }
        Uri.fromFile(file)
    }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
}
