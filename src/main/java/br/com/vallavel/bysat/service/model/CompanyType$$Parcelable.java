/*
 * Lets a CompanyType travel through an Android Parcel as an identity number followed by two
 * strings, codTerceiro then nomTerceiro. An IdentityCollection shared along one write pass makes a
 * repeated instance cost only its number. read maps numbers back to the objects already rebuilt,
 * so shared references come back shared. Each top-level writeToParcel or createFromParcel opens
 * its own collection.
 */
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
            // Entry point Android uses when unparcelling; the static read does the work, starting
            // with an empty identity map.
            return new CompanyType$$Parcelable(CompanyType$$Parcelable.read(parcel, new IdentityCollection()));
        }

        @Override
        public CompanyType$$Parcelable[] newArray(int size) {
            return new CompanyType$$Parcelable[size] ;
        }

    }
    ;
    private CompanyType companyType;

    public CompanyType$$Parcelable(CompanyType companyType) {
        this.companyType = companyType;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        write(companyType, parcel, flags, new IdentityCollection());
    }

    public static void write(CompanyType companyType, Parcel parcel, int flags, IdentityCollection identityMap) {
        // A result other than -1 means this object was already written in this pass, so only its
        // number goes out. For example, [n, cod, name] the first time and [n] the next.
        int identity = identityMap.getKey(companyType);
        if (identity != -1) {
            parcel .writeInt(identity);
        } else {
            // Field order here is the contract with read; swapping the two writeString calls would
            // swap code and name on the other side.
            parcel .writeInt(identityMap.put(companyType));
            parcel .writeString(companyType .getCodTerceiro());
            parcel .writeString(companyType .getNomTerceiro());
        }
    }

    @Override
    public CompanyType getParcel() {
        return companyType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static CompanyType read(Parcel parcel, IdentityCollection identityMap) {
        int identity = parcel .readInt();
        if (identityMap .containsKey(identity)) {
            // Reserved but unfilled means the object is still under construction in an enclosing
            // read, which is treated as an unrecoverable loop.
            if (identityMap .isReserved(identity)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return identityMap .get(identity);
        } else {
            // Reserving first keeps the number taken while the fields are read; the final put
            // files the finished object under the number from the stream.
            int reservation = identityMap .reserve();
            br.com.vallavel.bysat.service.model.CompanyType companyType = new br.com.vallavel.bysat.service.model.CompanyType();
            identityMap .put(reservation, companyType);
            companyType .setCodTerceiro(parcel .readString());
            companyType .setNomTerceiro(parcel .readString());
            identityMap .put(identity, companyType);
            return companyType;
        }
    }

}
