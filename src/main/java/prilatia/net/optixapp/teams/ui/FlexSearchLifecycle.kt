package prilatia.net.optixapp.teams.ui

import android.content.Intent

import prilatia.net.optixapp.utilities.Lifecycle

/**
 * Contract between the chip search screen and the view model that holds its chips and search type.
 */
interface FlexSearchLifecycle {
    interface View : Lifecycle.View {
        /**
         * Receives the full chip list, not a change, so the whole layout can be rebuilt.
         */
        fun buildFlexLayout(optionsArrayList: ArrayList<String>)
        fun showSuggestions(suggestions: List<String>)
        fun showRefreshing(refreshing: Boolean, animation: Boolean)
        fun showError(code: Int, message: String, detail: String)
    }

    interface ViewModel : Lifecycle.ViewModel {
        /**
         * initialise view with data from intent
         *
         * @param intent intent to get data from
         */
        fun initState(intent: Intent?)

        /**
         * search list by filter query
         *
         * @param filter query
         */
        fun search(filter: String)

        /**
         * remove string from list
         *
         * @param title string
         */
        fun removeFromList(title: String)

        /**
         * add string to list
         *
         * @param title string
         */
        fun addToList(title: String)

        /**
         * get current state
         *
         * @return state
         */
        fun getGivenChips(): ArrayList<String>

        /**
         * get current search type
         *
         * @return search type
         */
        fun getSearchType(): Int
    }
}
