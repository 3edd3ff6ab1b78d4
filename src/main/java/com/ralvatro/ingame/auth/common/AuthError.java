/*
 * Turns a failed network call into an AuthError that carries a user-facing message and a type
 * naming the form field the server rejected. getAuthError starts from a Default error that wraps
 * the original response, then reads the response body as JSON. A "password" key takes priority
 * over the others. When both "email" and "username" are present, the username error is built last
 * and replaces the email one. Malformed JSON is printed and leaves the error built so far.
 */
package com.ralvatro.ingame.auth.common;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;
import com.ralvatro.ingame.R;
import com.ralvatro.ingame.core.GsonRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthError extends VolleyError {
    public static enum AuthErrorType {
        Default, Email, Username, Password
    }

    /**
     * Placeholder tokens in the localized messages, replaced by the "value" string the server
     * sends for the rejected field.
     */
    private static String ERROR_KEY_USERNAME = "{displayName}";
    private static String ERROR_KEY_EMAIL = "{emailAddress}";

    public AuthError() {
        super();
    }

    public AuthError(NetworkResponse response) {
        super(response);
    }

    public AuthError(String exceptionMessage) {
        super(exceptionMessage);
    }

    public AuthError(String exceptionMessage, Throwable reason) {
        super(exceptionMessage, reason);
    }

    public AuthError(Throwable cause) {
        super(cause);
    }

    public static AuthError getAuthError(VolleyError volleyError, Context context) {
        // Only this Default error keeps the network response; the field-specific errors below are
        // built from a message alone.
        AuthError error = new AuthError(volleyError.networkResponse);
        error.errorType = AuthErrorType.Default;

        if (volleyError.networkResponse != null && volleyError.networkResponse.data != null) {
            String json = GsonRequest.getResponseText(volleyError.networkResponse);
            JSONObject jsonObject;
            try {
                jsonObject = new JSONObject(json);

                if (jsonObject.has("password")) {
                    error = new AuthError(context.getString(R.string.error_invalid_password));
                    error.setErrorType(AuthErrorType.Password);
                } else {
                    if (jsonObject.has("email")) {
                        // getJSONObject and getString throw JSONException when the key is not an
                        // object or has no "value"; the catch then returns whichever error was
                        // built before.
                        JSONObject emailJson = jsonObject.getJSONObject("email");
                        String message = context.getString(R.string.error_email_exists)
                                .replace(ERROR_KEY_EMAIL, emailJson.getString("value"));

                        error = new AuthError(message);
                        error.setErrorType(AuthErrorType.Email);
                    }

                    if (jsonObject.has("username")) {
                        JSONObject usernameJson = jsonObject.getJSONObject("username");
                        String message = context.getString(R.string.error_user_exists)
                                .replace(ERROR_KEY_USERNAME, usernameJson.getString("value"));

                        error = new AuthError(message);
                        error.setErrorType(AuthErrorType.Username);
                    }
                }
            } catch (JSONException e) {
                // On a parse failure the caller still gets an error, usually the Default one.
                e.printStackTrace();
            }
        }

        return error;
    }

    /**
     * Public, so callers may set it directly as well as through setErrorType.
     */
    public AuthErrorType errorType;

    public AuthErrorType getErrorType() {
        return errorType;
    }

    public void setErrorType(AuthErrorType errorType) {
        this.errorType = errorType;
    }
}
