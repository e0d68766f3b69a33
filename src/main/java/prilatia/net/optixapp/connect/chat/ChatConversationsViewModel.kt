/*
 * Keeps an attached chat list view supplied with conversations from ConnectRepository. Attaching
 * loads the list and listens on RxBus, reloading whenever an Events.ChatMessage arrives on the
 * main thread. Detaching clears every subscription and drops the view.
 */
package prilatia.net.optixapp.connect.chat

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.reactivex.observers.DisposableObserver

import javax.inject.Inject

import prilatia.net.optixapp.connect.data.ConnectRepository
import prilatia.net.optixapp.utilities.Events
import prilatia.net.optixapp.utilities.Lifecycle
import prilatia.net.optixapp.utilities.rx.RxBus
import prilatia.net.optixapp.utilities.rx.RxUtils

class ChatConversationsViewModel @Inject
constructor(private val connectRepository: ConnectRepository) : ChatConversationsLifecycle.ViewModel {
    private var view: ChatConversationsLifecycle.View? = null
    private var subscription = CompositeDisposable()

    override fun onViewAttached(callback: Lifecycle.View) {
        this.view = callback as ChatConversationsLifecycle.View?
        subscription = CompositeDisposable()
        loadConversations()
        subscribeOnDataChanges()
    }

    override fun onViewDetached() {
        RxUtils.clear(subscription)
        view = null
    }

    override fun loadConversations() {
        subscription.add(
                connectRepository.listChatConversations()
                        .subscribeWith(ListObserver())
        )
    }

    private fun subscribeOnDataChanges() {
        subscription.add(RxBus.instance().observe()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer<Any> { payload ->
                    if (payload is Events.ChatMessage) {
                        // Each chat message adds another list subscription to the same container,
                        // so all of them are released together on detach.
                        loadConversations()
                    }
                }))
    }

    private inner class ListObserver : DisposableObserver<List<ChatConversation>>() {
        override fun onNext(chatConversations: List<ChatConversation>) {
            // The view may have detached in the meantime, so the result is dropped when view is
            // null.
            view?.showConversations(chatConversations)
        }

        override fun onError(e: Throwable) {

        }

        override fun onComplete() {

        }
    }
}
