package uk.co.senab.blueNotify.xmpp;

import android.net.Uri;

import org.a.a.SASLMechanism;

/**
 * Facebook chat's SASL mechanism X-FACEBOOK-PLATFORM: the server's challenge
 * is answered with the application id and the user's access token.
 */
public final class FacebookSaslMechanism extends SASLMechanism {

    private String apiKey;

    private String accessToken;

    @Override
    protected String authenticate(String apiKey, String host, String accessToken) {
        this.apiKey = apiKey;
        this.accessToken = accessToken;
        // Nothing is sent when authentication starts; the key and token are used only once the
        // challenge arrives.
        return null;
    }

    @Override
    protected String challengeReceived(String challenge) {
        // The challenge is a query string. The leading "?" lets Uri parse it as one.
        Uri params = Uri.parse("?" + challenge);
        // call_id is the current time in milliseconds, so each response differs.
        return "method=" + Uri.encode(params.getQueryParameter("method"))
                + "&nonce=" + Uri.encode(params.getQueryParameter("nonce"))
                + "&access_token=" + accessToken + "&api_key=" + apiKey
                + "&call_id=" + System.currentTimeMillis() + "&v=1.0";
    }
}
