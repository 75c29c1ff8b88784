// Stand-in for the Facebook SDK's GameRequestDialog: sends the request to its recipients and
// reports them on the main thread; SEND and ASKFOR without an object id are errors, as in the SDK.
package com.facebook.share.widget;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.model.GameRequestContent;

import java.util.List;

public class GameRequestDialog {
    public static final class Result {
        private final List<String> recipients;

        Result(List<String> recipients) {
            this.recipients = recipients;
        }

        public List<String> getRequestRecipients() {
            return recipients;
        }
    }

    private FacebookCallback<Result> callback;

    public GameRequestDialog(Activity activity) {
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Result> callback) {
        this.callback = callback;
    }

    public void show(final GameRequestContent content) {
        final boolean needsObject = content.getActionType() == GameRequestContent.ActionType.SEND
                || content.getActionType() == GameRequestContent.ActionType.ASKFOR;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (callback == null) return;
            if (needsObject && content.getObjectId() == null)
                callback.onError(new FacebookException("Object id should be provided if action type is send or askfor"));
            else callback.onSuccess(new Result(content.getRecipients()));
        });
    }
}
