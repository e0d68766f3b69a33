// Stand-in for the Appsee SDK's SessionStateListener: told when the app comes to the foreground or goes to the background.
package com.appsee;

interface SessionStateListener {
    void onForeground();

    void onBackground();
}
