/*
 * Holds the state of one signed-in session: two token strings, when the session began, a map of
 * named URLs and the current User. All fields are plain and set through setters, with no ORMLite
 * or Gson annotations. isFacebookUser returns true only for a non-empty accessToken, so null or ""
 * gives false.
 */
package com.ralvatro.ingame.common.models;

import java.util.Date;
import java.util.Map;

public class Session {

    private String accessToken;
    private Date sessionStarted;
    private String token;
    private Map<String, String> urls;
    private User user;

    public Session(){
    }

    public String getAccessToken() {
        return accessToken;
    }

    public Date getSessionStarted() {
        return sessionStarted;
    }

    public String getToken() {
        return token;
    }

    public Map<String, String> getUrls() {
        return urls;
    }

    public User getUser() {
        return user;
    }

    public boolean isFacebookUser() {
        return accessToken != null && !accessToken.isEmpty();
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public void setSessionStarted(Date sessionStarted) {
        this.sessionStarted = sessionStarted;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setUrls(Map<String,String> urls) {
        this.urls = urls;
    }

    public void setUser(User user) {
        this.user = user;
    }
}
