// Part of the Crashlytics Answers stand-in (analytics service, library not served): a named app event.
package com.crashlytics.android.answers;

public class CustomEvent extends AnswersEvent<CustomEvent> {

    final String name;

    public CustomEvent(String name) {
        this.name = name;
    }
}
