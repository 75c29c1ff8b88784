// Stand-in for the Facebook SDK's AccessToken: issued by the stand-in LoginManager for the
// device's Facebook user, valid for 60 days.
package com.facebook;

import java.util.Set;
import java.util.UUID;

public final class AccessToken {
    private static AccessToken current;

    private final String token = UUID.randomUUID().toString();
    private final long expires = System.currentTimeMillis() + 60L * 24 * 3600 * 1000;
    private final Set<String> permissions;
    final String userId;
    final String userName;

    public AccessToken(String userId, String userName, Set<String> permissions) {
        this.userId = userId;
        this.userName = userName;
        this.permissions = permissions;
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    /**
     * Only sets the field here, whereas the SDK's version also caches the token and broadcasts the
     * change.
     */
    public static void setCurrentAccessToken(AccessToken accessToken) {
        current = accessToken;
    }

    public boolean isExpired() {
        return System.currentTimeMillis() >= expires;
    }

    public Set<String> getPermissions() {
        return permissions;
    }

    @Override
    public String toString() {
        return "{AccessToken token:" + token + " user:" + userId + " permissions:" + permissions + "}";
    }
}
