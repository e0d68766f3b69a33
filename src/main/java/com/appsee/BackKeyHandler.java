package com.appsee;

import android.view.KeyEvent;

/**
 * Helper class for processing onKeyDown events.
 */
class BackKeyHandler implements Task {

    final WindowCallbackWrapper owner;
    final KeyEvent event;

    @Override
    public void execute() throws Exception {

        //only a back key press is recorded
        if (event.getKeyCode() != KeyEvent.KEYCODE_BACK || event.getAction() != KeyEvent.ACTION_DOWN) {
            return;
        }

        InteractionRecorder.getInstance().addEvent(EventType.BACK_KEY, null, null, null);
    }

    BackKeyHandler(WindowCallbackWrapper owner, KeyEvent event) {
        this.owner = owner;
        this.event = event;
    }
}
