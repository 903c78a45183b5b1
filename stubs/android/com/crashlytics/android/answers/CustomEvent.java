// Stand-in for Crashlytics Answers' CustomEvent: a named event.
package com.crashlytics.android.answers;

public class CustomEvent {
    private final String eventName;

    public CustomEvent(String eventName) {
        this.eventName = eventName;
    }

    @Override
    public String toString() {
        return eventName;
    }
}
