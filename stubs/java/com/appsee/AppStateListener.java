// Stand-in for the Appsee SDK's AppStateListener: the app's foreground/background changes as the session manager takes them.
package com.appsee;

interface AppStateListener extends SessionStateListener {
    void onAppForegrounded();

    void onAppBackgrounded();

    @Override
    default void onForeground() {
        onAppForegrounded();
    }

    @Override
    default void onBackground() {
        onAppBackgrounded();
    }
}
