package com.facebook;

/**
 * Stand-in for the Facebook SDK's AccessToken (sign-in services are not rebuilt here). A token is
 * issued by the stand-in LoginManager for one account and carries that account's name and email,
 * from which GraphRequest answers "me". Stand-in tokens do not expire.
 */
public final class AccessToken {

    private static AccessToken current;

    private final String token;
    private final String userId;
    final String name;
    final String email;

    public AccessToken(String token, String userId, String name, String email) {
        this.token = token;
        this.userId = userId;
        this.name = name;
        this.email = email;
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        current = accessToken;
    }

    public static boolean isCurrentAccessTokenActive() {
        return current != null;
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }
}
