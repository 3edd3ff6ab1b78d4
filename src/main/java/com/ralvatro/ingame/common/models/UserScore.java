/*
 * Records a user's score for one game or for a season and team, persisted by ORMLite and passed
 * between Android components as a Parcelable. Its primary key is a hash of the user id with either
 * the season and team or the game id; getId() computes it and hydrate() stores it. Setting the
 * user's answers recomputes the chances and remaining double downs. The Parcel constructor and
 * writeToParcel must keep the same field order, and userAnswers is not carried through a Parcel.
 */
package com.ralvatro.ingame.common.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.ralvatro.ingame.core.StringUtil;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.List;

@DatabaseTable(tableName = "UserScore")
public class UserScore implements Parcelable {

    public static String GAME_ID = "gameId";

    public static String SEASON_ID = "seasonId";

    public static String TEAM_ID = "teamId";

    public static String USER_ID = "user_id";

    /**
     * Starting allowance; the stored doubleDownCount is what remains after used double downs are
     * subtracted.
     */
    public static int DEFAULT_DOUBLE_DOWN_COUNT = 3;

    @DatabaseField(id = true)
    private int id;

    @DatabaseField
    private long chances = 0;

    @DatabaseField
    private long doubleDownCount;

    @DatabaseField(canBeNull = true)
    private String gameId;

    @DatabaseField
    private long points;

    @DatabaseField(canBeNull = true)
    private String seasonId;

    @DatabaseField(canBeNull = true)
    private String teamId;

    @DatabaseField(foreign = true)
    private User user;

    private List<UserAnswer> userAnswers;

    /**
     * New scores start with the full double-down allowance.
     */
    public UserScore() {
        doubleDownCount = DEFAULT_DOUBLE_DOWN_COUNT;
    }

    /**
     * When season and team are both set the game id is ignored, e.g. "u1|s2|t3" is hashed; if
     * either is empty or null, "u1|g7" is hashed instead, and a null id formats as "null".
     */
    public static int idForUserScore(String userId, String seasonId, String teamId, String gameId) {
        if (StringUtil.isEmptyOrNull(seasonId) || StringUtil.isEmptyOrNull(teamId)) {
            return String.format("%s|%s", userId, gameId).hashCode();
        } else {
            return String.format("%s|%s|%s", userId, seasonId, teamId).hashCode();
        }
    }

// Parcelable

    @Override
    public int describeContents() {
        return 0;
    }

// Simple Getters / Setters

    public long getChances() {
        return chances;
    }

    public long getDoubleDownCount() {
        return doubleDownCount;
    }

    public String getGameId() {
        return gameId;
    }

    /**
     * Computed on every call rather than read from the id field, and it requires a user to be set.
     */
    public int getId() {
        return idForUserScore(user.getId(), getSeasonId(), getTeamId(), getGameId());
    }

    public long getPoints() {
        return points;
    }

    public String getSeasonId() {
        return seasonId;
    }

    public String getTeamId() {
        return teamId;
    }

    public User getUser() {
        return user;
    }

    public List<UserAnswer> getUserAnswers() {
        return userAnswers;
    }

    /**
     * Unlike getId(), this tolerates a missing user.
     */
    public String getUserId() {
        return user != null ? user.getId() : null;
    }

    /**
     * Copies the derived key into the id column; call after the user and ids are set so the stored
     * key matches them.
     */
    public void hydrate() {
        id = getId();
    }

    public void setChances( long chances ) {
        this.chances = chances;
    }

    /**
     * Clamps to zero, e.g. an allowance of 3 minus 5 used double downs stores 0 rather than -2.
     */
    public void setDoubleDownCount( long doubleDownCount ) {
        if( doubleDownCount < 0 ) {
            doubleDownCount = 0;
        }

        this.doubleDownCount = doubleDownCount;
    }

    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

    public void setPoints(long points) {
        this.points = points;
    }

    public void setSeasonId(String seasonId) {
        this.seasonId = seasonId;
    }

    public void setTeamId(String teamId) {
        this.teamId = teamId;
    }

    public void setUser(User user) {
        this.user = user;
    }

    /**
     * The counters are recomputed immediately from the new list.
     */
    public void setUserAnswers( List<UserAnswer> userAnswers ) {
        this.userAnswers = userAnswers;

        updateCounters();
    }

    /**
     * Example: answers [plain, double down, double down on a revoked question] give chances 1+2+2
     * = 5, one used double down, so 3-1 = 2 remain; a null list gives 0 chances and the full 3.
     */
    public void updateCounters() {
        long chances = 0,
             doubleDownCount = 0;

        if( userAnswers != null ) {
            for( UserAnswer userAnswer : userAnswers ) {
                // Only double downs on a present, non-revoked question use up the allowance.
                if( userAnswer.isDoubleDown() &&
                        userAnswer.getQuestion() != null &&
                        !userAnswer.getQuestion().isRevoked() ) {
                    doubleDownCount++;
                }

                // A double down still earns two chances even when its question is revoked.
                chances += userAnswer.isDoubleDown() ? 2 : 1;
            }
        }

        setDoubleDownCount( DEFAULT_DOUBLE_DOWN_COUNT - doubleDownCount );
        setChances( chances );
    }

// Parcelable Interface

    public static final Parcelable.Creator<UserScore> CREATOR = new Parcelable.Creator<UserScore>() {
        @Override
        public UserScore createFromParcel(Parcel in) {
            return new UserScore(in);
        }

        @Override
        public UserScore[] newArray(int size) {
            return new UserScore[size];
        }
    };

    /**
     * Reads fields in exactly the order writeToParcel writes them; userAnswers stays null.
     */
    public UserScore(Parcel in) {
        id = in.readInt();
        user = in.readParcelable(User.class.getClassLoader());
        seasonId = in.readString();
        teamId = in.readString();
        gameId = in.readString();
        doubleDownCount = in.readLong();
        points = in.readLong();
        chances = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Field order here must match the Parcel constructor's reads.
        dest.writeInt(id);
        dest.writeParcelable(user, flags);
        dest.writeString(seasonId);
        dest.writeString(teamId);
        dest.writeString(gameId);
        dest.writeLong(doubleDownCount);
        dest.writeLong(points);
        dest.writeLong(chances);
    }
}
