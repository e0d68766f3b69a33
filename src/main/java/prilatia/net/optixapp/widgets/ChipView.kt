/*
 * Builds a chip from the chip_view layout with a title and a type code, and the type chosen at
 * construction decides the icon, the colours and which view reacts to taps. Each tap handler calls
 * the matching ChipActionListener callback with the title it was built with. The listener is
 * looked up at tap time, so setOnChipListener can be called after construction. isChipSelected
 * swaps the background and text colour. setMoreFilterNumber writes a count, shows it for some
 * types and always marks the chip selected.
 */
package prilatia.net.optixapp.widgets

import android.content.Context
import android.support.v4.content.ContextCompat
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import prilatia.net.optixapp.R
import prilatia.net.optixapp.utilities.AppUtil
import prilatia.net.optixapp.utilities.findTextView

class ChipView : FrameLayout {

    /**
     * Callbacks receive the title given at construction, not the current text of the view;
     * onChipClicked also gets the type code.
     */
    interface ChipActionListener {
        fun onChipClicked(title: String, type: Int)
        fun onChipDeleteClicked(title: String)
        fun onChipAddClicked(title: String)
    }

    /**
     * Type codes for the title constructor; init gives 1, 2, 3 and 8 their own styling, and every
     * other code shares the generic tap behaviour.
     */
    companion object {
        const val CHIP_TYPE_NORMAL = 1
        const val CHIP_TYPE_DELETE = 2
        const val CHIP_TYPE_ADD = 3
        const val CHIP_TYPE_BOOKING_TIME = 4
        const val CHIP_TYPE_BOOKING_PEOPLE = 5
        const val CHIP_TYPE_BOOKING_MORE_FILTER = 6
        const val CHIP_TYPE_BOOKING_AMENITIES_FILTER = 7
        const val CHIP_TYPE_BOOKING_CLEAR_FILTER = 8
        const val CHIP_TYPE_USER_PRESENCE = 9
        const val CHIP_TYPE_USER_SKILLS = 10
    }

    /**
     * Constructors used when inflating from XML always build a normal chip with an empty title;
     * neither title nor type is read from attributes.
     */
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init(context, "", CHIP_TYPE_NORMAL)
    }
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init(context, "", CHIP_TYPE_NORMAL)
    }

    /**
     * Property initializers run before any constructor body, so this default is set first and then
     * replaced by init; setMoreFilterNumber reads it later.
     */
    private var type = CHIP_TYPE_NORMAL

    constructor(context: Context, title: String, type: Int = CHIP_TYPE_NORMAL) : super(context) {
        init(context, title, type)
    }

    /**
     * Read when a tap happens rather than captured, so a listener set after construction still
     * works; while null, taps do nothing.
     */
    private var listener: ChipActionListener? = null

    fun setOnChipListener(listener: ChipActionListener) {
        this.listener = listener
    }

    /**
     * Inflates chip_view into this frame, then styles it by type; the click handlers capture the
     * title and type arguments, not the fields.
     */
    private fun init(context: Context, title: String, type: Int) {
        inflate(context, R.layout.chip_view, this)

        val backgroundView = findViewById<ViewGroup>(R.id.chip_background)
        val textView = findViewById<TextView>(R.id.option_name)
        textView.text = title
        // Limits the title width to 400 less than what AppUtil.getScreenWidth returns, e.g. 1080
        // gives a maximum of 680.
        textView.maxWidth = AppUtil.getScreenWidth(context) - 400
        this@ChipView.type = type

        val imageView = findViewById<ImageView>(R.id.option_circle_image_view)

        // Delete chips start in the selected colours, and only the close image has a listener:
        // tapping it fires onChipDeleteClicked, and tapping elsewhere fires nothing.
        if (type == CHIP_TYPE_DELETE) {
            this@ChipView.isClickable = true
            this@ChipView.isFocusable = true
            backgroundView.setBackgroundResource(R.drawable.chip_selected_background)
            textView.setTextColor(ContextCompat.getColor(context, R.color.white))
            imageView.setBackgroundResource(R.drawable.ic_close_small)
            imageView.setOnClickListener(object : OnClickListener {
                override fun onClick(p0: View?) {
                    listener?.onChipDeleteClicked(title)
                }

            })
        } else if (type == CHIP_TYPE_ADD) {
            this@ChipView.isClickable = true
            this@ChipView.isFocusable = true
            imageView.setBackgroundResource(R.drawable.ic_add_small)

            // Add chips react to taps anywhere on the background, not only on the plus icon.
            backgroundView.setOnClickListener(object : OnClickListener {
                override fun onClick(p0: View?) {
                    listener?.onChipAddClicked(title)
                }
            })
        } else if (type == CHIP_TYPE_BOOKING_CLEAR_FILTER) {
            this@ChipView.isClickable = true
            this@ChipView.isFocusable = true
            imageView.visibility = View.GONE
            // Clear-filter chips drop the background drawable and the text padding, keeping 4 dp
            // on the top, right and bottom and none on the left, so they show as bare text.
            backgroundView.setBackgroundResource(0)
            textView.setPadding(0, 0, 0, 0)
            backgroundView.setPadding(0, AppUtil.dpToPixel(4f), AppUtil.dpToPixel(4f), AppUtil.dpToPixel(4f))

            backgroundView.setOnClickListener(object : OnClickListener {
                override fun onClick(p0: View?) {
                    listener?.onChipClicked(title, type)
                }
            })
        } else if (type == CHIP_TYPE_NORMAL) {
            // Normal chips get no icon and no listener.
            this@ChipView.isClickable = false
            this@ChipView.isFocusable = false
            imageView.visibility = View.GONE
        } else {
            // Covers types 4 to 7, 9, 10 and any unknown code: the icon is hidden and a tap on the
            // background reports the type through onChipClicked.
            imageView.visibility = View.GONE
            backgroundView.setOnClickListener(object : OnClickListener {
                override fun onClick(p0: View?) {
                    listener?.onChipClicked(title, type)
                }
            })
        }
    }

    /**
     * Writes the number for every type, but only more-filter and user-skills chips swap the icon
     * for the number; every type is then marked selected, e.g. 3 on a more-filter chip shows "3"
     * in the selected colours.
     */
    fun setMoreFilterNumber(filterNumber: Int) {
        val imageView = findViewById<ImageView>(R.id.option_circle_image_view)
        val numberView = findTextView(R.id.option_number_textview)
        numberView.text = "$filterNumber"

        if (type == CHIP_TYPE_BOOKING_MORE_FILTER || type == CHIP_TYPE_USER_SKILLS) {
            imageView.visibility = View.GONE
            numberView.visibility = View.VISIBLE
        }

        isChipSelected = true
    }

    /**
     * The initializer sets the backing field without calling the setter, so the flag starts false
     * even on delete chips drawn as selected; every assignment, even of the same value, reapplies
     * the background and text colour.
     */
    var isChipSelected = false
        set(value) {
            val backgroundView = findViewById<ViewGroup>(R.id.chip_background)
            val textView = findViewById<TextView>(R.id.option_name)
            field = value
            if (value) {
                backgroundView.setBackgroundResource(R.drawable.chip_selected_background)
                textView.setTextColor(ContextCompat.getColor(context, R.color.white))
            } else {
                backgroundView.setBackgroundResource(R.drawable.chip_background)
                textView.setTextColor(ContextCompat.getColor(context, R.color.black_secondary))
            }
        }
}
