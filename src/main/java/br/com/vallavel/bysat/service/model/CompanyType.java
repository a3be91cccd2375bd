/*
 * Holds one company entry, a string code and a display name, which Gson maps from JSON. Its Parcel
 * wrapper copies it via these accessors.
 */
package br.com.vallavel.bysat.service.model;

import android.text.Html;

import com.google.gson.annotations.SerializedName;

import org.parceler.Parcel;

@Parcel(Parcel.Serialization.BEAN)
public class CompanyType {

    @SerializedName("cod_terceiro")
    private String codTerceiro;
    @SerializedName("nom_terceiro")
    private String nomTerceiro;

    public String getCodTerceiro() {
        return codTerceiro;
    }

    public void setCodTerceiro(String codTerceiro) {
        this.codTerceiro = codTerceiro;
    }

    public String getNomTerceiro() {
        return nomTerceiro;
    }

    public void setNomTerceiro(String nomTerceiro) {
        this.nomTerceiro = nomTerceiro;
    }

    @Override
    public String toString() {
        // Decodes HTML entities and strips tags from the name for display.
        return Html.fromHtml(nomTerceiro).toString();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof CompanyType) {
            return ((CompanyType) obj).codTerceiro.equals(this.codTerceiro);
        }
        return super.equals(obj);
    }
}
