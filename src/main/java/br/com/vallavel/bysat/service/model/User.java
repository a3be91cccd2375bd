/*
 * Holds the signed-in user's name, password and token as mutable strings, and carries them across
 * intents and bundles as a Parcelable. writeToParcel and the Parcel constructor must keep the same
 * field order, user, pass and then token.
 */
package br.com.vallavel.bysat.service.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The signed-in user. It travels in intents and bundles. The token comes from the login call.
 */
public class User implements Parcelable {

    private String user;
    private String pass;
    private String token;

    /**
     * All three fields start null until the setters or a parcel fill them.
     */
    public User() {}

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getPass() {
        return pass;
    }

    public void setPass(String pass) {
        this.pass = pass;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    /**
     * Takes the user name as saveUser stored it.
     */
    public void setUserEncrypted(String user) {
        this.user = user;
    }

    /**
     * Takes the password as saveUser stored it.
     */
    public void setPassEncrypted(String pass) {
        this.pass = pass;
    }

    /**
     * Reads the strings in the order writeToParcel writes them. Changing one order without the
     * other would shift every field, so the password would arrive as the user name.
     */
    protected User(Parcel in) {
        user = in.readString();
        pass = in.readString();
        token = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(user);
        dest.writeString(pass);
        dest.writeString(token);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Parcelable needs this creator to rebuild users from a parcel. newArray returns an array
     * whose slots are all null.
     */
    public static final Parcelable.Creator<User> CREATOR = new Parcelable.Creator<User>() {
        @Override
        public User createFromParcel(Parcel in) {
            return new User(in);
        }

        @Override
        public User[] newArray(int size) {
            return new User[size];
        }
    };
}
