/*
 * Drives a skills filter screen. Chosen skills are kept as chip strings, typed text becomes skill
 * suggestions, and members are listed for the chosen skills and locations. Search text goes into a
 * PublishSubject, is debounced, and is sent to the user repository. Skills already chosen are then
 * removed and the rest reach the view as plain strings. Adding or removing a chip redraws the
 * chips and runs an empty search, so suggestions match the new selection. Member loading uses its
 * own disposable, apart from the suggestion pipeline.
 */
package prilatia.net.optixapp.connect.directory

import android.os.Bundle
import io.reactivex.BackpressureStrategy
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.subjects.PublishSubject
import java.util.concurrent.TimeUnit
import prilatia.net.optixapp.connect.data.ConnectRepository
import prilatia.net.optixapp.teams.model.Skill
import prilatia.net.optixapp.user.UserRepository
import prilatia.net.optixapp.utilities.Lifecycle
import prilatia.net.optixapp.utilities.rx.RxUtils

class SkillsFilterViewModel(data: Bundle?, private val userRepository: UserRepository, private val connectRepository: ConnectRepository) : SkillsFilterLifecycle.ViewModel {

    private var view: SkillsFilterLifecycle.View? = null
    private val disposable = CompositeDisposable()
    /**
     * Cleared before each member request, so only the latest request's result reaches the view.
     */
    private var memberDisposable = CompositeDisposable()
    private var bus = PublishSubject.create<String>()
    /**
     * A null bundle or a missing key gives an empty list for both this field and the chips.
     */
    private val ids: List<Int> = data?.getIntegerArrayList("selected_location_ids") ?: ArrayList()
    private var givenChips: ArrayList<String> = data?.getStringArrayList("current_chips") ?: ArrayList()

    override fun onViewAttached(callback: Lifecycle.View) {
        this.view = callback as SkillsFilterLifecycle.View
        // The pipeline must be subscribed before the first search, because a PublishSubject does
        // not replay, so an empty filter sent earlier would be lost.
        initiateUserSkillBus()
        search("")
    }

    override fun onViewDetached() {
        RxUtils.clear(disposable)
        this.view = null
    }

    override fun getSelectedLocationIds(): List<Int> {
        return ids
    }

    override fun getGivenChips(): ArrayList<String> {
        return givenChips
    }

    override fun clearList() {
        // Empties the chips without redrawing the layout or refreshing the suggestions.
        givenChips.clear()
    }

    override fun removeFromList(title: String) {
        // Removes every copy of the title, not just the first.
        givenChips.removeAll(listOf(title))
        view?.buildFlexLayout(givenChips)
        search("")
    }

    override fun addToList(title: String) {
        if (!givenChips.any { it == title }) {
            givenChips.add(title)
            view?.buildFlexLayout(givenChips)
            search("")
        }
    }

    override fun search(filter: String) {
        bus.onNext(filter)
    }

    private fun initiateUserSkillBus() {
        // Each keystroke within 400 ms restarts the wait, so "d", "de", "des" typed quickly query
        // only "des". switchMap drops the results of an older query once a newer one starts.
        disposable.add(bus.toFlowable(BackpressureStrategy.BUFFER).debounce(400, TimeUnit.MILLISECONDS)
                .switchMap { filter -> userRepository.searchUserSkills(filter, false) }
                .map {
                    // Skills already selected as chips are not suggested again
                    val filteredList = ArrayList<Skill>()
                    for (item in it) {
                        if (!givenChips.any { chip -> chip == item.skill }) {
                            filteredList.add(item)
                        }
                    }
                    filteredList
                }
                .doOnError { view?.showErrorMessage(it) }
                .retry()
                .subscribe({
                    val list = ArrayList<String>()
                    list.addAll(it.map { it.skill })
                    view?.showSuggestions(list)
                }, {
                    view!!.showErrorMessage(it)
                })
        )

    }

    override fun loadMembers(skills: List<String>) {
        memberDisposable.clear()
        // The first argument is false only when both lists are empty. For example, no locations
        // with skills ["Design"] still passes true.
        val ignoreLocations = ids.isEmpty() && skills.isEmpty()
        memberDisposable.add(connectRepository.listMembers(!ignoreLocations, saveCache = false, locationIds = ids, skills = skills)
                .subscribe({ response ->
                    view?.showListOfMembers(ArrayList(response))
                }, { error ->
                    view?.showErrorMessage(error)
                })
        )
    }

}
