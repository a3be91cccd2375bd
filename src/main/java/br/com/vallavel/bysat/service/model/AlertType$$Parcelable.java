/*
 * Lets an AlertType travel through an Android Parcel as an identity number followed by its code
 * and name. write registers each instance in an IdentityCollection, so an instance seen before in
 * the same pass is written as its number alone. read reverses this and hands back the object
 * already built for a repeated number. writeToParcel and the CREATOR each start a fresh
 * IdentityCollection, so numbers are shared only within one top-level write or read.
 */
package br.com.vallavel.bysat.service.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class AlertType$$Parcelable
    implements Parcelable, ParcelWrapper<br.com.vallavel.bysat.service.model.AlertType>
{

    /**
     * Android calls this on the receiving side; it rebuilds the AlertType with read and wraps it
     * again.
     */
    public static final Parcelable.Creator<AlertType$$Parcelable> CREATOR = new Parcelable.Creator<AlertType$$Parcelable>() {


        @Override
        public AlertType$$Parcelable createFromParcel(Parcel parcel) {
            return new AlertType$$Parcelable(AlertType$$Parcelable.read(parcel, new IdentityCollection()));
        }

        @Override
        public AlertType$$Parcelable[] newArray(int size) {
            return new AlertType$$Parcelable[size] ;
        }

    }
    ;
    private AlertType alertType;

    public AlertType$$Parcelable(AlertType alertType) {
        this.alertType = alertType;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        write(alertType, parcel, flags, new IdentityCollection());
    }

    public static void write(AlertType alertType, Parcel parcel, int flags, IdentityCollection identityMap) {
        // getKey yields -1 for an instance not yet in identityMap. Writing the same object twice
        // in one pass therefore gives [n, cod, name, n].
        int identity = identityMap.getKey(alertType);
        if (identity != -1) {
            parcel .writeInt(identity);
        } else {
            // The number from put must come before the fields, because read takes it first to
            // decide whether fields follow.
            parcel .writeInt(identityMap.put(alertType));
            parcel .writeInt(alertType .getCodConfiguracao());
            parcel .writeString(alertType .getNomConfiguracao());
        }
    }

    @Override
    public AlertType getParcel() {
        return alertType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static AlertType read(Parcel parcel, IdentityCollection identityMap) {
        int identity = parcel .readInt();
        if (identityMap .containsKey(identity)) {
            // A number that is still only reserved belongs to an object whose fields are being
            // read higher up this same call chain, so returning it would close a loop.
            if (identityMap .isReserved(identity)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return identityMap .get(identity);
        } else {
            // The slot is reserved before the fields are read and is filled under identity
            // afterwards. The reads must stay int then string, in the order write uses.
            int reservation = identityMap .reserve();
            br.com.vallavel.bysat.service.model.AlertType alertType = new br.com.vallavel.bysat.service.model.AlertType();
            identityMap .put(reservation, alertType);
            alertType .setCodConfiguracao(parcel .readInt());
            alertType .setNomConfiguracao(parcel .readString());
            identityMap .put(identity, alertType);
            return alertType;
        }
    }

}
