/*
 * Links one user to a Prize in the PrizeWinner table, with the score and a tie flag. Raw is the
 * shape Gson parses; hydrate copies a Raw into this object and builds a User from its id and name,
 * while Prize.hydrate supplies the owning prize.
 */
package com.ralvatro.ingame.common.models;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.UUID;

@DatabaseTable(tableName = "PrizeWinner")
public class PrizeWinner implements Serializable {
    /**
     * Generated by ORMLite on insert when left unset.
     */
    @DatabaseField(allowGeneratedIdInsert = true, generatedId = true)
    private UUID id;

    @DatabaseField()
    private long points;

    @DatabaseField(foreign = true)
    private Prize prize;

    @DatabaseField(foreign = true, foreignAutoRefresh = true)
    private User user;

    @DatabaseField()
    private boolean isTie;

    public PrizeWinner() {
    }

    public long getPoints() {
        return points;
    }

    public Prize getPrize() {
        return prize;
    }

    public User getUser() {
        return user;
    }

    /**
     * Only the username and id are copied into the new User; points and the tie flag come straight
     * from the raw entry.
     */
    public void hydrate(Raw raw) {
        User user = new User();
        user.setUsername(raw.username);
        user.setId(raw.userid);
        this.setUser(user);

        this.setPoints(raw.points);
        this.setTied(raw.isTied);
    }

    public boolean isTied() {
        return isTie;
    }

    public void setPoints(long points) {
        this.points = points;
    }

    public void setPrize(Prize prize) {
        this.prize = prize;
    }

    public void setTied(boolean tie) {
        isTie = tie;
    }

    public void setUser(User user) {
        this.user = user;
    }

    /**
     * Column name of the foreign prize field, for querying the winners of one prize.
     */
    public static String PRIZE_ID = "prize_id";

    /**
     * The JSON "score" key fills points; isTied stays false when the key is absent.
     */
    public class Raw {
        @SerializedName("score")
        public long points;

        public String userid;
        public String username;
        public boolean isTied = false;
    }
}
