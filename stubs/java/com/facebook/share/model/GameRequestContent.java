// Stand-in for the Facebook SDK's game request content.
package com.facebook.share.model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class GameRequestContent {
    public enum ActionType {
        SEND, ASKFOR, TURN
    }

    private final List<String> recipients;
    private final ActionType actionType;
    private final String objectId;

    private GameRequestContent(Builder b) {
        recipients = b.to == null ? new ArrayList<>() : Arrays.asList(b.to.split(","));
        actionType = b.actionType;
        objectId = b.objectId;
    }

    public List<String> getRecipients() {
        return recipients;
    }

    public ActionType getActionType() {
        return actionType;
    }

    public String getObjectId() {
        return objectId;
    }

    public static class Builder {
        private String to;
        private ActionType actionType;
        private String objectId;

        public Builder setTo(String to) {
            this.to = to;
            return this;
        }

        public Builder setActionType(ActionType actionType) {
            this.actionType = actionType;
            return this;
        }

        public Builder setObjectId(String objectId) {
            this.objectId = objectId;
            return this;
        }

        /**
         * The argument is dropped here, while the SDK's content keeps it and returns it from
         * getMessage.
         */
        public Builder setMessage(String message) {
            // the message only shows in Facebook's own request screen
            return this;
        }

        public GameRequestContent build() {
            return new GameRequestContent(this);
        }
    }
}
