// Stand-in for the Appsee SDK's ActivityPauseTask: an activity paused, as seen by the instrumentation.
package com.appsee;

class ActivityPauseTask implements Task {
    final ActivityInstrumentation owner;

    ActivityPauseTask(ActivityInstrumentation owner) {
        this.owner = owner;
    }

    @Override
    public void execute() {
        owner.owner.onActivityPaused();
    }
}
