/*
 * Represents a user group. Its id, name, channel id and prizes-and-rules text persist through
 * ORMLite, while the season leaderboard and member subscriptions are held only in memory and
 * travel between Android components through toBundle and fromBundle. The two bundle methods must
 * use the same keys; the literal "id" and "name" keys equal the matching SERIALIZABLE_PROPERTY
 * constants. getSortedSeasonLeaderboard ranks a copy of the leaderboard, and isMaster looks up one
 * user's role in the subscriptions.
 */
package com.ralvatro.ingame.common.models;

import android.os.Bundle;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

@DatabaseTable(tableName = "UserGroup")
public class UserGroup {
    public static final String SERIALIZABLE_PROPERTY_CHANNEL_ID = "channelId";
    public static final String SERIALIZABLE_PROPERTY_ID = "id";
    public static final String SERIALIZABLE_PROPERTY_NAME = "name";
    public static final String SERIALIZABLE_PROPERTY_PRIZES_AND_RULES = "prizesAndRules";
    public static final String SERIALIZABLE_PROPERTY_SEASON_LEADERBOARD = "seasonLeaderboard";
    public static final String SERIALIZABLE_PROPERTY_USER_SUBSCRIPTIONS = "userSubscriptions";
    public static String ID = "id";
    @DatabaseField
    private String channelId;
    @DatabaseField(id = true)
    private String id;
    @DatabaseField
    private String name;
    @DatabaseField
    private String prizesAndRules;
    private List<UserScore> seasonLeaderboard;
    private UserGroupSubscription[] userSubscriptions;

    /**
     * Expects a bundle made by toBundle. Both parcelable arrays must be present, because their
     * lengths are read directly. Each element must be a UserGroupSubscription or a UserScore, or
     * the cast throws.
     */
    public static UserGroup fromBundle(Bundle bundle) {
        UserGroup group = new UserGroup();
        group.id = bundle.getString("id");
        group.name = bundle.getString("name");
        group.channelId = bundle.getString(SERIALIZABLE_PROPERTY_CHANNEL_ID);
        group.prizesAndRules = bundle.getString(SERIALIZABLE_PROPERTY_PRIZES_AND_RULES);
        // After a bundle has been parceled, getParcelableArray returns a plain Parcelable[] rather
        // than the subclass array. The elements are therefore cast and copied one by one instead
        // of casting the whole array.
        Parcelable[] parcelableUserSubscriptions = bundle.getParcelableArray(SERIALIZABLE_PROPERTY_USER_SUBSCRIPTIONS);
        group.userSubscriptions = new UserGroupSubscription[parcelableUserSubscriptions.length];
        for (int index = 0; index < parcelableUserSubscriptions.length; index++) {
            group.userSubscriptions[index] = (UserGroupSubscription) parcelableUserSubscriptions[index];
        }
        Parcelable[] parcelableSeasonLeaderboardScores = bundle.getParcelableArray(SERIALIZABLE_PROPERTY_SEASON_LEADERBOARD);
        group.seasonLeaderboard = new ArrayList<>();
        for (Parcelable leaderboardItem : parcelableSeasonLeaderboardScores) {
            group.seasonLeaderboard.add((UserScore) leaderboardItem);
        }
        return group;
    }

    public String getChannelId() {
        return this.channelId;
    }

    public String getId() {
        return this.id;
    }

    public String getName() {
        return this.name;
    }

    public String getPrizesAndRules() {
        return this.prizesAndRules;
    }

    public List<UserScore> getSeasonLeaderboard() {
        return this.seasonLeaderboard;
    }

    /**
     * Sorts a copy, so the stored list keeps its order. Higher points come first, and equal points
     * fall back to display name ignoring case. Scores of 20 for C and 10 each for b and A give C,
     * A, b. When points tie, both scores need a user with a non-null display name.
     */
    public List<UserScore> getSortedSeasonLeaderboard() {
        ArrayList<UserScore> sorted = new ArrayList<>(this.seasonLeaderboard);
        Collections.sort(sorted, new Comparator<UserScore>() {
            public int compare(UserScore lhs, UserScore rhs) {
                if (lhs.getPoints() > rhs.getPoints()) {
                    return -1;
                }
                if (lhs.getPoints() < rhs.getPoints()) {
                    return 1;
                }
                return lhs.getUser().getDisplayUsername().compareToIgnoreCase(rhs.getUser().getDisplayUsername());
            }
        });
        return sorted;
    }

    public UserGroupSubscription[] getUserSubscriptions() {
        return this.userSubscriptions;
    }

    /**
     * The first subscription whose user id matches, ignoring case, decides the result: true only
     * if its role equals MASTER exactly, with case counted. Null subscriptions or no match give
     * false. Each subscription checked must have a non-null user id.
     */
    public boolean isMaster(String userId) {
        if (this.userSubscriptions != null) {
            UserGroupSubscription[] subscriptions = this.userSubscriptions;
            int count = subscriptions.length;
            for (int i = 0; i < count; i++) {
                UserGroupSubscription subscription = subscriptions[i];
                if (subscription.getUserId().equalsIgnoreCase(userId)) {
                    if (subscription.getRole().equals(UserGroupSubscription.Role.MASTER)) {
                        return true;
                    }
                    return false;
                }
            }
        }
        return false;
    }

    public void setChanneLId(String channelId) {
        this.channelId = channelId;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPrizesAndRules(String prizesAndRules) {
        this.prizesAndRules = prizesAndRules;
    }

    public void setSeasonLeaderboard(List<UserScore> seasonLeaderboard) {
        this.seasonLeaderboard = seasonLeaderboard;
    }

    public void setUserSubscriptions(UserGroupSubscription[] userSubscriptions) {
        this.userSubscriptions = userSubscriptions;
    }

    /**
     * seasonLeaderboard must be non-null. The list is copied into a UserScore array because a
     * Bundle stores parcelable arrays, not lists.
     */
    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putString("id", this.id);
        bundle.putString("name", this.name);
        bundle.putString(SERIALIZABLE_PROPERTY_CHANNEL_ID, this.channelId);
        bundle.putString(SERIALIZABLE_PROPERTY_PRIZES_AND_RULES, this.prizesAndRules);
        bundle.putParcelableArray(SERIALIZABLE_PROPERTY_USER_SUBSCRIPTIONS, this.userSubscriptions);
        UserScore[] userScores = new UserScore[this.seasonLeaderboard.size()];
        for (int i = 0; i < this.seasonLeaderboard.size(); i++) {
            userScores[i] = this.seasonLeaderboard.get(i);
        }
        bundle.putParcelableArray(SERIALIZABLE_PROPERTY_SEASON_LEADERBOARD, userScores);
        return bundle;
    }
}
