/*
 * Binds a caller-supplied list to rows that show a title and an avatar, with subclasses deciding
 * the title and image URL for each item. getView reuses or inflates the row, finds the two
 * required views and sets the title. It then either loads the image from the URL, when that URL
 * passes isHttpUrl, or draws a generated bitmap from the title's first character.
 */
package prilatia.net.optixapp.adapters

import android.content.Context
import android.graphics.Bitmap
import android.support.annotation.LayoutRes
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.TextView

import prilatia.net.optixapp.R
import prilatia.net.optixapp.utilities.AppUtil
import prilatia.net.optixapp.utilities.InitialAvatarImage
import prilatia.net.optixapp.utilities.isHttpUrl

abstract class AvatarTitleArrayAdapter<T>(context: Context, @LayoutRes layoutResID: Int, private val data: List<T>) : ArrayAdapter<T>(context, layoutResID) {

    private var layout: Int = 0

    init {
        this.layout = layoutResID
    }

    /**
     * Count and items come from the constructor list, not ArrayAdapter's own storage, so add or
     * remove calls on the ArrayAdapter change nothing shown.
     */
    override fun getCount(): Int = data.size

    override fun getItem(i: Int): T = data[i]

    abstract fun getTitle(item: T): String

    abstract fun getImageUrl(item: T): String

    fun getAvatarAcronym(item: T): String {
        // A title "Anna" gives "A"; an empty title makes substring throw.
        return getTitle(item).substring(0,1)
    }

    private fun generateBitmapFromText(item: T): Bitmap {
        return InitialAvatarImage.getBitmapFromInitial(
                context,
                getAvatarAcronym(item),
                AppUtil.dpToPixel(36f),
                20,
                R.color.white_primary,
                R.color.black_secondary
        )
    }

    override fun getView(i: Int, convertView: View?, parent: ViewGroup): View {
        // A recycled convertView is reused as is; inflating with attachToRoot false leaves adding
        // the row to parent.
        val view: View = convertView ?: LayoutInflater
                  .from(context)
                  .inflate(layout, parent, false)

        val item = getItem(i)

        // A layout missing either id fails here with IllegalArgumentException rather than showing
        // a blank row.
        val titleTextView = view.findViewById(R.id.titleTextView) as TextView? ?:
                throw IllegalArgumentException("Title TextView not found in $layout layout.")

        val avatarImageView = view.findViewById(R.id.avatarImageView) as ImageView? ?:
                throw IllegalArgumentException("Avatar ImageView not found in $layout layout.")

        titleTextView.text = getTitle(item)

        // Any URL failing isHttpUrl falls back to the initial bitmap.
        if (getImageUrl(item).isHttpUrl()) {
            AppUtil.loadImage(context, avatarImageView, getImageUrl(item), 0, null)
        } else {
            avatarImageView.setImageBitmap(generateBitmapFromText(item))
        }

        return view
    }

}
