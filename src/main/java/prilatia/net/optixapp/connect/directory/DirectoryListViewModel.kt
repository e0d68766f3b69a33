/*
 * Loads the member list from ConnectRepository and pushes the result or the error to whichever
 * directory view is attached. The view attaches and detaches with its own lifecycle, and while it
 * is detached every callback is dropped because each view call is null-safe. Each load's
 * disposable is collected in one CompositeDisposable, which onViewDetached and clearDisposable
 * clear.
 */
package prilatia.net.optixapp.connect.directory

import io.reactivex.disposables.CompositeDisposable

import javax.inject.Inject

import prilatia.net.optixapp.connect.data.ConnectRepository
import prilatia.net.optixapp.utilities.Lifecycle
import prilatia.net.optixapp.utilities.rx.RxUtils

class DirectoryListViewModel @Inject
constructor(private val connectRepository: ConnectRepository) : DirectoryLifeCycle.ViewModel {

    private var view: DirectoryLifeCycle.View? = null
    // Holds the disposables of the loadMembers calls still in flight.
    private var subscription: CompositeDisposable = CompositeDisposable()

    /*
    * ------------------------- * LifeCycle-ViewModel methods * -------------------------
    */
    override fun onViewAttached(callback: Lifecycle.View) {
        // The cast throws ClassCastException if the callback is not a DirectoryLifeCycle.View.
        this.view = callback as DirectoryLifeCycle.View?
    }

    override fun onViewDetached() {
        RxUtils.clear(subscription)
        this.view = null
    }

    override fun loadMembers() {
        view?.showRefreshing(true)

        val disposable = connectRepository.listMembers()
                .subscribe({ response ->
                    // Succeeded getting list of members
                    val members = ArrayList(response)
                    view?.showListOfMembers(members)
                    view?.showRefreshing(false)
                }, { e ->
                    // Failed getting the list of members
                    view?.showErrorMessage(e)
                    view?.showRefreshing(false)
                })

        subscription.add(disposable)
    }

    override fun clearDisposable() {
        RxUtils.clear(subscription)
    }
}
