/*
 * Launches the camera or a gallery picker for an Activity and turns the result into a File given
 * to resultCallback. The host must forward onActivityResult and call saveState and restoreState,
 * because a camera capture is found only through currentPhotoPath, which must survive Activity
 * recreation. Gallery picks are copied asynchronously through ImageCopier with 1280 by 960 passed
 * as its size, and progressCallback reports loading around that copy. release disposes the copy
 * held in disposable.
 */
package prilatia.net.optixapp.activities

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.provider.MediaStore

import io.reactivex.disposables.Disposable

import java.io.File

import prilatia.net.optixapp.R
import prilatia.net.optixapp.utilities.PhotoUtil
import prilatia.net.optixapp.utilities.rx.ImageCopier

import timber.log.Timber

class PhotoPickerActivityDelegate {
    /**
     * The host's own request codes must differ from 2 and 3, or their results would be taken as
     * camera or gallery results.
     */
    private val REQUEST_CODE_CAPTURE_IMAGE = 2
    private val REQUEST_CODE_PICK_GALLERY = 3
    private val RESIZE_WIDTH_IN_PX = 1280
    private val RESIZE_HEIGHT_IN_PX = 960
    private val photoCaptureInstanceStatePath = "photo_delegate_photo_path"
    private var currentPhotoPath: String? = null
    var disposable: Disposable? = null
    var progressCallback: ProgressCallback? = null
    var resultCallback: ResultCallback? = null

    interface ProgressCallback {
        fun onLoading(loading: Boolean)
    }

    interface ResultCallback {
        fun onSuccess(file: File)

        fun onError(t: Throwable)
    }

    /**
     * Returns true only for RESULT_OK with one of the two request codes; cancellations and other
     * codes return false so the host can handle them.
     */
    fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, result: Intent?): Boolean {
        var success = false
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_CODE_CAPTURE_IMAGE) {
                success = true
                if (resultCallback != null) {
                    // The camera writes into the file created in openCamera, so the result intent
                    // is not read; the saved path is used.
                    resultCallback!!.onSuccess(File(currentPhotoPath))
                }
            } else if (requestCode == REQUEST_CODE_PICK_GALLERY) {
                success = true
                // True is returned as soon as the copy starts; its outcome arrives later through
                // the callbacks.
                copyFromGallery(activity, result)
            }

        }
        return success
    }

    fun release() {
        if (disposable != null) {
            disposable!!.dispose()
        }
    }

    fun saveState(outState: Bundle?) {
        if (outState != null) {
            outState.putString(photoCaptureInstanceStatePath, currentPhotoPath)
        }
    }

    fun restoreState(savedState: Bundle?) {
        // The containsKey check keeps the current path when the bundle never stored one.
        if (savedState != null && savedState.containsKey(photoCaptureInstanceStatePath)) {
            currentPhotoPath = savedState.getString(photoCaptureInstanceStatePath)
        }
    }

    fun openCamera(activity: Activity): Boolean {
        var success = false
        val cameraIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        val imageFile = PhotoUtil.createFileInExternalPictureFilesDir(activity)
        // If no file could be created, the camera is not launched and false is returned.
        if (imageFile != null) {
            currentPhotoPath = imageFile.path
            val photoURI = PhotoUtil.contentUriFromFile(activity, imageFile)
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI)
            // Grants the camera app permission to write to the content URI passed as EXTRA_OUTPUT.
            cameraIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
            activity.startActivityForResult(cameraIntent, REQUEST_CODE_CAPTURE_IMAGE)
            success = true
        }
        return success
    }

    fun openGallery(activity: Activity): Boolean {
        val intent = Intent()
        intent.type = "image/*"
        intent.action = Intent.ACTION_GET_CONTENT

        activity.startActivityForResult(Intent.createChooser(intent, activity.getString(R.string.report_issue_select_file)), REQUEST_CODE_PICK_GALLERY)
        return true
    }

    private fun copyFromGallery(context: Context, data: Intent?) {
        if (data != null) {
            val selectedImageUri = data.data
            if (selectedImageUri != null) {
                // Only the latest copy is held here, and it is the one release disposes.
                disposable =
                        ImageCopier(context, selectedImageUri, RESIZE_WIDTH_IN_PX, RESIZE_HEIGHT_IN_PX)
                                .copy().subscribe({ uri ->
                            if (progressCallback != null) {
                                progressCallback!!.onLoading(false)
                            }
                            if (resultCallback != null) {
                                // The copier's output URI path is used directly as a file path.
                                resultCallback!!.onSuccess(File(uri.path))
                            }
                        }, { throwable ->
                            Timber.e(throwable)
                            if (progressCallback != null) {
                                progressCallback!!.onLoading(false)
                            }
                            if (resultCallback != null) {
                                resultCallback!!.onError(throwable)
                            }
                        })
                // Loading is reported on after the copy is subscribed; the success and error
                // branches both report it off.
                if (progressCallback != null) {
                    progressCallback!!.onLoading(true)
                }
            }
        }
    }
}
