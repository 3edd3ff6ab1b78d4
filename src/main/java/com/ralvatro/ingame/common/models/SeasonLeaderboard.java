/*
 * Gson-only holder for one season's leaderboard: season id, name and title, plus the prizes on its
 * prizeboard. The Prize objects arrive unhydrated, so each one's hydrate must run before its key
 * or winners are used.
 */
package com.ralvatro.ingame.common.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SeasonLeaderboard {

    /**
     * Read from the JSON key prizeboard; null when the key is missing.
     */
    @SerializedName(value = "prizeboard")
    private List<Prize> prizeboard;

    @SerializedName(value = "seasonId")
    private String seasonId;

    @SerializedName(value = "seasonName")
    private String seasonName;

    @SerializedName(value = "seasonTitle")
    private String seasonTitle;

    public SeasonLeaderboard() {
    }

    public List<Prize> getPrizeboard() {
        return prizeboard;
    }

    public String getSeasonId() {
        return seasonId;
    }

    public String getSeasonName() {
        return seasonName;
    }

    public String getSeasonTitle() {
        return seasonTitle;
    }

    public void setPrizeboard(List<Prize> leaderboard) {
        this.prizeboard = leaderboard;
    }

    public void setSeasonId(String seasonId) {
        this.seasonId = seasonId;
    }

    public void setSeasonName(String seasonName) {
        this.seasonName = seasonName;
    }

    public void setSeasonTitle(String seasonTitle) {
        this.seasonTitle = seasonTitle;
    }
}
