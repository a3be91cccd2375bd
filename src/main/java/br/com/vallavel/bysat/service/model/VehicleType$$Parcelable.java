/*
 * Wraps a VehicleType so Android can pass it through a Parcel, carrying its code and name strings.
 * The static write and read share an IdentityCollection: an instance seen twice in one pass is
 * written in full once and afterwards only as its integer key. writeToParcel and CREATOR each
 * start a fresh collection. read must consume values in exactly the order write emits them.
 */
package br.com.vallavel.bysat.service.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

@SuppressWarnings("unused")
public class VehicleType$$Parcelable implements Parcelable, ParcelWrapper<br.com.vallavel.bysat.service.model.VehicleType> {

    private br.com.vallavel.bysat.service.model.VehicleType vehicleType;

    @SuppressWarnings("unused")
    public VehicleType$$Parcelable(br.com.vallavel.bysat.service.model.VehicleType vehicleType) {
        this.vehicleType = vehicleType;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        write(vehicleType, parcel, flags, new IdentityCollection());
    }

    public static void write(br.com.vallavel.bysat.service.model.VehicleType vehicleType, Parcel parcel, int flags, IdentityCollection identityMap) {
        // getKey gives -1 for an instance not yet recorded; put then records it and its new key is
        // written ahead of the fields. Writing the same object twice therefore yields key, code,
        // name on the first pass and just the key on the second.
        int key = identityMap.getKey(vehicleType);
        if (key != -1) {
            parcel.writeInt(key);
            return;
        } else {
            parcel.writeInt(identityMap.put(vehicleType));
        }
        // Code comes before name here, and read relies on this order when it calls the setters.
        parcel.writeString(vehicleType.getCodTipoBem());
        parcel.writeString(vehicleType.getNomeTipoBem());
    }

    @Override
    @SuppressWarnings("unused")
    public br.com.vallavel.bysat.service.model.VehicleType getParcel() {
        return vehicleType;
    }

    public static final Parcelable.Creator<VehicleType$$Parcelable> CREATOR = new Parcelable.Creator<VehicleType$$Parcelable>() {
        @Override
        public VehicleType$$Parcelable createFromParcel(Parcel parcel) {
            return new br.com.vallavel.bysat.service.model.VehicleType$$Parcelable(read(parcel, new org.parceler.IdentityCollection()));
        }

        @Override
        public VehicleType$$Parcelable[] newArray(int size) {
            return new br.com.vallavel.bysat.service.model.VehicleType$$Parcelable[size];
        }
    };

    public static br.com.vallavel.bysat.service.model.VehicleType read(Parcel parcel, IdentityCollection identityMap) {
        int key = parcel.readInt();
        // A known key means the writer emitted only that key, so the earlier instance is returned
        // and no strings are read.
        if (identityMap.containsKey(key)) {
            // A reserved key belongs to an instance still being built, so it cannot be returned
            // complete.
            if (identityMap.isReserved(key)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return identityMap.get(key);
        }
        br.com.vallavel.bysat.service.model.VehicleType vehicleType;
        // The new object is put under a reserved key before its fields are read, then also under
        // the key read from the parcel so later references to that key find it.
        int reservedKey = identityMap.reserve();
        vehicleType = new br.com.vallavel.bysat.service.model.VehicleType();
        identityMap.put(reservedKey, vehicleType);
        vehicleType.setCodTipoBem(parcel.readString());
        vehicleType.setNomeTipoBem(parcel.readString());
        identityMap.put(key, vehicleType);
        return vehicleType;
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
