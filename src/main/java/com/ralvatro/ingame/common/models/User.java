/*
 * Account record mapped to the User table, where four fields are columns with id as the key, and
 * also passed between components as a Parcel that carries all five fields, password included. Two
 * methods share one field order: writeToParcel writes it and the private constructor reads it
 * back.
 */
package com.ralvatro.ingame.common.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * Parsed by Gson from the session's "user" object, stored by ORMLite and sent as a Parcel. The
 * password is not a column: AppData keeps it in the secure preferences.
 */
@DatabaseTable(tableName = "User")
public class User implements Parcelable, Serializable {
    /**
     * Android calls createFromParcel to rebuild a User from its Parcel, which goes through the
     * private constructor below.
     */
    public static final Creator<User> CREATOR = new Creator<User>() {
        public User createFromParcel(Parcel parcel) {
            return new User(parcel);
        }

        public User[] newArray(int size) {
            return new User[size];
        }
    };

    /**
     * id = true makes this the table's primary key, so each stored row needs a distinct id.
     */
    @DatabaseField(id = true)
    private String id;
    @DatabaseField
    private String username;
    @DatabaseField
    private String displayUsername;
    @DatabaseField
    private String email;
    private String password;

    /**
     * ORMLite creates rows through this no-argument constructor before it fills the annotated
     * fields.
     */
    public User() {
    }

    /**
     * Must read in exactly the order writeToParcel writes: id, username, displayUsername, email and
     * password.
     */
    private User(Parcel in) {
        this.id = in.readString();
        this.username = in.readString();
        this.displayUsername = in.readString();
        this.email = in.readString();
        this.password = in.readString();
    }

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    public int describeContents() {
        return 0;
    }

    public String getDisplayUsername() {
        return this.displayUsername;
    }

    public String getEmail() {
        return this.email;
    }

    public String getId() {
        return this.id;
    }

    public String getPassword() {
        return this.password;
    }

    public String getUsername() {
        return this.username;
    }

    public void setDisplayUsername(String displayUsername) {
        this.displayUsername = displayUsername;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    /**
     * Add a field here only together with a read at the same position in the Parcel constructor;
     * otherwise every later field is read into the wrong member.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.username);
        dest.writeString(this.displayUsername);
        dest.writeString(this.email);
        dest.writeString(this.password);
    }
}
