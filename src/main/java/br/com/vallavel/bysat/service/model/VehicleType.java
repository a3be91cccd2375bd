/*
 * Holds a vehicle type's code and name, which Gson fills from the JSON keys cod_tipo_bem and
 * nome_tipo_bem. Parceler uses the getters and setters to copy it. toString renders the name's
 * HTML as plain text, and equals compares code and name.
 */
package br.com.vallavel.bysat.service.model;

import android.text.Html;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

import org.parceler.Parcel;

@Parcel(Parcel.Serialization.BEAN)
public class VehicleType {

    @SerializedName(value = "cod_tipo_bem")
    private String codTipoBem;

    @SerializedName(value = "nome_tipo_bem")
    private String nomeTipoBem;

    public String getCodTipoBem() {
        return codTipoBem;
    }

    public void setCodTipoBem(String codTipoBem) {
        this.codTipoBem = codTipoBem;
    }

    public String getNomeTipoBem() {
        return nomeTipoBem;
    }

    public void setNomeTipoBem(String nomeTipoBem) {
        this.nomeTipoBem = nomeTipoBem;
    }

    @Override
    public String toString() {
        // A null name gives an empty string instead of being passed to Html.fromHtml.
        if(nomeTipoBem == null) {
            return "";
        }

        // HTML entities and tags are turned into plain text, so "A &amp; B" prints as "A & B".
        return Html.fromHtml(nomeTipoBem).toString();
    }

    @Override
    public boolean equals(Object obj) {
        boolean ok = false;
        if(obj instanceof VehicleType) {
            VehicleType vehicleType = (VehicleType)obj;
            // With a null name only the codes are compared, so {null, "1"} equals {"Car", "1"}.
            if(nomeTipoBem == null)
                return Objects.equals(codTipoBem, vehicleType.codTipoBem);

            // Objects.equals lets either code be null; two null codes count as equal.
            ok = nomeTipoBem.equals(vehicleType.nomeTipoBem) && Objects.equals(codTipoBem, vehicleType.codTipoBem);
        }

        return ok;
    }
}
