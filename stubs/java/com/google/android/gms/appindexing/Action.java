// Part of the Google App Indexing stand-in (app indexing service, library not served): what the user does with a piece of content.
package com.google.android.gms.appindexing;

public final class Action {

    public static final String TYPE_VIEW = "view";
    public static final String STATUS_TYPE_COMPLETED = "completed";

    final String type;
    final Thing object;
    final String actionStatus;

    private Action(Builder builder) {
        type = builder.type;
        object = builder.object;
        actionStatus = builder.actionStatus;
    }

    public static final class Builder {
        private final String type;
        private Thing object;
        private String actionStatus;

        public Builder(String type) {
            this.type = type;
        }

        public Builder setObject(Thing object) {
            this.object = object;
            return this;
        }

        public Builder setActionStatus(String actionStatus) {
            this.actionStatus = actionStatus;
            return this;
        }

        public Action build() {
            return new Action(this);
        }
    }
}
