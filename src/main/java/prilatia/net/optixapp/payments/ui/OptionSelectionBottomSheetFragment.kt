/*
 * Shows a bottom sheet with a title and a tappable list of strings, and reports the index of the
 * tapped row to the host. newInstance packs the title and options into the arguments Bundle, and
 * onCreate reads them back. onCreateView then builds a RecyclerView backed by the inner adapter. A
 * row click goes from the view holder to the fragment's selectOption, which closes the sheet and
 * forwards the position to the listener captured in onAttach.
 */
package prilatia.net.optixapp.payments.ui

import android.content.Context
import android.os.Bundle
import android.support.design.widget.BottomSheetDialogFragment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import prilatia.net.optixapp.R
import prilatia.net.optixapp.utilities.findTextView

class OptionSelectionBottomSheetFragment : BottomSheetDialogFragment() {

    private lateinit var options: List<String>
    private lateinit var title: String
    private var dialogInterface: OptionsSelectionBottomSheetInterface? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // The host context must implement the interface; the `as` cast throws ClassCastException
        // at attach time otherwise.
        dialogInterface = context as OptionsSelectionBottomSheetInterface
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // If the arguments are missing, the title falls back to an empty string and the list to no
        // rows, so the sheet still opens.
        title = arguments?.getString("title") ?: ""
        options = arguments?.getStringArrayList("options") ?: arrayListOf()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val v = inflater.inflate(R.layout.bottom_sheet_option_selection_methods, container, false)

        val optionTitleTextView = v.findViewById<TextView>(R.id.titleTextView)
        optionTitleTextView.text = title

        val listView = v.findViewById<RecyclerView>(R.id.recyclerView)
        listView.adapter = OptionSelectionAdapter(v.context, options)
        listView.layoutManager = LinearLayoutManager(activity)


        return v
    }

    /**
     * The position is an index into the options list given to newInstance. The sheet is dismissed
     * before the listener hears of the choice.
     */
    fun selectOption(position: Int) {
        dialog.dismiss()
        dialogInterface?.onOptionClicked(position)
    }

    interface OptionsSelectionBottomSheetInterface {
        fun onOptionClicked(position: Int)
    }

    inner class OptionSelectionAdapter(private val context: Context, private val options: List<String>) :
            RecyclerView.Adapter<OptionSelectionAdapter.OptionViewHolder>() {

        private val inflater: LayoutInflater

        init {
            this.inflater = LayoutInflater.from(context)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OptionViewHolder {
            val view = inflater.inflate(R.layout.list_item_w_title, parent, false)
            return OptionViewHolder(view)
        }

        override fun onBindViewHolder(holder: OptionViewHolder, position: Int) {
            val option = options[position]
            // Each row is prefixed, so an option "Card" is shown as "Add Card".
            holder.titleTextView.text = String.format("Add %s", option)
        }

        override fun getItemViewType(position: Int): Int {
            return super.getItemViewType(position)
        }

        override fun getItemCount(): Int {
            return options.size
        }

        /**
         * Declared inner so the click handler can reach the enclosing fragment's selectOption.
         */
        inner class OptionViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

            val titleTextView: TextView = itemView.findTextView(R.id.titleTextView)

            init {

                // adapterPosition is NO_POSITION when the holder is no longer bound to an item,
                // and such clicks are dropped so no invalid index is forwarded.
                itemView.setOnClickListener { v ->
                    if (adapterPosition == RecyclerView.NO_POSITION) return@setOnClickListener
                    selectOption(adapterPosition)
                }
            }
        }
    }

    companion object {

        @JvmStatic
        fun newInstance(title: String, options: List<String>): OptionSelectionBottomSheetFragment {
            val f = OptionSelectionBottomSheetFragment()
            val args = Bundle()
            args.putString("title", title)
            // Copied into an ArrayList because putStringArrayList accepts only that type.
            args.putStringArrayList("options", ArrayList(options))
            f.arguments = args
            return f
        }
    }

}
