// Part of the Crashlytics Answers stand-in (analytics service, library not served): a login and how it was made.
package com.crashlytics.android.answers;

public class LoginEvent extends AnswersEvent<LoginEvent> {

    String method;
    boolean success;

    public LoginEvent putMethod(String method) {
        this.method = method;
        return this;
    }

    public LoginEvent putSuccess(boolean success) {
        this.success = success;
        return this;
    }
}
