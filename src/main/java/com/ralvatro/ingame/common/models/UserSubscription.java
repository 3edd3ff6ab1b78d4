/*
 * A user's subscription to a channel, stored by ORMLite with a key hashed from the user id and
 * channel, alongside the team name, active game id and a disabled flag. getId() derives the key on
 * each call and hydrate() copies it into the id column.
 */
package com.ralvatro.ingame.common.models;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "UserSubscription")
public class UserSubscription {

    public static String SUBSCRIPTION_ID = "id";

    public static String CHANNEL = "channel";

    public static String USER_ID = "user_id";

    @DatabaseField
    private String activeGameId;

    @DatabaseField
    private String channel;

    @DatabaseField
    private boolean disabled;

    @DatabaseField(id = true)
    private int id;

    @DatabaseField
    private String teamName;

    @DatabaseField(foreign = true)
    private User user;

// Object Creation

    public static int idForUserAndChannel( String userId, String channel ) {
        // Example: user "u1" on channel "c" hashes the string "u1|c"; a null channel concatenates
        // as "null".
        return (userId + "|" + channel).hashCode();
    }

// Simple Getters / Setters

    public String getActiveGameId() {
        return activeGameId;
    }

    public String getChannel() {
        return channel;
    }

    /**
     * Derived rather than read from the id field, and it requires a user to be set.
     */
    public int getId() {
        return idForUserAndChannel(user.getId(), getChannel());
    }

    public String getTeamName() {
        return teamName;
    }

    public User getUser() {
        return user;
    }

    /**
     * Call after setting the user and channel so the stored key matches them.
     */
    public void hydrate() {
        id = getId();
    }

    public boolean isDisabled() {
        return disabled;
    }

    public void setActiveGameId( String gameId ) {
        activeGameId = gameId;
    }

    public void setChannel( String channel ) {
        this.channel = channel;
    }

    public void setDisabled( boolean disabled ) {
        this.disabled = disabled;
    }

    public void setTeamName( String teamName ) {
        this.teamName = teamName;
    }

    public void setUser( User user ) {
        this.user = user;
    }
}
