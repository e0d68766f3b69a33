// Part of the Crashlytics Answers stand-in (analytics service, library not served): a sign-up and how it was made.
package com.crashlytics.android.answers;

public class SignUpEvent extends AnswersEvent<SignUpEvent> {

    String method;
    boolean success;

    public SignUpEvent putMethod(String method) {
        this.method = method;
        return this;
    }

    public SignUpEvent putSuccess(boolean success) {
        this.success = success;
        return this;
    }
}
