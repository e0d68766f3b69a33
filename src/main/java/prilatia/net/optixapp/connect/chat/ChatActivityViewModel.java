/*
 * Holds the chat partner's ID, name and image, and drives message loading and sending for an
 * attached view. restoreState must run before onViewAttached. On attach the view model shows the
 * partner, loads messages once and starts a reload every 10 seconds. Every subscription goes into
 * one CompositeDisposable, which onViewDetached disposes. Sending writes the message locally and
 * shows it, then sends it over the network, shows the result and refreshes the conversation list.
 */
package prilatia.net.optixapp.connect.chat;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.observers.DisposableObserver;

import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import prilatia.net.optixapp.connect.data.ConnectRepository;
import prilatia.net.optixapp.utilities.Lifecycle;
import prilatia.net.optixapp.utilities.rx.ObserverAdapter;

class ChatActivityViewModel implements ChatLifecycle.ViewModel {

    private static final int REFRESH_INTERVAL_IN_SECONDS = 10;

    private final ConnectRepository connectRepository;

    private CompositeDisposable disposable;
    private ChatLifecycle.View view;
    private String personName;
    private String personImage;
    /**
     * Integer.MIN_VALUE marks a missing user ID, both before restoreState runs and when a bundle
     * lacks the key.
     */
    private int personUserId = Integer.MIN_VALUE;

    @Inject
    public ChatActivityViewModel(ConnectRepository repository) {
        connectRepository = repository;
    }

    @Override
    public void onViewAttached(@NonNull Lifecycle.View callback) {
        view = (ChatLifecycle.View) callback;

        // Each attach needs a new composite, because a disposed CompositeDisposable also disposes
        // anything added to it afterwards.
        disposable = new CompositeDisposable();

        if (personUserId == Integer.MIN_VALUE || TextUtils.isEmpty(personName)) {
            throw new IllegalStateException("Cannot find userId and name from Bundle. Have you called restoreState() before attaching this view?");
        }

        view.showPersonName(personName, personImage);
        loadMessages();
        startRefreshing();
    }

    @Override
    public void onViewDetached() {
        stopRefreshing();
        this.view = null;
    }

    void restoreState(Bundle savedState) {
        // Missing keys do not throw here. They leave the sentinel or null in place, and
        // onViewAttached then rejects them.
        if (savedState == null) {
            throw new IllegalArgumentException("You must start this activity with it's starter methods so it has ChatConversation object to start with.");
        }

        personUserId = savedState.getInt(ChatActivity.EXTRA_MEMBER_USER_ID, Integer.MIN_VALUE);
        personName = savedState.getString(ChatActivity.EXTRA_MEMBER_NAME);
        personImage = savedState.getString(ChatActivity.EXTRA_MEMBER_IMAGE);
    }

    void storeState(@NonNull Bundle outState) {
        outState.putInt(ChatActivity.EXTRA_MEMBER_USER_ID, personUserId);
        outState.putString(ChatActivity.EXTRA_MEMBER_NAME, personName);
        outState.putString(ChatActivity.EXTRA_MEMBER_IMAGE, personImage);
    }

    // region Loading and refreshing data
    @Override
    public void sendMessage(String message) {
        // Null, empty and whitespace-only messages are dropped before the user-ID check, so they
        // never reach the repository.
        if (TextUtils.isEmpty(message) || TextUtils.isEmpty(message.trim())) {
            return;
        }

        assertConversationSet();

        disposable.add(connectRepository.sendChatMessageLocally(personUserId, message)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(new Consumer<ChatMessage>() {
                    @Override
                    public void accept(@NonNull ChatMessage message) throws Exception {
                        // view is null when an emission arrives after onViewDetached, so each of
                        // these callbacks checks before using it.
                        if (view != null) {
                            view.addNewMessage(message);
                        }
                    }
                })
                // Force the network call only when local call is done
                .flatMap(connectRepository.sendChatMessageNetwork())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<ChatMessage>() {
                    @Override
                    public void onNext(ChatMessage chatMessage) {
                        if (view != null) {
                            view.addNewMessage(chatMessage);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {
                        // The conversation list is refreshed only after the send completes. An
                        // error skips this step.
                        refreshChatConversations();
                    }
                }));
    }

    @Override
    public void loadMessages() {
        assertConversationSet();

        disposable.add(connectRepository.listChatMessages(personUserId)
                .subscribeWith(new DisposableObserver<List<ChatMessage>>() {
                    @Override
                    public void onNext(List<ChatMessage> result) {
                        view.showMessages(result);
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    // Each periodic reload ends here, so every reload also refreshes the unread
                    // count and the conversation list.
                    @Override
                    public void onComplete() {
                        refreshUnreadMessageCount();
                        refreshChatConversations();
                    }
                }));
    }

    private void refreshUnreadMessageCount() {
        // The subscription joins the composite, so detaching cancels it too.
        disposable.add(connectRepository.refreshUnreadMessageCount().subscribeWith(new ObserverAdapter<>()));
    }

    private void refreshChatConversations() {
        disposable.add(connectRepository.chatConversationsRestObservable().subscribeWith(new ObserverAdapter<>()));
    }

    private void startRefreshing() {
        // Emits one value after 10 seconds and completes, then repeat resubscribes. loadMessages
        // therefore runs about every 10 seconds (at 10 s, 20 s, 30 s after attach) until the
        // composite is disposed.
        disposable.add(Observable.just(new Object())
                .delay(REFRESH_INTERVAL_IN_SECONDS, TimeUnit.SECONDS)
                .repeat()
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(@NonNull Object o) throws Exception {
                        loadMessages();
                    }
                }));
    }

    private void stopRefreshing() {
        // Disposing also cancels sends and loads still in flight, not only the timer.
        if (disposable.size() > 0 && !disposable.isDisposed()) {
            disposable.dispose();
        }
    }
    // endregion

    // region Helpers
    private void assertConversationSet() {
        // Only the ID is checked here. An empty name is rejected at attach time instead.
        if (personUserId == Integer.MIN_VALUE) {
            throw new IllegalStateException("UserID of opposite person not found. Cannot send " +
                    "message. Have you started chat with opposite person user ID?");
        }
    }
    // endregion
}
