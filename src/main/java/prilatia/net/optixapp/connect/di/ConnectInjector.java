/*
 * Static entry point that wires the connect feature's Android classes into Dagger. Each inject
 * overload builds a component chain from the application's AppComponent down to a connect, chat or
 * directory component, then injects the given object. Components are rebuilt on every call and
 * never cached here, so anything scoped to these components is not shared between two injections.
 * Fragments are first checked for an attached activity, because that activity supplies the
 * Context.
 */
package prilatia.net.optixapp.connect.di;

import android.content.Context;
import android.support.v4.app.Fragment;

import prilatia.net.optixapp.PrilatiaApplication;
import prilatia.net.optixapp.connect.ConnectService;
import prilatia.net.optixapp.connect.chat.ChatActivity;
import prilatia.net.optixapp.connect.chat.ChatComponent;
import prilatia.net.optixapp.connect.chat.ChatConversationsListFragment;
import prilatia.net.optixapp.connect.chat.ChatModule;
import prilatia.net.optixapp.connect.chat.DaggerChatComponent;
import prilatia.net.optixapp.connect.directory.DaggerDirectoryComponent;
import prilatia.net.optixapp.connect.directory.DirectoryComponent;
import prilatia.net.optixapp.connect.directory.DirectoryListFragment;

public class ConnectInjector {

    private static ConnectComponent connectComponent(Context context) {
        // Builds a new ConnectComponent from the AppComponent that PrilatiaApplication looks up
        // for this Context.
        return DaggerConnectComponent.builder().appComponent(PrilatiaApplication.appComponent(context)).build();
    }

    // ================== Chat ===================================
    private static ChatComponent chatComponent(Context context) {
        // The chat component needs a freshly built ConnectComponent as its dependency; ChatModule
        // is supplied explicitly here.
        return DaggerChatComponent.builder()
                .connectComponent(connectComponent(context))
                .chatModule(new ChatModule()).build();
    }

    // ================== Directory ===================================
    private static DirectoryComponent directoryComponent(Context context) {
        return DaggerDirectoryComponent.builder().connectComponent(connectComponent(context)).build();
    }

    // ================== ConnectService ===========================
    public static void inject(ConnectService service) {
        connectComponent(service).inject(service);
    }

    // ================== Chat ===================================
    public static void inject(ChatActivity chatActivity) {
        ConnectInjector.chatComponent(chatActivity).inject(chatActivity);
    }

    public static void inject(ChatConversationsListFragment listFragment) {
        // Must run before getActivity() is used as the Context on the next line.
        assertFragmentInState(listFragment);
        ConnectInjector.chatComponent(listFragment.getActivity()).inject(listFragment);

    }

    // ================== Directory ===================================
    public static void inject(DirectoryListFragment listFragment) {
        assertFragmentInState(listFragment);
        ConnectInjector.directoryComponent(listFragment.getActivity()).inject(listFragment);
    }

    /**
     * Throws IllegalArgumentException when the fragment has no activity yet, for example before
     * onAttach, rather than passing a null Context on to the component builders.
     */
    private static void assertFragmentInState(Fragment fragment) {
        if (fragment.getActivity() == null) {
            throw new IllegalArgumentException("You must inject after activity is created. onAttach() is good place to do it.");
        }
    }
}
