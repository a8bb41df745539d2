package uk.co.senab.blueNotify.model;

/**
 * Pairs an extended access token with the expiry value returned for it.
 */
public class ExtendAccessTokenResponse {

	private String token;
	private long expiresAt;

	/**
	 * Constructor
	 * 
	 * @param token
	 *            - Extended Access Token
	 * @param expiresAt
	 *            - Expiration Time
	 */
	public ExtendAccessTokenResponse(String token, long expiresAt) {
		this.token = token;
		this.expiresAt = expiresAt;
	}
}
