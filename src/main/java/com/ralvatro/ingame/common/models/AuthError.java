/*
 * Maps a failed network response to one user-facing error with a category, reading the JSON error
 * body and filling message templates from string resources. Only fromANError sets the type;
 * objects from the constructors keep a null type until setErrorType is called.
 */
package com.ralvatro.ingame.common.models;

import android.content.Context;
import android.support.annotation.NonNull;

import com.androidnetworking.error.ANError;
import com.ralvatro.ingame.R;
import com.ralvatro.ingame.core.StringUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthError {

    private static String ERROR_KEY_EMAIL = "{emailAddress}";

    private static String ERROR_KEY_USERNAME = "{displayName}";

    /** Registration / Update Properties (Validation Errors) */

    /**
     * The type of error (email/username)
     */
    private AuthErrorType errorType;

    /**
     * The error message if their is a validation error
     */
    private String errorMessage;

    public AuthError() {
    }

    public AuthError(@NonNull String errorMessage) {
        this.errorMessage = errorMessage;
    }

    /**
     * Returns Default with a null message when the body is empty or null, when it is not JSON, or
     * when it has none of the recognised keys.
     */
    public static AuthError fromANError(@NonNull ANError error, @NonNull Context context) {
        AuthError authError = new AuthError();
        authError.errorType = AuthErrorType.Default;

        if (StringUtil.isEmptyOrNull(error.getErrorBody()))
            return authError;

        String errorBody = error.getErrorBody();

        // Should be mapped to a user-friendly validation error message
        try {
            JSONObject jsonObject = new JSONObject(errorBody);
            // A password key takes priority and skips the email and username checks.
            if (jsonObject.has("password")) {
                authError = new AuthError(context.getString(R.string.error_invalid_password));
                authError.setErrorType(AuthError.AuthErrorType.Password);
            } else {
                if (jsonObject.has("email")) {
                    JSONObject emailObject = jsonObject.getJSONObject("email");
                    String errorMessage = context.getString(R.string.error_email_exists);

                    // replace the token with the email address, if possible
                    errorMessage = errorMessage.replace(AuthError.ERROR_KEY_EMAIL,
                            emailObject.getString("value"));

                    authError = new AuthError(errorMessage);
                    authError.setErrorType(AuthError.AuthErrorType.Email);
                }
                // Checked after email, so when both keys are present the username error replaces
                // the email one.
                if (jsonObject.has("username")) {
                    JSONObject usernameObject = jsonObject.getJSONObject("username");
                    String errorMessage = context.getString(R.string.error_user_exists);

                    // replace the token with the username, if possible
                    errorMessage = errorMessage.replace(AuthError.ERROR_KEY_USERNAME,
                            usernameObject.getString("value"));

                    authError = new AuthError(errorMessage);
                    authError.setErrorType(AuthError.AuthErrorType.Username);
                }
            }


        } catch (JSONException exception) {
            // On a JSON failure the trace is printed and whatever authError holds at that moment
            // is returned.
            exception.printStackTrace();
        }

        return authError;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public AuthErrorType getErrorType() {
        return errorType;
    }

    public void setErrorType(AuthErrorType errorType) {
        this.errorType = errorType;
    }

    /**
     * Enum to describe the type of error
     */
    public enum AuthErrorType {
        Default,
        Email,
        Username,
        Password
    }
}
