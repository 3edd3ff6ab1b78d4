/*
 * Holds one prize a user won, filled by Gson from server JSON and stored through ORMLite. Dates
 * arrive as raw strings (gameDateTime, expires, redeemed) that are not persisted. hydrate parses
 * them as UTC into the Date fields, and those Date fields are the ones stored. Calling hydrate
 * after Gson fills an object is what sets the dates, and isRedeemed depends on that step.
 */
package com.ralvatro.ingame.common.models;

import com.ralvatro.ingame.core.StringUtil;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

@DatabaseTable(tableName = "UserPrize")
public class UserPrize {
    @SerializedName("expires")
    private String expires;
    /**
     * Gson maps this field to the key "none2", so the server's expiry string reaches it only
     * through hydrate or the setter.
     */
    @SerializedName("none2")
    @DatabaseField
    private Date expiresDateTime;
    @SerializedName("none")
    @DatabaseField
    private Date gameDateTime;
    @DatabaseField
    private String gameDescription;
    @SerializedName("gameid")
    @DatabaseField
    private String gameId;
    @DatabaseField(id = true)
    private String id;
    @DatabaseField
    private String name;
    @SerializedName("prizeid")
    @DatabaseField
    private String prizeId;
    @DatabaseField
    private String prizeRedemptionText;
    @SerializedName("gameDateTime")
    private String rawGameDateTime;
    /**
     * With no annotation, Gson reads this from the JSON key "redeemed", which is the field name.
     * It is not a database column.
     */
    private String redeemed;
    @SerializedName("none3")
    @DatabaseField
    private Date redeemedDateTime;
    @DatabaseField
    private long score;
    @SerializedName("team")
    @DatabaseField
    private String teamName;
    @DatabaseField
    private String teamRedemptionText;

    /**
     * Tries the whole-second form first, then the form with a .SSS fraction. It returns null if
     * neither parses. 'Z' is a quoted literal, and the time is read as UTC.
     */
    private Date stringToDate(String dateString) {
        Date date = stringToDateWithFormat(dateString, new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'"));
        if (date == null) {
            return stringToDateWithFormat(dateString, new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"));
        }
        return date;
    }

    /**
     * A ParseException is swallowed and null is returned, which lets stringToDate fall through to
     * the fractional pattern. A null from both patterns still reaches the setter in hydrate.
     */
    private Date stringToDateWithFormat(String dateString, SimpleDateFormat simpleDateFormat) {
        Date date = null;
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            date = simpleDateFormat.parse(dateString);
        } catch (ParseException e) {
        }
        return date;
    }

    /**
     * Copies the raw strings and scalar fields, then hydrate rebuilds the Dates from those
     * strings. The Date fields themselves are not copied, so the clone has dates only where the
     * raw strings were set.
     */
    public UserPrize clone() {
        UserPrize clone = new UserPrize();
        clone.id = this.id;
        clone.gameId = this.gameId;
        clone.gameDescription = this.gameDescription;
        clone.prizeId = this.prizeId;
        clone.name = this.name;
        clone.rawGameDateTime = this.rawGameDateTime;
        clone.teamName = this.teamName;
        clone.score = this.score;
        clone.expires = this.expires;
        clone.redeemed = this.redeemed;
        clone.teamRedemptionText = this.teamRedemptionText;
        clone.hydrate();
        return clone;
    }

    public Date getExpiresDateTime() {
        return this.expiresDateTime;
    }

    public Date getGameDateTime() {
        return this.gameDateTime;
    }

    public String getGameDescription() {
        return this.gameDescription;
    }

    public String getGameId() {
        return this.gameId;
    }

    public String getId() {
        return this.id;
    }

    public String getName() {
        return this.name;
    }

    public String getPrizeId() {
        return this.prizeId;
    }

    public String getPrizeRedemptionText() {
        return this.prizeRedemptionText;
    }

    public Date getRedeemedDateTime() {
        return this.redeemedDateTime;
    }

    public long getScore() {
        return this.score;
    }

    public String getTeamName() {
        return this.teamName;
    }

    public String getTeamRedemptionText() {
        return this.teamRedemptionText;
    }

    /**
     * Each non-empty raw string replaces its Date, with null when no pattern matches. Empty or
     * null strings leave the existing Date alone, so calling hydrate on a prize loaded from the
     * database keeps the stored dates.
     */
    public void hydrate() {
        if (!StringUtil.isEmptyOrNull(this.rawGameDateTime)) {
            setGameDateTime(stringToDate(this.rawGameDateTime));
        }
        if (!StringUtil.isEmptyOrNull(this.expires)) {
            setExpiresDateTime(stringToDate(this.expires));
        }
        if (!StringUtil.isEmptyOrNull(this.redeemed)) {
            setRedeemedDateTime(stringToDate(this.redeemed));
        }
    }

    /**
     * True once a redeemed date has been parsed or set. A redeemed string that fails to parse
     * leaves the prize counted as not redeemed.
     */
    public boolean isRedeemed() {
        return this.redeemedDateTime != null;
    }

    public void setExpiresDateTime(Date expiresDateTime) {
        this.expiresDateTime = expiresDateTime;
    }

    public void setGameDateTime(Date gameDateTime) {
        this.gameDateTime = gameDateTime;
    }

    public void setGameDescription(String gameDescription) {
        this.gameDescription = gameDescription;
    }

    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPrizeId(String prizeId) {
        this.prizeId = prizeId;
    }

    public void setPrizeRedemptionText(String prizeRedemptionText) {
        this.prizeRedemptionText = prizeRedemptionText;
    }

    public void setRedeemedDateTime(Date redeemedDateTime) {
        this.redeemedDateTime = redeemedDateTime;
    }

    public void setScore(long score) {
        this.score = score;
    }

    public void setTeamName(String teamName) {
        this.teamName = teamName;
    }

    public void setTeamRedemptionText(String teamRedemptionText) {
        this.teamRedemptionText = teamRedemptionText;
    }
}
