/*
 * Links one user to one group with a role string. It is stored as an ORMLite row and passed
 * between Android components either as a Parcelable or as a Bundle. The Parcel constructor and
 * writeToParcel must read and write the same five strings in the same order. fromBundle and
 * toBundle must use the same keys. UserGroup.isMaster compares the role here against Role.MASTER.
 */
package com.ralvatro.ingame.common.models;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "UserGroupSubscription")
public class UserGroupSubscription implements Parcelable {
    /**
     * Android builds instances from a parcel through this static field. Without it, a parcelable
     * array such as the subscriptions in UserGroup's bundle cannot be read back.
     */
    public static final Creator<UserGroupSubscription> CREATOR = new Creator<UserGroupSubscription>() {
        public UserGroupSubscription createFromParcel(Parcel parcel) {
            return new UserGroupSubscription(parcel);
        }

        public UserGroupSubscription[] newArray(int size) {
            return new UserGroupSubscription[size];
        }
    };
    public static final String SERIALIZABLE_PROPERTY_GROUP_ID = "groupId";
    public static final String SERIALIZABLE_PROPERTY_GROUP_NAME = "groupName";
    public static final String SERIALIZABLE_PROPERTY_ROLE = "role";
    public static final String SERIALIZABLE_PROPERTY_USERNAME = "username";
    public static final String SERIALIZABLE_PROPERTY_USER_ID = "userId";
    public static final String USER_ID = "userId";
    @DatabaseField
    private String groupId;
    @DatabaseField
    private String groupName;
    @DatabaseField
    private String role;
    @DatabaseField
    private String userId;
    @DatabaseField
    private String username;

    /**
     * Role values are compared with equals, so a stored role string must match one of these
     * exactly, including case.
     */
    public static final class Role {
        public static final String INVITED = "invited";
        public static final String MASTER = "master";
        public static final String MEMBER = "member";
    }

    public UserGroupSubscription() {
    }

    /**
     * Reads the fields in the order writeToParcel writes them: groupId, groupName, role, userId,
     * username. Reordering either side shifts every later value into the wrong field.
     */
    public UserGroupSubscription(Parcel in) {
        this.groupId = in.readString();
        this.groupName = in.readString();
        this.role = in.readString();
        this.userId = in.readString();
        this.username = in.readString();
    }

    public static UserGroupSubscription fromBundle(Bundle bundle) {
        UserGroupSubscription userGroupSubscription = new UserGroupSubscription();
        userGroupSubscription.groupId = bundle.getString(SERIALIZABLE_PROPERTY_GROUP_ID);
        userGroupSubscription.groupName = bundle.getString(SERIALIZABLE_PROPERTY_GROUP_NAME);
        // The "role" and "userId" literals equal SERIALIZABLE_PROPERTY_ROLE and
        // SERIALIZABLE_PROPERTY_USER_ID, which keeps these keys matched with toBundle.
        userGroupSubscription.role = bundle.getString("role");
        userGroupSubscription.userId = bundle.getString("userId");
        userGroupSubscription.username = bundle.getString(SERIALIZABLE_PROPERTY_USERNAME);
        return userGroupSubscription;
    }

    /**
     * Returns 0 because no file descriptors are written to the parcel.
     */
    public int describeContents() {
        return 0;
    }

    public String getGroupId() {
        return this.groupId;
    }

    public String getGroupName() {
        return this.groupName;
    }

    public String getRole() {
        return this.role;
    }

    public String getUserId() {
        return this.userId;
    }

    public String getUsername() {
        return this.username;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putString(SERIALIZABLE_PROPERTY_GROUP_ID, this.groupId);
        bundle.putString(SERIALIZABLE_PROPERTY_GROUP_NAME, this.groupName);
        bundle.putString("role", this.role);
        bundle.putString("userId", this.userId);
        bundle.putString(SERIALIZABLE_PROPERTY_USERNAME, this.username);
        return bundle;
    }

    /**
     * Each field is written as a string, null included, in the exact order the Parcel constructor
     * reads them back.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.groupId);
        dest.writeString(this.groupName);
        dest.writeString(this.role);
        dest.writeString(this.userId);
        dest.writeString(this.username);
    }
}
