package br.com.vallavel.bysat.service.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class AlertType$$Parcelable
    implements Parcelable, ParcelWrapper<br.com.vallavel.bysat.service.model.AlertType>
{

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
    private AlertType alertType$$0;

    public AlertType$$Parcelable(AlertType alertType$$4) {
        alertType$$0 = alertType$$4;
    }

    @Override
    public void writeToParcel(Parcel parcel$$2, int flags) {
        write(alertType$$0, parcel$$2, flags, new IdentityCollection());
    }

    /**
     * Writes an identity key first. An instance already written in this pass is sent as its key
     * alone; otherwise a new key is written, then the code and the name.
     */
    public static void write(AlertType alertType$$1, Parcel parcel$$3, int flags, IdentityCollection identityMap$$0) {
        int identity$$0 = identityMap$$0.getKey(alertType$$1);
        if (identity$$0 != -1) {
            parcel$$3 .writeInt(identity$$0);
        } else {
            parcel$$3 .writeInt(identityMap$$0.put(alertType$$1));
            // The field order here must match read below: int code, then string name.
            parcel$$3 .writeInt(alertType$$1 .getCodConfiguracao());
            parcel$$3 .writeString(alertType$$1 .getNomConfiguracao());
        }
    }

    @Override
    public AlertType getParcel() {
        return alertType$$0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Reads the identity key. A key seen earlier in this pass returns the instance already built
     * instead of a second copy.
     */
    public static AlertType read(Parcel parcel$$5, IdentityCollection identityMap$$2) {
        int identity$$3 = parcel$$5 .readInt();
        if (identityMap$$2 .containsKey(identity$$3)) {
            if (identityMap$$2 .isReserved(identity$$3)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return identityMap$$2 .get(identity$$3);
        } else {
            // The new instance is registered under a reservation before its fields are read. A
            // reference back to it during reading then hits the loop check instead of recursing.
            int reservation$$2 = identityMap$$2 .reserve();
            br.com.vallavel.bysat.service.model.AlertType alertType$$3 = new br.com.vallavel.bysat.service.model.AlertType();
            identityMap$$2 .put(reservation$$2, alertType$$3);
            alertType$$3 .setCodConfiguracao(parcel$$5 .readInt());
            alertType$$3 .setNomConfiguracao(parcel$$5 .readString());
            // Stores the instance under the key written by write, so later references in the same
            // parcel resolve to this object.
            identityMap$$2 .put(identity$$3, alertType$$3);
            return alertType$$3;
        }
    }

}
