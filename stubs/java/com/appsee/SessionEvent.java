// Stand-in for the Appsee SDK's SessionEvent: session commands handed to the SDK's worker thread.
package com.appsee;

enum SessionEvent {
    SESSION_STARTED, SESSION_ENDED, UPLOAD_BUNDLE
}
