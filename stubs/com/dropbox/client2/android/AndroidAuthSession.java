package com.dropbox.client2.android;

import android.content.Context;

import com.dropbox.client2.session.AppKeyPair;

import java.util.UUID;

/**
 * Part of the Dropbox SDK v1 replacement (see DropboxAPI). Sign-in is an outside service, so this
 * is a plain stand-in: starting the OAuth2 sign-in succeeds at once with a new token, which
 * finishAuthentication makes the session's own.
 */
public class AndroidAuthSession {
    private final AppKeyPair mAppKeyPair;
    private String mAccessToken;
    private String mPendingToken;

    public AndroidAuthSession(AppKeyPair appKeyPair) {
        mAppKeyPair = appKeyPair;
    }

    public AndroidAuthSession(AppKeyPair appKeyPair, String accessToken) {
        mAppKeyPair = appKeyPair;
        mAccessToken = accessToken;
    }

    /**
     * Unlike the SDK, this opens no sign-in activity and ignores the context, so a random UUID is
     * ready as the token at once.
     */
    public void startOAuth2Authentication(Context context) {
        mPendingToken = UUID.randomUUID().toString();
    }

    public boolean authenticationSuccessful() {
        return mPendingToken != null;
    }

    public void finishAuthentication() throws IllegalStateException {
        if (mPendingToken == null) {
            throw new IllegalStateException("no sign-in to finish");
        }
        mAccessToken = mPendingToken;
        mPendingToken = null;
    }

    public String getOAuth2AccessToken() {
        return mAccessToken;
    }

    public boolean isLinked() {
        return mAccessToken != null;
    }

    public void unlink() {
        mAccessToken = null;
    }
}
