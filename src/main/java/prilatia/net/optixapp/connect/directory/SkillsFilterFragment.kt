/*
 * Shows a bottom sheet where the user picks skill chips to filter directory members, with a live
 * count of matching members on its done button. The injected repositories go to a view model built
 * in onActivityCreated from the fragment arguments. The view model calls back into the View
 * methods to draw chips, suggestions, results and errors. Each chip add, delete or clear reloads
 * members through the view model, and showListOfMembers caches the result and restores the button.
 * Pressing done hands the cached members, location ids and chips to DirectoryFilterActivity and
 * dismisses the sheet.
 */
package prilatia.net.optixapp.connect.directory

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ProgressBar
import android.widget.Toast

import com.google.android.flexbox.FlexboxLayout

import javax.inject.Inject

import prilatia.net.optixapp.R
import prilatia.net.optixapp.PrilatiaApplication
import prilatia.net.optixapp.connect.data.ConnectRepository
import prilatia.net.optixapp.user.UserRepository
import prilatia.net.optixapp.utilities.AppUtil
import prilatia.net.optixapp.widgets.ChipView
import prilatia.net.optixapp.widgets.ModifiedEditText
import prilatia.net.optixapp.widgets.ScrollableBottomFragment

class SkillsFilterFragment : ScrollableBottomFragment(), SkillsFilterLifecycle.View,
        ChipView.ChipActionListener {

    @Inject
    lateinit var connectRepository: ConnectRepository

    @Inject
    lateinit var userRepository: UserRepository

    private lateinit var viewModel: SkillsFilterLifecycle.ViewModel
    private lateinit var flexboxLayout: FlexboxLayout
    private lateinit var suggestionLayout: FlexboxLayout
    private lateinit var modifiedEditText: ModifiedEditText
    private lateinit var progressBar: ProgressBar
    private lateinit var doneButton: Button

    /**
     * Holds the latest result from showListOfMembers, replaced whole on each call; it is what the
     * done button passes to the activity.
     */
    private val filteredMembers: ArrayList<Member> = ArrayList()


    companion object {

        @JvmStatic
        fun newInstance(selectedIds: ArrayList<Int>, data: ArrayList<String>): SkillsFilterFragment {
            val args = Bundle()
            args.putIntegerArrayList("selected_location_ids", selectedIds)
            args.putStringArrayList("current_chips", data)
            val fragment = SkillsFilterFragment()
            fragment.arguments = args
            return fragment
        }

        const val CHIP_LIST_RESULT = "saved_chips"
        const val FLEX_DATA_STRING = "current_chips"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Injection must run here, before onActivityCreated hands both repositories to the view
        // model, or the lateinit fields would throw.
        PrilatiaApplication.appComponent(activity as Context).inject(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_user_skills_filter, container, false)

        doneButton = view.findViewById(R.id.doneButton)
        doneButton.setOnClickListener { doneButtonPressed(false) }

        val clearButton = view.findViewById<Button>(R.id.clearButton)
        clearButton.setOnClickListener { clearAllFilters() }

        progressBar = view.findViewById(R.id.completion_progress_bar)
        view.findViewById<Button>(R.id.closeButton).setOnClickListener { dismiss() }

        val contentLayout = view.findViewById<ViewGroup>(R.id.contentLayout)
        val contentLayoutParam = contentLayout.layoutParams
        if (contentLayoutParam != null) {
            // Caps the content at half the screen height, e.g. 1920 px gives 960 px; left alone
            // when the layout has no params.
            contentLayoutParam.height = (AppUtil.getScreenHeight(context) * 0.5).toInt()
            contentLayout.layoutParams = contentLayoutParam
        }

        flexboxLayout = view.findViewById(R.id.flexboxLayout)
        modifiedEditText = view.findViewById(R.id.input_new_item_edit_text)
        suggestionLayout = view.findViewById(R.id.suggestionflexboxLayout)

        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Created only after onCreateView, because the calls below reach views that onCreateView
        // looks up.
        viewModel = SkillsFilterViewModel(arguments, userRepository, connectRepository)
        viewModel.onViewAttached(this)
        buildFlexLayout(viewModel.getGivenChips())
        loadMembers()
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onDestroy() {
        super.onDestroy()
        viewModel.onViewDetached()
    }

    override fun showLoading() {
        showLoading(true, 0)
    }

    /**
     * Showing blanks the button text, which doneButtonPressed reads as still loading. Hiding first
     * resets alpha and clickability so an earlier zero count does not stick. Then 0 dims the
     * button to 0.5 and disables it, 1 uses the singular string, and any other count, e.g. 5,
     * fills the plural string.
     */
    fun showLoading(show: Boolean, count:Int) {
        if (show) {
            progressBar.visibility = View.VISIBLE
            doneButton.text = ""
        } else {
            progressBar.visibility = View.GONE
            doneButton.alpha = 1F
            doneButton.isClickable = true
            when (count){
                0 -> {
                        doneButton.text = getString(R.string.filter_show_filtered_no_users)
                        doneButton.alpha = 0.5F
                        doneButton.isClickable = false
                }
                1 -> {
                    doneButton.text = getString(R.string.filter_show_filtered_user, count)
                }
                else -> {
                    doneButton.text = getString(R.string.filter_show_filtered_users, count)
                }
            }
        }
    }

    private fun clearAllFilters(){
        viewModel.clearList()
        buildFlexLayout(viewModel.getGivenChips())
        loadMembers()
    }

    override fun showListOfMembers(members: List<Member>) {
        filteredMembers.clear()
        filteredMembers.addAll(members)
        showLoading(false, members.size)
    }

    override fun showErrorMessage(t: Throwable) {
        // The throwable is not shown; the user only sees this fixed text.
        Toast.makeText(context, "Error occurred while filtering", Toast.LENGTH_LONG).show()
    }

    private fun loadMembers() {
        showLoading(true, 0)
        viewModel.loadMembers(viewModel.getGivenChips())
    }

    /**
     * Clearing all views also detaches the search field, which is appended again after the chips
     * so it always sits last. Empty strings get no chip.
     */
    override fun buildFlexLayout(optionsArrayList: ArrayList<String>) {
        flexboxLayout.removeAllViews()
        for (suboption in optionsArrayList) {
            if (suboption != "") {
                val chip = ChipView(context!!, suboption, ChipView.CHIP_TYPE_DELETE)
                chip.setOnChipListener(this)
                flexboxLayout.addView(chip)
            }
        }
        modifiedEditText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}

            // Every edit, including the clear in onChipAddClicked, sends the trimmed text to
            // search, so clearing searches with "".
            override fun afterTextChanged(s: Editable) {
                viewModel.search(s.toString().trim())
            }
        })
        modifiedEditText.hint = "Search skill"
        flexboxLayout.addView(modifiedEditText)
        modifiedEditText.requestFocus()
    }

    /**
     * Replaces earlier suggestions with add-type chips, whose clicks arrive in onChipAddClicked.
     */
    override fun showSuggestions(suggestions: List<String>) {
        suggestionLayout.removeAllViews()
        for (suboption in suggestions) {
            val chip = ChipView(context!!, suboption, ChipView.CHIP_TYPE_ADD)
            chip.setOnChipListener(this)
            suggestionLayout.addView(chip)
        }
    }


    /**
     * Passing true skips the loading check; the done button passes false, so it does nothing while
     * members load.
     */
    private fun doneButtonPressed(ignoreLoading: Boolean) {
        // An empty button text means members are still loading
        if (doneButton.text != "" || ignoreLoading) {
                (activity as DirectoryFilterActivity).preloadListFragment(
                        filteredMembers, viewModel.getSelectedLocationIds(),
                        viewModel.getGivenChips()
                )
                dismiss()
        }
    }

    override fun onChipClicked(title: String, type: Int) { }

    /**
     * Removes the skill, then reloads members for the remaining chips.
     */
    override fun onChipDeleteClicked(title: String) {
        viewModel.removeFromList(title)
        loadMembers()
    }

    /**
     * Adds the skill, clears and refocuses the search field, then reloads members with the new
     * chip list.
     */
    override fun onChipAddClicked(title: String) {
        viewModel.addToList(title)
        modifiedEditText.text.clear()
        modifiedEditText.isCursorVisible = true
        modifiedEditText.requestFocus()
        loadMembers()
    }

}
