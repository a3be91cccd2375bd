package br.com.vallavel.bysat.service.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class CompanyType$$Parcelable
    implements Parcelable, ParcelWrapper<br.com.vallavel.bysat.service.model.CompanyType>
{

    public static final Parcelable.Creator<CompanyType$$Parcelable> CREATOR = new Parcelable.Creator<CompanyType$$Parcelable>() {


        @Override
        public CompanyType$$Parcelable createFromParcel(Parcel parcel) {
            return new CompanyType$$Parcelable(CompanyType$$Parcelable.read(parcel, new IdentityCollection()));
        }

        @Override
        public CompanyType$$Parcelable[] newArray(int size) {
            return new CompanyType$$Parcelable[size] ;
        }

    }
    ;
    private CompanyType companyType$$0;

    public CompanyType$$Parcelable(CompanyType companyType$$4) {
        companyType$$0 = companyType$$4;
    }

    @Override
    public void writeToParcel(Parcel parcel$$2, int flags) {
        write(companyType$$0, parcel$$2, flags, new IdentityCollection());
    }

    /**
     * Writes an identity key first. An instance already written in this pass is sent as its key
     * alone; otherwise a new key is written, then the code and the name.
     */
    public static void write(CompanyType companyType$$1, Parcel parcel$$3, int flags, IdentityCollection identityMap$$0) {
        int identity$$0 = identityMap$$0.getKey(companyType$$1);
        if (identity$$0 != -1) {
            parcel$$3 .writeInt(identity$$0);
        } else {
            parcel$$3 .writeInt(identityMap$$0.put(companyType$$1));
            // The field order here must match read below: code string, then name string.
            parcel$$3 .writeString(companyType$$1 .getCodTerceiro());
            parcel$$3 .writeString(companyType$$1 .getNomTerceiro());
        }
    }

    @Override
    public CompanyType getParcel() {
        return companyType$$0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Reads the identity key. A key seen earlier in this pass returns the instance already built
     * instead of a second copy.
     */
    public static CompanyType read(Parcel parcel$$5, IdentityCollection identityMap$$2) {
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
            br.com.vallavel.bysat.service.model.CompanyType companyType$$3 = new br.com.vallavel.bysat.service.model.CompanyType();
            identityMap$$2 .put(reservation$$2, companyType$$3);
            companyType$$3 .setCodTerceiro(parcel$$5 .readString());
            companyType$$3 .setNomTerceiro(parcel$$5 .readString());
            // Stores the instance under the key written by write, so later references in the same
            // parcel resolve to this object.
            identityMap$$2 .put(identity$$3, companyType$$3);
            return companyType$$3;
        }
    }

}
