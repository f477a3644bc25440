/*
 * Maps an HTTP status to a response outcome: 200 gives OK, 201 OK_REFRESH, 202 OK_REFRESH_RESEND,
 * and any other code INVALID_RESPONSE.
 */
package co.brivalix.analytics;

import java.net.HttpURLConnection;

public enum ResponseCode {
	OK,
	OK_REFRESH,
	OK_REFRESH_RESEND,
	INVALID_RESPONSE;
	
	public static ResponseCode fromHttpCode(int code) {
		ResponseCode c;
		switch (code) {
		case HttpURLConnection.HTTP_ACCEPTED:
			c = OK_REFRESH_RESEND;
			break;
		case HttpURLConnection.HTTP_CREATED:
			c = OK_REFRESH;
			break;
		case HttpURLConnection.HTTP_OK:
			c = OK;
			break;
		default:
			c = INVALID_RESPONSE;
			break;
		}
		return c;
	}
}
