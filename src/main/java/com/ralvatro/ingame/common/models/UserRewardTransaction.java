/*
 * Records one change to a user's coin balance, stored through ORMLite and linked to its
 * UserRewards row. The creation time arrives as the raw string created, which is not persisted.
 * hydrate parses it into createdDate and forces the sign of coins by transaction type. toString
 * turns the type into a short display label, and the is* methods test the type against
 * TransactionTypes.
 */
package com.ralvatro.ingame.common.models;

import android.text.TextUtils;

import com.ralvatro.ingame.core.StringUtil;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

@DatabaseTable(tableName = "UserRewardTransaction")
public class UserRewardTransaction {
    /**
     * Boxed, so it can be null, but hydrate unboxes it whenever transactionType is non-empty, so
     * it must be set by then.
     */
    @DatabaseField
    private Integer coins;
    /**
     * Raw creation time as received. It is not a database column, so rows loaded from the database
     * have it null and keep their stored createdDate.
     */
    private String created;
    @DatabaseField
    private Date createdDate;
    @DatabaseField
    private String gameId;
    @DatabaseField(id = true)
    private String id;
    @DatabaseField
    private String shareNetwork;
    @DatabaseField
    private String transactionType;
    /**
     * Foreign link to the owning rewards record. Auto-refresh makes ORMLite load that record when
     * this row is read.
     */
    @DatabaseField(foreign = true, foreignAutoRefresh = true)
    private UserRewards userRewards;

    /**
     * Type strings that hydrate, toString and the is* checks compare case-sensitively with equals.
     */
    public static final class TransactionTypes {
        public static final String COINS_FOR_DOUBLE_DOWN = "coinsForDoubleDown";
        public static final String COINS_FOR_INSTANT_WIN = "coinsForInstantWin";
        public static final String INVITATION_ACCEPTED = "invitationAccepted";
        public static final String JOINED_FROM_SHARED_LINK = "joinedFromBranchLink";
        public static final String SHARED_FANBEAT_LINK = "sharedFanBeatLink";
        public static final String SHARED_LINK_REFERRAL = "branchLink";
    }

    /**
     * The LONG style's text depends on the device locale.
     */
    private String getTimestamp(Date date) {
        return DateFormat.getDateInstance(DateFormat.LONG).format(date);
    }

    /**
     * Accepts only the whole-second form, with no fraction. 'Z' is a literal, and the time is read
     * as UTC. Returns null when parsing fails.
     */
    private Date stringToDate(String dateString) {
        Date date = null;
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            date = simpleDateFormat.parse(dateString);
        } catch (ParseException e) {
        }
        return date;
    }

    /**
     * The clone shares the same UserRewards object. Calling hydrate again is harmless: re-parsing
     * created gives the same date, and applying the sign rule twice gives the same coins.
     */
    public UserRewardTransaction clone() {
        UserRewardTransaction clone = new UserRewardTransaction();
        clone.setUserRewards(this.userRewards);
        clone.setId(this.id);
        clone.created = this.created;
        clone.setCreatedDate(this.createdDate);
        clone.setCoins(this.coins);
        clone.setGameId(this.gameId);
        clone.setShareNetwork(this.shareNetwork);
        clone.setTransactionType(this.transactionType);
        clone.hydrate();
        return clone;
    }

    public Integer getCoins() {
        return this.coins;
    }

    public Date getCreatedDate() {
        return this.createdDate;
    }

    public String getGameId() {
        return this.gameId;
    }

    public String getId() {
        return this.id;
    }

    public String getShareNetwork() {
        return this.shareNetwork;
    }

    public String getTransactionType() {
        return this.transactionType;
    }

    public UserRewards getUserRewards() {
        return this.userRewards;
    }

    /**
     * A created string that fails to parse sets createdDate to null. Coins for double downs or
     * instant wins become negative whatever sign arrives, so 50 or -50 both give -50. Every other
     * type becomes positive, so -20 gives 20. An empty type leaves coins untouched.
     */
    public void hydrate() {
        if (!TextUtils.isEmpty(this.created)) {
            setCreatedDate(stringToDate(this.created));
        }
        if (TextUtils.isEmpty(this.transactionType)) {
            return;
        }
        // Purchases are stored as negative amounts, everything else as positive
        if (this.transactionType.equals(TransactionTypes.COINS_FOR_DOUBLE_DOWN) || this.transactionType.equals(TransactionTypes.COINS_FOR_INSTANT_WIN)) {
            this.coins = Integer.valueOf(-Math.abs(this.coins.intValue()));
        } else {
            this.coins = Integer.valueOf(Math.abs(this.coins.intValue()));
        }
    }

    /**
     * Calling equals on the constant returns false instead of throwing when the type is null. The
     * same holds for every is* check below.
     */
    public boolean isCoinsForDoubleDowns() {
        return TransactionTypes.COINS_FOR_DOUBLE_DOWN.equals(getTransactionType());
    }

    public boolean isCoinsForInstantWins() {
        return TransactionTypes.COINS_FOR_INSTANT_WIN.equals(getTransactionType());
    }

    public boolean isInvitationAccepted() {
        return TransactionTypes.INVITATION_ACCEPTED.equals(getTransactionType());
    }

    public boolean isJoinedFromSharedLink() {
        return TransactionTypes.JOINED_FROM_SHARED_LINK.equals(getTransactionType());
    }

    public boolean isSharedFanBeatLink() {
        return TransactionTypes.SHARED_FANBEAT_LINK.equals(getTransactionType());
    }

    public boolean isSharedLinkReferral() {
        return TransactionTypes.SHARED_LINK_REFERRAL.equals(getTransactionType());
    }

    public void setCoins(Integer coins) {
        this.coins = coins;
    }

    public void setCreatedDate(Date createdDate) {
        this.createdDate = createdDate;
    }

    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setShareNetwork(String shareNetwork) {
        this.shareNetwork = shareNetwork;
    }

    public void setTransactionType(String transactionType) {
        this.transactionType = transactionType;
    }

    public void setUserRewards(UserRewards userRewards) {
        this.userRewards = userRewards;
    }

    /**
     * An empty or null type gives an empty string, and an unknown type gives "Other". The share
     * type appends its network and falls back to "Social Media" when none is set, so a
     * shareNetwork of "Email" gives "Shared to Email".
     */
    public String toString() {
        StringBuilder description = new StringBuilder();
        if (!StringUtil.isEmptyOrNull(this.transactionType)) {
            if (this.transactionType.equals(TransactionTypes.COINS_FOR_DOUBLE_DOWN)) {
                description.append("Bought Double Down");
            } else if (this.transactionType.equals(TransactionTypes.COINS_FOR_INSTANT_WIN)) {
                description.append("Bought Instant Win");
            } else if (this.transactionType.equals(TransactionTypes.INVITATION_ACCEPTED)) {
                description.append("User Invitation Accepted");
            } else if (this.transactionType.equals(TransactionTypes.JOINED_FROM_SHARED_LINK)) {
                description.append("Joined FanBeat");
            } else if (this.transactionType.equals(TransactionTypes.SHARED_FANBEAT_LINK)) {
                description.append("Shared to ");
                description.append(StringUtil.isEmptyOrNull(this.shareNetwork) ? "Social Media" : this.shareNetwork);
            } else if (this.transactionType.equals(TransactionTypes.SHARED_LINK_REFERRAL)) {
                description.append("Referral from Shared Link");
            } else {
                description.append("Other");
            }
        }
        return description.toString();
    }
}
