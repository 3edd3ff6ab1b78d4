package com.ralvatro.ingame.common.models;

/**
 * Gson reply of the password reset, {"message":"..."}. The message is shown to the user as is.
 */
public class ForgotPasswordResponse {
    private String message;

    public String getMessage() {
        return this.message;
    }
}
