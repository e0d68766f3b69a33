// Part of the Google App Indexing stand-in (app indexing service, library not served): marks the start and end of what the user views.
package com.google.android.gms.appindexing;

import com.google.android.gms.common.api.GoogleApiClient;

public interface AppIndexApi {
    void start(GoogleApiClient client, Action action);

    void end(GoogleApiClient client, Action action);
}
