/*
 * Holds a user's reward coin balance together with their invitations and reward transactions,
 * stored in an ORMLite table keyed by user id and filled from Gson-parsed JSON. JSON lands in the
 * raw arrays, and hydrate() turns them into the foreign collections, linking each item back to
 * this object. The per-game counters scan the transactions collection for one game id and count
 * the matching purchase kind. Until hydrate() or a setter fills the collection, it is null and
 * both counters return 0.
 */
package com.ralvatro.ingame.common.models;

import android.support.annotation.NonNull;

import com.ralvatro.ingame.core.StringUtil;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.Collection;

@DatabaseTable(tableName = "UserRewards")
public class UserRewards {

    /**
     * Each matching transaction adds this many to the per-game totals computed below.
     */
    public static final int DEFAULT_DOUBLE_DOWNS_PER_PURCHASE = 1,
                            DEFAULT_INSTANT_WINS_PER_PURCHASE = 1;

    public static final String USER_ID = "userId";

    /**
     * The raw arrays start empty, so hydrate()'s loops simply do nothing when the JSON omits a
     * key.
     */
    @SerializedName("pendingInvitations")
    private Invitation[] rawPendingInvitations = new Invitation[0];

    @SerializedName("acceptedInvitations")
    private Invitation[] rawAcceptedInvitations = new Invitation[0];

    @SerializedName("transactions")
    private UserRewardTransaction[] rawTransactions = new UserRewardTransaction[0];

    @DatabaseField
    private int coins;

    @DatabaseField(id = true) // This the user ID
    private String userId;

    /**
     * The placeholder name keeps Gson from reading this field from an "invitations" JSON key.
     */
    @ForeignCollectionField
    @SerializedName("none")
    @NonNull
    private Collection<Invitation> invitations;

    /**
     * The placeholder name avoids clashing with rawTransactions, which already claims the
     * "transactions" JSON key.
     */
    @ForeignCollectionField
    @SerializedName("none2")
    @NonNull
    private Collection<UserRewardTransaction> transactions;

    public int getCoins() {
        return coins;
    }

    /**
     * Counts instant-win purchases for one game, e.g. three transactions for "g1", two of them
     * coins-for-instant-wins, give 2; a null collection gives 0.
     */
    public int getGameChancesPurchased( String gameId ) {
        int result = 0;

        if( transactions != null ) {
            for (UserRewardTransaction transaction : transactions) {
                // The empty check comes before equals, so transactions without a game id are
                // skipped and a null argument matches nothing.
                if (!StringUtil.isEmptyOrNull(transaction.getGameId()) &&
                        transaction.getGameId().equals(gameId) &&
                        transaction.isCoinsForInstantWins()) {
                    result += DEFAULT_INSTANT_WINS_PER_PURCHASE;
                }
            }
        }

        return result;
    }

    /**
     * Same scan as getGameChancesPurchased, but counts coins-for-double-downs transactions.
     */
    public int getGameDoubleDownsPurchased( String gameId ) {
        int result = 0;

        if( transactions != null ) {
            for (UserRewardTransaction transaction : transactions) {
                if (!StringUtil.isEmptyOrNull(transaction.getGameId()) &&
                        transaction.getGameId().equals(gameId) &&
                        transaction.isCoinsForDoubleDowns()) {
                    result += DEFAULT_DOUBLE_DOWNS_PER_PURCHASE;
                }
            }
        }

        return result;
    }

    public Collection<Invitation> getInvitations() {
        return invitations;
    }

    public Collection<UserRewardTransaction> getTransactions() {
        return transactions;
    }

    public String getUserId() {
        return userId;
    }

    /**
     * Replaces both collections with new lists, discarding earlier contents; accepted invitations
     * are added before pending ones. Each element's clone() result, not the array element, is
     * linked back via setUserRewards, hydrated, then added.
     */
    public void hydrate() {
        invitations = new ArrayList<>();
        transactions = new ArrayList<>();

        for (Invitation invitation : rawAcceptedInvitations) {
            invitation = invitation.clone();
            invitation.setUserRewards(this);
            invitation.hydrate();

            invitations.add(invitation);
        }

        for (Invitation invitation : rawPendingInvitations) {
            invitation = invitation.clone();
            invitation.setUserRewards(this);
            invitation.hydrate();

            invitations.add(invitation);
        }

        for (UserRewardTransaction transaction : rawTransactions) {
            transaction = transaction.clone();
            transaction.setUserRewards(this);
            transaction.hydrate();

            transactions.add(transaction);
        }
    }

    public void setCoins(int coins) {
        this.coins = coins;
    }

    public void setInvitations(Collection<Invitation> invitations) {
        this.invitations = invitations;
    }

    public void setTransactions(Collection<UserRewardTransaction> transactions) {
        this.transactions = transactions;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
