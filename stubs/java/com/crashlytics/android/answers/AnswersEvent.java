// Part of the Crashlytics Answers stand-in (analytics service, library not served): an event's custom attributes.
package com.crashlytics.android.answers;

import java.util.LinkedHashMap;
import java.util.Map;

public abstract class AnswersEvent<T extends AnswersEvent<T>> {

    final Map<String, String> customAttributes = new LinkedHashMap<>();

    @SuppressWarnings("unchecked")
    public T putCustomAttribute(String key, String value) {
        customAttributes.put(key, value);
        return (T) this;
    }
}
