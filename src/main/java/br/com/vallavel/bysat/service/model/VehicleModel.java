/*
 * Holds one vehicle model, a string code and a display name, as mapped from JSON by Gson. Its
 * Parcel wrapper copies both fields through these accessors.
 */
package br.com.vallavel.bysat.service.model;

import android.text.Html;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

import org.parceler.Parcel;

@Parcel(Parcel.Serialization.BEAN)
public class VehicleModel {

    @SerializedName("cod_modelo_bem_cliente")
    private String codModeloBemCliente;
    @SerializedName("nome_modelo_bem_cliente")
    private String nomeModeloBemCliente;

    public String getCodModeloBemCliente() {
        return codModeloBemCliente;
    }

    public void setCodModeloBemCliente(String codModeloBemCliente) {
        this.codModeloBemCliente = codModeloBemCliente;
    }

    public String getNomeModeloBemCliente() {
        return nomeModeloBemCliente;
    }

    public void setNomeModeloBemCliente(String nomeModeloBemCliente) {
        this.nomeModeloBemCliente = nomeModeloBemCliente;
    }

    @Override
    public String toString() {
        // A null name gives an empty string instead of going on to Html.fromHtml. A set name is
        // shown with markup stripped and entities decoded.
        if (nomeModeloBemCliente == null) {
            return "";
        }
        return Html.fromHtml(nomeModeloBemCliente).toString();
    }

    @Override
    public boolean equals(Object obj) {
        // Models match on codModeloBemCliente through Objects.equals, so two models with null
        // codes count as equal. Other types get the inherited identity check.
        if (obj instanceof VehicleModel) {
            return Objects.equals(((VehicleModel) obj).codModeloBemCliente, this.codModeloBemCliente);
        }
        return super.equals(obj);
    }
}
