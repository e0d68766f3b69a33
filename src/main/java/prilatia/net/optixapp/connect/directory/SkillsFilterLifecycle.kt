/*
 * Defines the contract between the skills filter screen and its view model. The view renders
 * loading, matching members, chips, suggestions and errors. The view model loads members, searches
 * skills and edits the chip list.
 */
package prilatia.net.optixapp.connect.directory

import prilatia.net.optixapp.utilities.Lifecycle

interface SkillsFilterLifecycle {
    interface View : Lifecycle.View {

        fun showLoading()

        fun showListOfMembers(members: List<Member>)

        fun showErrorMessage(t: Throwable)

        fun buildFlexLayout(optionsArrayList: ArrayList<String>)

        fun showSuggestions(suggestions: List<String>)
    }

    interface ViewModel : Lifecycle.ViewModel {

        /**
         * Loads the members that match the given skills
         *
         */
        fun loadMembers(skills: List<String> = emptyList())


        fun search(filter: String)

        fun getSelectedLocationIds(): List<Int>

        /**
         * Returns the current skill chips, which the view both renders and passes to loadMembers.
         */
        fun getGivenChips(): ArrayList<String>

        fun removeFromList(title: String)

        fun addToList(title: String)

        fun clearList()
    }
}
