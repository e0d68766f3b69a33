/*
 * Drives a chip-picking search screen whose suggestions come from either user skills or team
 * specialties. initState reads the already chosen chips and a search type from the intent extras,
 * subscribes one debounced pipeline to the shared subject, and then emits an empty filter to load
 * the first suggestions. Each later filter goes through search into that pipeline, and results
 * whose title is already in givenChips are dropped before the titles are passed to the view.
 * addToList and removeFromList edit givenChips and ask the view to rebuild its chip layout. The
 * view is held only between attach and detach.
 */
package prilatia.net.optixapp.teams.ui

import android.content.Intent
import io.reactivex.BackpressureStrategy
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.subjects.PublishSubject
import java.util.concurrent.TimeUnit
import prilatia.net.optixapp.PrilatiaApplication
import prilatia.net.optixapp.teams.TeamRepository
import prilatia.net.optixapp.teams.model.Skill
import prilatia.net.optixapp.teams.model.Specialty
import prilatia.net.optixapp.user.UserRepository
import prilatia.net.optixapp.utilities.Lifecycle
import prilatia.net.optixapp.utilities.rx.RxUtils

class FlexSearchViewModel(private val app: PrilatiaApplication, private val teamRepository: TeamRepository, private val userRepository: UserRepository) : FlexSearchLifecycle.ViewModel {

    private var view: FlexSearchLifecycle.View? = null
    /**
     * A PublishSubject does not replay, so any filter emitted before a pipeline subscribes in
     * initState is lost.
     */
    private var bus = PublishSubject.create<String>()
    /**
     * The same list object is returned by getGivenChips and read by the pipeline's filtering step
     * each time results arrive.
     */
    private var givenChips = arrayListOf<String>()
    /**
     * Stays 1 (user skills) when the intent carries no type extra.
     */
    private var flexSearchType = 1
    private val disposable: CompositeDisposable = CompositeDisposable()

    override fun onViewAttached(callback: Lifecycle.View) {
        view = callback as FlexSearchLifecycle.View
    }

    override fun onViewDetached() {
        RxUtils.clear(disposable)
        view = null
    }

    override fun initState(intent: Intent?) {
        if (intent == null)
            return
        val extras = intent.extras ?: return

        if(extras.containsKey("current_chips")){
            givenChips = extras.getStringArrayList("current_chips")
        }

        if(extras.containsKey("flex_search_type")){
            flexSearchType = extras.getInt("flex_search_type", 1)
        }

        // Type 1 searches user skills, anything else searches team specialties
        if(flexSearchType == 1){
            initiateUserSkillBus()
        }else{
            initiateTeamSpecialtyBus()
        }

        // This runs after the pipeline has subscribed, so the empty filter reaches it and loads
        // the initial suggestion list.
        search("")
    }

    override fun getGivenChips(): ArrayList<String> {
        return givenChips
    }

    override fun getSearchType(): Int {
        return flexSearchType
    }

    override fun removeFromList(title: String) {
        // Removes every copy of the title. No new search is issued, so the title shows up as a
        // suggestion again only after a later filter passes through.
        givenChips.removeAll(listOf(title))
        view?.buildFlexLayout(givenChips)
    }

    override fun addToList(title: String) {
        // A duplicate title changes nothing and triggers no search. Otherwise the empty search
        // refreshes the suggestions, so the newly added title drops out of them.
        if(!givenChips.contains(title)){
            givenChips.add(title)
            view?.buildFlexLayout(givenChips)
            search("")
        }
    }

    override fun search(filter: String) {
        bus.onNext(filter)
    }

    private fun initiateTeamSpecialtyBus() {
        // Input is debounced by 400 ms, and switchMap drops an older filter's results once a newer
        // filter arrives. An error is shown and the search subscribes again.
        disposable.add(bus
                .toFlowable(BackpressureStrategy.BUFFER)
                .debounce(400L, TimeUnit.MILLISECONDS)
                .switchMap { filter -> teamRepository.searchTeamSpecialities(filter) }
                .map {
                    // givenChips is checked when results arrive, not when the filter was typed.
                    // For example, results [A, B, C] with chips [B] become [A, C].
                    val filteredList = arrayListOf<Specialty>()
                    for(specialty in it){
                        if(!givenChips.contains(specialty.specialty)){
                            filteredList.add(specialty)
                        }
                    }
                    filteredList
                }
                .doOnError { view?.showError(-999, "Error on location services", "Error occurred while searching for address") }
                .retry()
                .subscribe({
                    val list = arrayListOf<String>()
                    for(specialty in it){
                        list.add(specialty.specialty)
                    }
                    view?.showSuggestions(list)
                }, {
                    view!!.showError(-999, "Error on location services", "Error occurred while searching for address")
                }))
    }

    private fun initiateUserSkillBus() {
        // Mirrors the team-specialty pipeline but queries user skills. Typing "a", "ab" and "abc"
        // within 400 ms sends only "abc" to the repository.
        disposable.add(bus
                .toFlowable(BackpressureStrategy.BUFFER)
                .debounce(400L, TimeUnit.MILLISECONDS)
                .switchMap { filter -> userRepository.searchUserSkills(filter) }
                .map {
                    val filteredList = arrayListOf<Skill>()
                    for(skill in it){
                        if(!givenChips.contains(skill.skill)){
                            filteredList.add(skill)
                        }
                    }
                    filteredList
                }
                .doOnError { view?.showError(-999, "Error on location services", "Error occurred while searching for address") }
                .retry()
                .subscribe({
                    val list = arrayListOf<String>()
                    for(skill in it){
                        list.add(skill.skill)
                    }
                    view?.showSuggestions(list)
                }, {
                    view!!.showError(-999, "Error on location services", "Error occurred while searching for address")
                }))
    }

}
