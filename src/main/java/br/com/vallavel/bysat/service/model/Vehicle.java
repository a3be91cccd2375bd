/*
 * Carries one vehicle's latest telemetry as text fields plus a double latitude and longitude. It
 * is filled by Gson from JSON, built from an Alert, or copied to stand for its driver. toString
 * picks between a driver view and a name and fleet view based on label. getIconRes turns the icon
 * key into a map pin drawable. The Parcelable support writes and reads fields in one fixed order,
 * leaving label out. Equality depends on name alone.
 */
package br.com.vallavel.bysat.service.model;

import android.os.Parcel;
import android.os.Parcelable;

import br.com.vallavel.bysat.R;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

public class Vehicle implements Parcelable {

    /**
     * Keys that icon is compared against in getIconRes. The match is exact and case-sensitive, so
     * "Moto" falls to the default pin.
     */
    public static final String KEY_VEHICLE_AUTOMOBILE = "automovel";
    private static final String KEY_VEHICLE_MOTORCYCLE = "moto";
    private static final String KEY_VEHICLE_TRUCK = "caminhao";
    private static final String KEY_VEHICLE_MICRO_TRUCK = "caminhao-mini";
    private static final String KEY_VEHICLE_TRACTOR_TRAILER = "caminhao-bau";
    private static final String KEY_VEHICLE_MECHANICAL_HORSE_TRUCK = "cavalo-mecanico";
    private static final String KEY_VEHICLE_TRACTOR_TRUCK = "caminhao-cavalo";
    private static final String KEY_VEHICLE_WATER_TRUCK = "caminhao-pipa";
    private static final String KEY_VEHICLE_MICRO_BUS = "micro-onibus";
    private static final String KEY_VEHICLE_BUS = "bus";
    private static final String KEY_VEHICLE_TRACTOR = "trator";
    private static final String KEY_VEHICLE_DUMPER = "basculante";
    private static final String KEY_VEHICLE_SHOVEL_LOADER = "pa-carregadeira";
    private static final String KEY_VEHICLE_FORWARDER = "forwarder";
    private static final String KEY_VEHICLE_BACKHOE_LOADER = "retroescavadeira";
    private static final String KEY_VEHICLE_HARVESTER = "harvester";
    private static final String KEY_VEHICLE_MICRO_DUMPER = "mini-basculante";
    private static final String KEY_VEHICLE_TOWING = "rebocador";
    private static final String KEY_VEHICLE_SHIP = "navio";
    private static final String KEY_VEHICLE_VESSEL = "embarcacao";
    public static final String KEY_VEHICLE_UTILITARIAN = "utilitario";
    /**
     * This value works both as an icon key and as the label marker that makes toString show the
     * driver.
     */
    private static final String KEY_VEHICLE_TRIPULANTE = "condutor";
    private static final String KEY_VEHICLE_ATTACHED = "vinculado";
    private static final String KEY_VEHICLE_CRANE = "grua";
    private static final String KEY_VEHICLE_RECYCLER = "material-reciclavel";
    private static final String KEY_VEHICLE_COMPRESSOR = "compactador";
    private static final String KEY_VEHICLE_SWEEPTER = "varredeira";
    private static final String KEY_VEHICLE_PRUNING_TRUCK = "equipamento-poda";


    @SerializedName("nome_tipo_bem")
    private String type;
    @SerializedName("nome_bem")
    private String name;
    @SerializedName("frota")
    private String fleet;
    @SerializedName("data_formatada")
    private String date;
    @SerializedName("nome_tripulante")
    private String driver;
    @SerializedName("ligado")
    private String on;
    @SerializedName("velocidade")
    private String speed;
    @SerializedName("odometro")
    private String odometer;
    @SerializedName("referencia")
    private String formattedLocation;
    @SerializedName("rpm")
    private String acceleration;
    @SerializedName("latitude")
    private double latitude;
    @SerializedName("longitude")
    private double longitude;
    /**
     * With no SerializedName, Gson fills this from a JSON key named icon, if one is present.
     */
    private String icon;
    @SerializedName("cod_bem")
    private String codBem;
    @SerializedName("alert")
    private String alert;
    /**
     * Only the copy constructor and setLabel assign this; it is neither parcelled nor read by Gson
     * from a named key, so it resets to null after unparcelling.
     */
    private String label;

    public Vehicle() {}

    /**
     * type, icon and label stay null here, so getIconRes gives the car pin and toString shows name
     * and fleet.
     */
    public Vehicle(Alert alert) {
        this.name = alert.getNomeBem();
        this.fleet = alert.getFrota();
        this.date = alert.getDataPanico();
        this.driver = alert.getCondutor();
        this.on = alert.getIgnicao();
        this.speed = alert.getVelocidade();
        this.odometer = alert.getOdometro();
        this.formattedLocation = alert.getNomeReferencia();
        this.acceleration = alert.getRpmAtual();
        this.latitude = Double.valueOf(alert.getValorLatitude());
        this.longitude = Double.valueOf(alert.getValorLongitude());
        this.codBem = alert.getCodBem();
        this.alert = alert.getDscAlerta();
    }

    /**
     * The copy takes every field except type and icon. Its label becomes the driver marker, so
     * toString on the copy returns the driver's name.
     */
    public Vehicle(Vehicle vehicle, String label){
        this.name = vehicle.getName();
        this.fleet = vehicle.getFleet();
        this.date = vehicle.getDate();
        this.driver = vehicle.getDriver();
        this.on = vehicle.getOn();
        this.speed = vehicle.getSpeed();
        this.odometer = vehicle.getOdometer();
        this.formattedLocation = vehicle.getFormattedLocation();
        this.acceleration = vehicle.getAcceleration();
        this.latitude = vehicle.getLatitude();
        this.longitude = vehicle.getLongitude();
        this.codBem = vehicle.getCodBem();
        this.alert = vehicle.getAlert();
        this.label = KEY_VEHICLE_TRIPULANTE;
    }

    @Override
    public String toString() {
        // The ternary wraps the whole concatenation. With label "condutor" the result is the
        // driver alone. Otherwise, name "ABC" and fleet "12" give "ABC | 12". A null driver prints
        // as "null" through %s.
        return String.format("%s", getLabel() != null && getLabel().equals(KEY_VEHICLE_TRIPULANTE) ? getDriver() : getName() + " | " + getFleet());
    }

    public String getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public String getFleet() {
        return fleet;
    }

    public String getDate() {
        return date;
    }

    public String getDriver() {
        return driver;
    }

    public String getOn() {
        return on;
    }

    public String getSpeed() {
        return speed;
    }

    public String getOdometer() {
        return odometer;
    }

    public String getFormattedLocation() {
        return formattedLocation;
    }

    public String getAcceleration() {
        return acceleration;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getIcon() {
        return icon;
    }

    public String getCodBem() {
        return codBem;
    }

    public void setCodBem(String codBem) {
        this.codBem = codBem;
    }

    public int getIconRes() {
        // A null icon cannot reach the switch, because switching on a null String throws; it maps
        // to the car pin instead.
        if (icon == null) {
            return R.drawable.ic_pin_carro;
        }

        switch (icon) {
            case Vehicle.KEY_VEHICLE_AUTOMOBILE:
                return R.drawable.ic_pin_carro;
            case Vehicle.KEY_VEHICLE_UTILITARIAN:
                return R.drawable.ic_pin_utilitario;
            case Vehicle.KEY_VEHICLE_MOTORCYCLE:
                return R.drawable.ic_pin_moto;
            case Vehicle.KEY_VEHICLE_TRUCK:
                return R.drawable.ic_pin_caminhao;
            case Vehicle.KEY_VEHICLE_MICRO_TRUCK:
                return R.drawable.ic_pin_caminhao_mini;
            case Vehicle.KEY_VEHICLE_TRACTOR_TRAILER:
                return R.drawable.ic_pin_caminhao_bau;
            case Vehicle.KEY_VEHICLE_MECHANICAL_HORSE_TRUCK:
                return R.drawable.ic_pin_cavalo_mecanico;
            case Vehicle.KEY_VEHICLE_TRACTOR_TRUCK:
                return R.drawable.ic_pin_caminhao_cavalo;
            case Vehicle.KEY_VEHICLE_WATER_TRUCK:
                return R.drawable.ic_pin_caminhao_pipa;
            case Vehicle.KEY_VEHICLE_MICRO_BUS:
                return R.drawable.ic_pin_micro_onibus;
            case Vehicle.KEY_VEHICLE_BUS:
                return R.drawable.ic_pin_onibus;
            case Vehicle.KEY_VEHICLE_TRACTOR:
                return R.drawable.ic_pin_trator;
            case Vehicle.KEY_VEHICLE_DUMPER:
                return R.drawable.ic_pin_basculante;
            case Vehicle.KEY_VEHICLE_SHOVEL_LOADER:
                return R.drawable.ic_pin_pa_carregadeira;
            case Vehicle.KEY_VEHICLE_FORWARDER:
                return R.drawable.ic_pin_forwarder;
            case Vehicle.KEY_VEHICLE_BACKHOE_LOADER:
                return R.drawable.ic_pin_retroescavadeira;
            case Vehicle.KEY_VEHICLE_HARVESTER:
                return R.drawable.ic_pin_harvester;
            case Vehicle.KEY_VEHICLE_MICRO_DUMPER:
                return R.drawable.ic_pin_basculante_mini;
            case Vehicle.KEY_VEHICLE_TOWING:
                return R.drawable.ic_pin_rebocador;
            case Vehicle.KEY_VEHICLE_SHIP:
                return R.drawable.ic_pin_navio;
            case Vehicle.KEY_VEHICLE_VESSEL:
                return R.drawable.ic_pin_embarcacao;
            // The driver key shows the profile icon rather than a vehicle pin.
            case Vehicle.KEY_VEHICLE_TRIPULANTE:
                return R.drawable.ic_alterarperfil_ativo;
            case Vehicle.KEY_VEHICLE_ATTACHED:
                return R.drawable.ic_pin_vinculado;
            case Vehicle.KEY_VEHICLE_CRANE:
                return R.drawable.ic_pin_grua;
            case Vehicle.KEY_VEHICLE_RECYCLER:
                return R.drawable.ic_pin_material_reciclavel;
            case Vehicle.KEY_VEHICLE_COMPRESSOR:
                return R.drawable.ic_pin_compactador;
            case Vehicle.KEY_VEHICLE_SWEEPTER:
                return R.drawable.ic_pin_varredeira;
            case Vehicle.KEY_VEHICLE_PRUNING_TRUCK:
                return R.drawable.ic_pin_equipamento_poda;
            // Keys not listed above also fall back to the car pin, so every path returns a
            // drawable.
            default:
                return R.drawable.ic_pin_carro;

        }
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    /**
     * Reads in exactly the order writeToParcel writes. label is not in the parcel, so it comes back
     * null.
     */
    protected Vehicle(Parcel in) {
        type = in.readString();
        name = in.readString();
        fleet = in.readString();
        date = in.readString();
        driver = in.readString();
        on = in.readString();
        speed = in.readString();
        odometer = in.readString();
        formattedLocation = in.readString();
        acceleration = in.readString();
        // These two reads take eight bytes each where the neighbours are strings, so a mismatch
        // with writeToParcel shifts every later field.
        latitude = in.readDouble();
        longitude = in.readDouble();
        icon = in.readString();
        alert = in.readString();
        codBem = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each field written here must be read back at the same position in Vehicle(Parcel);
        // adding a field means adding it to both methods in the same place.
        dest.writeString(type);
        dest.writeString(name);
        dest.writeString(fleet);
        dest.writeString(date);
        dest.writeString(driver);
        dest.writeString(on);
        dest.writeString(speed);
        dest.writeString(odometer);
        dest.writeString(formattedLocation);
        dest.writeString(acceleration);
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
        dest.writeString(icon);
        dest.writeString(alert);
        dest.writeString(codBem);
    }

    /**
     * Android uses this to rebuild vehicles from a Parcel, passing each one to the protected
     * Parcel constructor.
     */
    public static final Parcelable.Creator<Vehicle> CREATOR = new Parcelable.Creator<Vehicle>() {
        @Override
        public Vehicle createFromParcel(Parcel in) {
            return new Vehicle(in);
        }

        @Override
        public Vehicle[] newArray(int size) {
            return new Vehicle[size];
        }
    };

    @Override
    public boolean equals(Object o) {
        // A non-Vehicle or null argument is never equal, because instanceof is false for null.
        if (!(o instanceof Vehicle)) {
            return false;
        }
        if (o == this) {
            return true;
        }
        Vehicle vobj = (Vehicle) o;
        // Only name is compared, and Objects.equals makes two vehicles with null names equal. A
        // driver copy therefore equals its source vehicle.
        return Objects.equals(this.name, vobj.name);
    }

    public String getAlert() {
        return alert;
    }

    public void setAlert(String alert) {
        this.alert = alert;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }
}
