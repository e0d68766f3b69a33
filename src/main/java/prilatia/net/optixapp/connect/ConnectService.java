/*
 * Background job that refreshes chat data. sync enqueues the work, and onHandleWork injects the
 * repository before refreshing first the unread count and conversations, then the saved directory
 * members. Each step blocks the worker thread until the first value arrives and swallows any
 * failure, so an error in the first refresh does not stop the second.
 */
package prilatia.net.optixapp.connect;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.app.JobIntentService;

import javax.inject.Inject;

import prilatia.net.optixapp.connect.data.ConnectRepository;
import prilatia.net.optixapp.connect.di.ConnectInjector;

public class ConnectService extends JobIntentService {
    /**
     * JobIntentService expects the same job ID every time work is enqueued for this class.
     */
    static final int JOB_ID = 1004;

    @Inject
    ConnectRepository connectRepository;

    public static void sync(Context context) {
        enqueueWork(context, ConnectService.class, JOB_ID,
                new Intent(context, ConnectService.class));
    }

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        // Injection must happen before either refresh touches connectRepository.
        ConnectInjector.inject(this);
        refreshConversations();
        refreshMembers();
    }

    private void refreshConversations() {
        try {
            int messagesCount = connectRepository.refreshUnreadMessageCount().blockingFirst();

            if (messagesCount > 0) {
                // Fetching chat conversations load message unread count so no need to very the
                // result.
                connectRepository.chatConversationsRestObservable().blockingFirst();
            }
        }
        catch (Throwable ignored) {}
    }

    private void refreshMembers() {
        // Just refreshes members if inverted index is empty. This should never happen normally
        try {
            int savedMembersCount = connectRepository.getDirectoryMembersCount().blockingFirst();

            if (savedMembersCount == 0) {
                connectRepository.chatConversationsRestObservable().blockingFirst();
            }
        }
        catch (Throwable ignored) {}
    }
}
