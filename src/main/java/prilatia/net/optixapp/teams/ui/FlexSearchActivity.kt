/*
 * Lets the user edit a list of chip strings, either skills or fields of work, with
 * FlexSearchViewModel holding the list and the search type read from the launching intent.
 * onCreate injects dependencies, builds and initialises the view model, then draws the current
 * chips with a text input after them. Each edit of the input asks the view model to search, and
 * suggestions come back through showSuggestions as add chips. Add and delete chip taps are passed
 * to the view model, and the save button returns the view model's list as the activity result. The
 * view model is attached only between onResume and onPause.
 */
package prilatia.net.optixapp.teams.ui

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.Toolbar
import android.text.Editable
import android.text.TextWatcher
import android.view.MenuItem
import android.widget.Button
import android.widget.MultiAutoCompleteTextView
import android.widget.Toast

import com.google.android.flexbox.FlexboxLayout

import javax.inject.Inject

import prilatia.net.optixapp.R
import prilatia.net.optixapp.PrilatiaApplication
import prilatia.net.optixapp.activities.GenericActivity
import prilatia.net.optixapp.teams.TeamRepository
import prilatia.net.optixapp.user.UserRepository
import prilatia.net.optixapp.widgets.ChipView
import prilatia.net.optixapp.widgets.ModifiedEditText

class FlexSearchActivity : GenericActivity(), FlexSearchLifecycle.View, ChipView.ChipActionListener {
    private lateinit var viewModel: FlexSearchViewModel
    @Inject
    lateinit var app: PrilatiaApplication
    @Inject
    lateinit var teamRepository: TeamRepository
    @Inject
    lateinit var userRepository: UserRepository
    private lateinit var modifiedEditText: ModifiedEditText

    internal var textView: MultiAutoCompleteTextView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_flex_search_layout)
        // Must run before the next line, since app and both repositories are lateinit and reading
        // them uninjected throws.
        appComponent!!.inject(this)
        viewModel = FlexSearchViewModel(app, teamRepository, userRepository)
        // initState has to read the intent before getSearchType and getGivenChips are called
        // below.
        viewModel.initState(intent)

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        if (toolbar != null) {
            setSupportActionBar(toolbar)
            supportActionBar?.setDisplayHomeAsUpEnabled(true)
            supportActionBar?.setDisplayShowHomeEnabled(true)
            supportActionBar?.setDisplayShowTitleEnabled(false)
            supportActionBar?.setHomeAsUpIndicator(R.drawable.ic_close_dark)
            // Search type 1 gives the title "Skills"; any other value, including 2, gives "Field
            // of work".
            if (viewModel!!.getSearchType() == FLEX_SEARCH_TYPE_USER_SKILL) {
                toolbar.setTitle("Skills")
            } else {
                toolbar.setTitle("Field of work")
            }
        }
        buildFlexLayout(viewModel!!.getGivenChips())
        val saveButton = findViewById<android.view.View>(R.id.save_button) as Button
        saveButton.setOnClickListener { saveChips() }
    }

    override fun onResume() {
        super.onResume()
        // Paired with onViewDetached in onPause, so the view model holds this view only while it
        // is resumed.
        viewModel!!.onViewAttached(this)
    }

    override fun onPause() {
        super.onPause()
        viewModel!!.onViewDetached()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
                return true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }

    /**
     * Clears the chip area, adds one delete chip per string in the given order, then adds the
     * input field last so it follows the chips; for ["Java", "", "Kotlin"] this gives two chips
     * and then the input.
     */
    override fun buildFlexLayout(optionsArrayList: ArrayList<String>) {
        val flexboxLayout = findViewById<FlexboxLayout>(R.id.flexboxLayout)
        modifiedEditText = findViewById(R.id.input_new_item_edit_text)
        flexboxLayout.removeAllViews()

        for (suboption in optionsArrayList) {
            // Empty strings are skipped, so they make no chip.
            if (suboption != "") {
                val chipView = ChipView(this, suboption, ChipView.CHIP_TYPE_DELETE)
                chipView.setOnChipListener(this)

                flexboxLayout.addView(chipView)
            }
        }
        modifiedEditText!!.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable) {
                // Runs on every edit with the text trimmed; "  ja " searches "ja".
                viewModel!!.search(s.toString().trim())
            }
        })
        if (viewModel!!.getSearchType() == FLEX_SEARCH_TYPE_USER_SKILL) {
            modifiedEditText!!.hint = "Add skill"
        } else {
            modifiedEditText!!.hint = "Add specialty"
        }
        flexboxLayout.addView(modifiedEditText)
        modifiedEditText!!.requestFocus()
    }


    /**
     * Replaces the whole suggestion row with add chips; an empty list leaves the row empty.
     */
    override fun showSuggestions(suggestions: List<String>) {
        val flexboxLayout = findViewById<FlexboxLayout>(R.id.suggestionflexboxLayout)
        flexboxLayout.removeAllViews()
        for (suboption in suggestions) {
            val chipView = ChipView(this, suboption, ChipView.CHIP_TYPE_ADD)
            chipView.setOnChipListener(this)
            flexboxLayout.addView(chipView)
        }
    }

    /**
     * Plain chip taps are ignored here; only the add and delete actions change the list.
     */
    override fun onChipClicked(title: String, type: Int) {

    }

    override fun onChipDeleteClicked(title: String) {
        viewModel!!.removeFromList(title)
    }

    /**
     * Clears the input and refocuses it after the add, so the next entry can be typed right away.
     */
    override fun onChipAddClicked(title: String) {
        viewModel!!.addToList(title)
        modifiedEditText!!.text?.clear()
        modifiedEditText!!.isCursorVisible = true
        modifiedEditText!!.requestFocus()
    }

    /**
     * The result holds the view model's current list under CHIP_LIST_RESULT; an activity hosted in
     * a parent sets the result on that parent.
     */
    private fun saveChips() {
        val returnIntent = Intent()
        returnIntent.putExtra(CHIP_LIST_RESULT, viewModel!!.getGivenChips())
        if (parent == null) {
            setResult(RESULT_OK, returnIntent)
        } else {
            parent.setResult(RESULT_OK, returnIntent)
        }
        finish()
    }

    override fun showRefreshing(refreshing: Boolean, animation: Boolean) {
        if (refreshing) {
            showLoadingScreen(animation)
        } else {
            hideLoadingScreen(animation)
        }
    }

    /**
     * Only detail is shown to the user; code and message are not used here.
     */
    override fun showError(code: Int, message: String, detail: String) {
        showRefreshing(false, false)
        Toast.makeText(this, detail, Toast.LENGTH_SHORT).show()
    }

    companion object {

        /**
         * Intent extra keys: the saved list is returned under the first, and the search type and
         * current chips are read under the next two.
         */
        const val CHIP_LIST_RESULT = "saved_chips"
        const val FLEX_TYPE_STRING = "flex_search_type"
        const val FLEX_DATA_STRING = "current_chips"

        const val FLEX_SEARCH_RESULT = 5771

        /**
         * Values compared with getSearchType to choose the title and the input hint.
         */
        const val FLEX_SEARCH_TYPE_USER_SKILL = 1
        const val FLEX_SEARCH_TYPE_TEAM_SPECIALTY = 2
    }
}
