/*
 * Lets a VehicleModel travel through an Android Parcel as an identity number followed by
 * codModeloBemCliente and nomeModeloBemCliente. Within one IdentityCollection, write emits full
 * data the first time it meets an instance and only its number after that. read uses the number to
 * build a new object or return one already made in the same pass. writeToParcel and the CREATOR
 * each begin with a new collection.
 */
package br.com.vallavel.bysat.service.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class VehicleModel$$Parcelable
    implements Parcelable, ParcelWrapper<br.com.vallavel.bysat.service.model.VehicleModel>
{

    public static final Parcelable.Creator<VehicleModel$$Parcelable> CREATOR = new Parcelable.Creator<VehicleModel$$Parcelable>() {


        @Override
        public VehicleModel$$Parcelable createFromParcel(Parcel parcel) {
            // Unparcelling starts here with an empty identity map, so numbers in the stream refer
            // only to objects inside this one parcel.
            return new VehicleModel$$Parcelable(VehicleModel$$Parcelable.read(parcel, new IdentityCollection()));
        }

        @Override
        public VehicleModel$$Parcelable[] newArray(int size) {
            return new VehicleModel$$Parcelable[size] ;
        }

    }
    ;
    private VehicleModel vehicleModel;

    public VehicleModel$$Parcelable(VehicleModel vehicleModel) {
        this.vehicleModel = vehicleModel;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        write(vehicleModel, parcel, flags, new IdentityCollection());
    }

    public static void write(VehicleModel vehicleModel, Parcel parcel, int flags, IdentityCollection identityMap) {
        // -1 signals an unseen instance, which gets a new number and its fields. A repeat gets
        // only its number, e.g. [n, cod, name] then [n].
        int identity = identityMap.getKey(vehicleModel);
        if (identity != -1) {
            parcel .writeInt(identity);
        } else {
            // The number leads because read branches on it before touching any field data.
            parcel .writeInt(identityMap.put(vehicleModel));
            parcel .writeString(vehicleModel .getCodModeloBemCliente());
            parcel .writeString(vehicleModel .getNomeModeloBemCliente());
        }
    }

    @Override
    public VehicleModel getParcel() {
        return vehicleModel;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static VehicleModel read(Parcel parcel, IdentityCollection identityMap) {
        int identity = parcel .readInt();
        if (identityMap .containsKey(identity)) {
            // Hitting a reserved number means the object now requested is still being built by an
            // outer read, a loop that cannot be resolved.
            if (identityMap .isReserved(identity)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return identityMap .get(identity);
        } else {
            // The reservation holds the number while the two strings are read in write's order;
            // only then is the object stored under the streamed identity.
            int reservation = identityMap .reserve();
            br.com.vallavel.bysat.service.model.VehicleModel vehicleModel = new br.com.vallavel.bysat.service.model.VehicleModel();
            identityMap .put(reservation, vehicleModel);
            vehicleModel .setCodModeloBemCliente(parcel .readString());
            vehicleModel .setNomeModeloBemCliente(parcel .readString());
            identityMap .put(identity, vehicleModel);
            return vehicleModel;
        }
    }

}
