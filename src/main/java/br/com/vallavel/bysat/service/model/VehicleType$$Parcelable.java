package br.com.vallavel.bysat.service.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

@SuppressWarnings("unused")
public class VehicleType$$Parcelable implements Parcelable, ParcelWrapper<br.com.vallavel.bysat.service.model.VehicleType> {

    private br.com.vallavel.bysat.service.model.VehicleType vehicleType$$0;

    @SuppressWarnings("unused")
    public VehicleType$$Parcelable(br.com.vallavel.bysat.service.model.VehicleType vehicleType$$2) {
        vehicleType$$0 = vehicleType$$2;
    }

    @Override
    public void writeToParcel(Parcel parcel$$0, int flags) {
        write(vehicleType$$0, parcel$$0, flags, new IdentityCollection());
    }

    public static void write(br.com.vallavel.bysat.service.model.VehicleType vehicleType$$1, Parcel parcel$$1, int flags, IdentityCollection identity$$0) {
        // A key other than -1 means this instance was already written to this parcel. Only its key
        // goes out, so a shared instance is written once and cycles end.
        int key$$0 = identity$$0.getKey(vehicleType$$1);
        if (key$$0 != -1) {
            parcel$$1.writeInt(key$$0);
            return;
        } else {
            parcel$$1.writeInt(identity$$0.put(vehicleType$$1));
        }
        // Field order must match the reads in read(); changing one side alone shifts every later
        // value.
        parcel$$1.writeString(vehicleType$$1.getCodTipoBem());
        parcel$$1.writeString(vehicleType$$1.getNomeTipoBem());
    }

    @Override
    @SuppressWarnings("unused")
    public br.com.vallavel.bysat.service.model.VehicleType getParcel() {
        return vehicleType$$0;
    }

    public static final Parcelable.Creator<VehicleType$$Parcelable> CREATOR = new Parcelable.Creator<VehicleType$$Parcelable>() {
        @Override
        public VehicleType$$Parcelable createFromParcel(Parcel parcel$$2) {
            // Each top-level read starts a fresh identity map, as writeToParcel does, so keys
            // refer only to objects in the same parcel.
            return new br.com.vallavel.bysat.service.model.VehicleType$$Parcelable(read(parcel$$2, new org.parceler.IdentityCollection()));
        }

        @Override
        public VehicleType$$Parcelable[] newArray(int size) {
            return new br.com.vallavel.bysat.service.model.VehicleType$$Parcelable[size];
        }
    };

    public static br.com.vallavel.bysat.service.model.VehicleType read(Parcel parcel$$3, IdentityCollection identity$$1) {
        int key$$1 = parcel$$3.readInt();
        if (identity$$1.containsKey(key$$1)) {
            // A reserved key points back into an unfinished read, which cannot be resolved, so
            // reading stops.
            if (identity$$1.isReserved(key$$1)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return (br.com.vallavel.bysat.service.model.VehicleType) identity$$1.get(key$$1);
        }
        br.com.vallavel.bysat.service.model.VehicleType vehicleType$$3;
        int key$$2 = identity$$1.reserve();
        vehicleType$$3 = new br.com.vallavel.bysat.service.model.VehicleType();
        identity$$1.put(key$$2, vehicleType$$3);
        vehicleType$$3.setCodTipoBem(parcel$$3.readString());
        vehicleType$$3.setNomeTipoBem(parcel$$3.readString());
        // Stored under the key from the parcel, so later back-references to that key resolve to
        // this same instance.
        identity$$1.put(key$$1, vehicleType$$3);
        return vehicleType$$3;
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
