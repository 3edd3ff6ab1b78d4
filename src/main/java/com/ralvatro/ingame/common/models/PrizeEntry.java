/*
 * Gson-only holder for one user's entry in a prize, read from the JSON keys "userid" and
 * "username". The winner flag sits under the key "none", so it is set through setIsWinner rather
 * than from server data.
 */
package com.ralvatro.ingame.common.models;

import com.google.gson.annotations.SerializedName;

public class PrizeEntry {

    @SerializedName("userid")
    private String id;

    @SerializedName(value = "username")
    private String userName;

    @SerializedName(value = "none")
    private boolean isWinner;

    public PrizeEntry() {
    }

    public String getId() {
        return id;
    }

    public String getUserName() {
        return userName;
    }

    public boolean isWinner() {
        return isWinner;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIsWinner(boolean isWinner) {
        this.isWinner = isWinner;
    }

    public void setUserName(String name) {
        this.userName = name;
    }
}
