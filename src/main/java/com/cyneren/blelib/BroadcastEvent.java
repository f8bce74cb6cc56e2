package com.cyneren.blelib;

import android.content.Intent;

/** Carries a connection event, as an Intent with its action and extras, over EventBus. */
public class BroadcastEvent {
    private final Intent intent;

    public BroadcastEvent(Intent intent) {
        this.intent = intent;
    }

    public Intent getIntent() {
        return intent;
    }
}
