/*
 * Carries one response listing channels plus games split into active, completed and future groups,
 * filled by Gson from the JSON keys named in the annotations.
 */
package com.ralvatro.ingame.common.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ChannelResult {

    /**
     * A list whose key is absent from the JSON stays null rather than empty.
     */
    @SerializedName("activeGames")
    private List<Game> activeGames;

    @SerializedName("channels")
    private List<Channel> channels;

    @SerializedName("completedGames")
    private List<Game> completedGames;

    /**
     * Future games are the ones DateTimeFormat describes by start time rather than by state.
     */
    @SerializedName("futureGames")
    private List<Game> futureGames;

    public List<Game> getActiveGames() {
        return activeGames;
    }

    public List<Channel> getChannels() {
        return channels;
    }

    public List<Game> getCompletedGames() {
        return completedGames;
    }

    public List<Game> getFutureGames() {
        return futureGames;
    }

    public void setActiveGames(List<Game> activeGames) {
        this.activeGames = activeGames;
    }

    public void setChannels(List<Channel> channels) {
        this.channels = channels;
    }

    public void setCompletedGames(List<Game> completedGames) {
        this.completedGames = completedGames;
    }

    public void setFutureGames(List<Game> futureGames) {
        this.futureGames = futureGames;
    }
}
