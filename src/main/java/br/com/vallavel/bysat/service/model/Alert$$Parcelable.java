/*
 * Lets an Alert travel through an Android Parcel by way of Parceler's ParcelWrapper. write stores
 * an identity number, then every Alert field through its getter in a fixed order. read builds a
 * new Alert by calling the setters in that same order. An IdentityCollection maps identity numbers
 * to instances for one parcel operation, so an object met twice is written and rebuilt once. The
 * parcel holds no field names, so the writer and the reader must list the fields in matching order
 * and type.
 */
package br.com.vallavel.bysat.service.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class Alert$$Parcelable
    implements Parcelable, ParcelWrapper<br.com.vallavel.bysat.service.model.Alert>
{

  private br.com.vallavel.bysat.service.model.Alert alert;

  public Alert$$Parcelable(br.com.vallavel.bysat.service.model.Alert alert) {
    this.alert = alert;
  }

  @Override
  public void writeToParcel(Parcel parcel, int flags) {
    // A fresh identity map per write means identity numbers only span this one call.
    write(alert, parcel, flags, new IdentityCollection());
  }

  public static void write(br.com.vallavel.bysat.service.model.Alert object, Parcel parcel, int flags, IdentityCollection identityMap) {
    // An instance already written is referenced by its identity key only
    int identity = identityMap .getKey(object);
    if (identity != -1) {
      parcel .writeInt(identity);
    } else {
      // put assigns the next identity number, which is written ahead of the fields so read can
      // look it up.
      parcel .writeInt(identityMap .put(object));
      // The getters return display forms: getDataPanico gives the reformatted date, and getIgnicao
      // gives localized yes or no text. read stores these as they are, so a round trip keeps the
      // display forms.
      parcel .writeString(object.getCodTipoBem());
      parcel .writeString(object.getFrota());
      parcel .writeString(object.getVelocidade());
      parcel .writeString(object.getQtdAlertas());
      parcel .writeString(object.getCodBem());
      parcel .writeString(object.getIgnicao());
      parcel .writeString(object.getUltimoCodPanicoOcorrido());
      parcel .writeString(object.getDscAlerta());
      parcel .writeString(object.getCodCliente());
      parcel .writeString(object.getRpm());
      parcel .writeString(object.getCondutor());
      parcel .writeString(object.getCodPanicoOcorrido());
      parcel .writeString(object.getDataPanico());
      parcel .writeString(object.getNomeReferencia());
      parcel .writeString(object.getOdometro());
      parcel .writeString(object.getRpmAtual());
      parcel .writeString(object.getNomeBem());
      parcel .writeString(object.getValorLatitude());
      parcel .writeString(object.getValorLongitude());
      // This is the only int field, so the matching readInt in read must sit at the same position.
      parcel .writeInt(object.getTelemetria());
      parcel .writeString(object.getCodMensagemRecebidaMx100());
    }
  }

  @Override
  public int describeContents() {
    // Zero means the parcel carries no file descriptors or other special objects.
    return 0;
  }

  @Override
  public br.com.vallavel.bysat.service.model.Alert getParcel() {
    return alert;
  }

  public static final Parcelable.Creator<Alert$$Parcelable> CREATOR = new Parcelable.Creator<Alert$$Parcelable>() {
    public Alert$$Parcelable createFromParcel(Parcel parcel) {
      // Each rebuild starts with a fresh identity map.
      return new Alert$$Parcelable(read(parcel, new IdentityCollection()));
    }

    public Alert$$Parcelable[] newArray(int size) {
      return new Alert$$Parcelable[size];
    }
  }
  ;

  public static br.com.vallavel.bysat.service.model.Alert read(Parcel parcel, IdentityCollection identityMap) {
    int identity = parcel .readInt();
    // A known number means the instance was already read and can be returned. A number that is
    // still reserved means the instance is still being built, which cannot be resolved.
    if (identityMap .containsKey(identity)) {
      if (identityMap .isReserved(identity)) {
        throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
      }
      return identityMap .get(identity);
    }
    // The new instance is bound to a reserved key before any field is read. At the end it is
    // stored under the writer's identity number, so later references to that number return this
    // same object.
    int key = identityMap .reserve();
    br.com.vallavel.bysat.service.model.Alert result;
    result = new br.com.vallavel.bysat.service.model.Alert();
    identityMap .put(key, result);
    result .setCodTipoBem(parcel .readString());
    result .setFrota(parcel .readString());
    result .setVelocidade(parcel .readString());
    result .setQtdAlertas(parcel .readString());
    result .setCodBem(parcel .readString());
    result .setIgnicao(parcel .readString());
    result .setUltimoCodPanicoOcorrido(parcel .readString());
    result .setDscAlerta(parcel .readString());
    result .setCodCliente(parcel .readString());
    result .setRpm(parcel .readString());
    result .setCondutor(parcel .readString());
    result .setCodPanicoOcorrido(parcel .readString());
    result .setDataPanico(parcel .readString());
    result .setNomeReferencia(parcel .readString());
    result .setOdometro(parcel .readString());
    result .setRpmAtual(parcel .readString());
    result .setNomeBem(parcel .readString());
    result .setValorLatitude(parcel .readString());
    result .setValorLongitude(parcel .readString());
    result .setTelemetria(parcel .readInt());
    result .setCodMensagemRecebidaMx100(parcel .readString());
    identityMap .put(identity, result);
    return result;
  }

}
