package br.com.vallavel.bysat.service.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * One customer of the user's list. Gson fills it from the server and from the JSON saved under
 * "client" and "client_list"; it also travels in intents.
 */
public class Customer implements Parcelable {

    @SerializedName("cod_cliente")
    private String code;
    @SerializedName("nome_cliente")
    private String name;

    public String getCode() {
        return code;
    }

    /**
     * The text of the profile choice; HomeActivity also finds the saved customer by it.
     */
    @Override
    public String toString() {
        return name;
    }

    protected Customer(Parcel in) {
        code = in.readString();
        name = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(code);
        dest.writeString(name);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<Customer> CREATOR = new Parcelable.Creator<Customer>() {
        @Override
        public Customer createFromParcel(Parcel in) {
            return new Customer(in);
        }

        @Override
        public Customer[] newArray(int size) {
            return new Customer[size];
        }
    };
}
