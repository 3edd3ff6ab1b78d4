package com.ralvatro.ingame.common.models;

/**
 * Gson reply of the username check, {"available":true}. A missing key reads as not available.
 */
public class CheckUsernameResponse {
    private boolean available;

    public boolean isAvailable() {
        return this.available;
    }
}
