// Stand-in for the Facebook SDK's GraphRequest: answers "/me" for the token's user (id, name,
// token_for_business, or the fields asked for), on the main thread as the SDK does.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

public class GraphRequest {
    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken token;
    private final String path;
    private final Bundle params;
    private final Callback callback;

    /**
     * The method argument is ignored and only the "/me" path is answered, unlike the SDK, which
     * sends any path to the Graph API.
     */
    public GraphRequest(AccessToken token, String graphPath, Bundle parameters, HttpMethod method, Callback callback) {
        this.token = token;
        this.path = graphPath;
        this.params = parameters;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken token, final GraphJSONObjectCallback callback) {
        return new GraphRequest(token, "/me", null, HttpMethod.GET,
                response -> callback.onCompleted(response.getJSONObject(), response));
    }

    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(() -> callback.onCompleted(execute()));
    }

    private GraphResponse execute() {
        if (token == null || token.isExpired()) {
            return new GraphResponse(null, new FacebookException("Invalid OAuth access token"));
        }
        if (!"me".equals(path.replace("/", ""))) {
            return new GraphResponse(null, new FacebookException("Unknown path components: " + path));
        }
        String fields = params == null ? null : params.getString("fields");
        JSONObject me = new JSONObject();
        try {
            for (String field : (fields == null ? "id,name" : fields).split(",")) {
                switch (field.trim()) {
                    case "id": me.put("id", token.userId); break;
                    case "name": me.put("name", token.userName); break;
                    case "token_for_business":
                        // A name-based UUID of the user id, so it is stable for each user but is
                        // not a value Facebook returns.
                        me.put("token_for_business", UUID.nameUUIDFromBytes(("business:" + token.userId).getBytes()).toString());
                        break;
                    default: return new GraphResponse(null, new FacebookException("Unknown field: " + field));
                }
            }
        } catch (JSONException e) {
            return new GraphResponse(null, new FacebookException(e.getMessage()));
        }
        return new GraphResponse(me, null);
    }
}
