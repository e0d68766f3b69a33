// Stand-in for Crashlytics Answers (analytics service, library not served): takes the app's events and sends nothing.
package com.crashlytics.android.answers;

public final class Answers {

    private static final Answers INSTANCE = new Answers();

    private Answers() {
    }

    public static Answers getInstance() {
        return INSTANCE;
    }

    public void logContentView(ContentViewEvent event) {
    }

    public void logSignUp(SignUpEvent event) {
    }

    public void logLogin(LoginEvent event) {
    }

    public void logCustom(CustomEvent event) {
    }
}
