/*
 * Models a prize that ORMLite stores in the Prize table and Gson fills from server JSON. After
 * parsing, hydrate must run: it derives the primary key from the prize type and prize id, and
 * turns the raw currentWinners array into PrizeWinner objects that point back at this prize and
 * join the winners collection. The prize type string drives both the is...Prize checks and which
 * asset path getImageUrl builds. The static strings are column names for queries against this
 * table.
 */
package com.ralvatro.ingame.common.models;

import com.ralvatro.ingame.common.data.Routes;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

@DatabaseTable(tableName = "Prize")
public class Prize {
    @DatabaseField
    private int count;

    @DatabaseField(canBeNull = true)
    private String gameId;

    @DatabaseField(id = true)
    private int id;

    @DatabaseField
    private String name;

    @DatabaseField
    @SerializedName("prizeid")
    private String prizeId;

    @DatabaseField
    private String prizeType;

    @DatabaseField
    @SerializedName("scoreNeeded")
    private int scoreNeeded;

    @DatabaseField(canBeNull = true)
    private String seasonId;

    @DatabaseField
    @SerializedName("sortOrder")
    public int sortOrder;

    @DatabaseField(canBeNull = true)
    private String teamId;

    @DatabaseField
    private boolean tieInLastPlace;

    /**
     * Gson maps this field to the JSON key "none", so server winner data lands in currentWinners
     * instead; this collection is filled by ORMLite on load or by hydrate.
     */
    @ForeignCollectionField
    @SerializedName(value = "none")
    private Collection<PrizeWinner> winners;
    /**
     * Raw winner entries as Gson parsed them; not stored in the table, and read only by hydrate.
     */
    private PrizeWinner.Raw[] currentWinners;

    /**
     * Column names matching the fields, for building ORMLite queries; PRIZE_ID names the id column
     * that holds the derived key.
     */
    public static String SEASON_ID = "seasonId";
    public static String TEAM_ID = "teamId";
    public static String GAME_ID = "gameId";
    public static String PRIZE_ID = "id";

    /**
     * The prizeType values tested by isSeasonPrize, isGamePrize and isInstantWinPrize.
     */
    public static final class PrizeTypes {
        public static final String SEASON = "season";
        public static final String GAME = "game";
        public static final String INSTANT = "instant";
    }

    public Prize() {
    }

    public int getCount() {
        return count;
    }

    public String getGameId() {
        return gameId;
    }

    /**
     * Computed rather than read from the id field, so two prizes with the same type and prize id
     * share a key; type "game" with prize id "p1" hashes the string "game|p1". A null type or
     * prize id becomes the text "null" inside that string.
     */
    public int getId() {
        return (this.prizeType + "|" + this.prizeId).hashCode();
    }

    public String getImageUrl(int scale) {
        String fileNameSuffix = String.format("@%dx", scale);
        if(scale == 1){
            fileNameSuffix = "";
        }
        if(isSeasonPrize()) {
            return String.format("%steams/%s/season/%s/prizes/%s/assets/logo%s.png", Routes.Base.CloudFront, this.getTeamId(), this.getSeasonId(), this.getPrizeId(), fileNameSuffix);
        }else{
            return String.format("%sgames/%s/prizes/%s/assets/logo%s.png", Routes.Base.CloudFront, this.getGameId(), this.getPrizeId(), fileNameSuffix);
        }

    }

    public String getName(){
        return name;
    }

    public String getPrizeId() {
        return prizeId;
    }

    public String getPrizeType() {
        return prizeType;
    }

    public int getScoreNeeded() {
        return scoreNeeded;
    }

    public String getSeasonId() {
        return seasonId;
    }

    public String getTeamId() {
        return teamId;
    }

    /**
     * Returns a new list holding the winners, so callers can change it without touching the stored
     * collection; null when winners was never set.
     */
    public ArrayList<PrizeWinner> getWinners() {
        if(winners != null) {
            return new ArrayList<>(winners);
        } else {
            return null;
        }
    }

    /**
     * Run after Gson parsing and before saving: sets the id field from getId and appends one
     * PrizeWinner per raw entry to winners, returning only the ones made in this call. A second
     * call appends the raw winners again. When currentWinners is null it becomes an empty array
     * and the returned list is empty.
     */
    public List<PrizeWinner> hydrate() {
        if(winners == null){
            winners = new ArrayList<>();
        }
        this.id = this.getId();


        List<PrizeWinner> prizeWinners = new ArrayList<>();
        if (currentWinners != null) {
            for (int i = 0; i < currentWinners.length; i++) {
                PrizeWinner item = new PrizeWinner();
                item.hydrate(currentWinners[i]);
                item.setPrize(this);
                winners.add(item);
                prizeWinners.add(item);
            }
        } else {
            currentWinners = new PrizeWinner.Raw[0];
        }
        return prizeWinners;
    }

    public boolean isGamePrize() {
        return "game".equals(getPrizeType());
    }

    public boolean isInstantWinPrize() {
        return "instant".equals(getPrizeType());
    }

    public boolean isSeasonPrize() {
        return "season".equals(getPrizeType());
    }

    public boolean isTieInLastPlace() {
        return tieInLastPlace;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPrizeId(String prizeId) {
        this.prizeId = prizeId;
    }

    public void setPrizeType(String prizeType) {
        this.prizeType = prizeType;
    }

    public void setScoreNeeded(int scoreNeeded) {
        this.scoreNeeded = scoreNeeded;
    }

    public void setSeasonId(String seasonId) {
        this.seasonId = seasonId;
    }

    public void setTeamId(String teamId) {
        this.teamId = teamId;
    }

    public void setTieInLastPlace(boolean tieInLastPlace) {
        this.tieInLastPlace = tieInLastPlace;
    }

    public void setWinners(ArrayList<PrizeWinner> winners) {
        this.winners = winners;
    }

}
