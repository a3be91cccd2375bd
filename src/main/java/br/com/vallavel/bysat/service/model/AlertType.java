/*
 * Holds one alert configuration, a numeric code and a display name, which Gson maps from JSON. Its
 * Parcel wrapper copies it through these getters and setters.
 */
package br.com.vallavel.bysat.service.model;

import android.text.Html;

import com.google.gson.annotations.SerializedName;

import org.parceler.Parcel;

@Parcel(Parcel.Serialization.BEAN)
public class AlertType {

    @SerializedName("cod_configuracao")
    private int codConfiguracao;
    @SerializedName("nom_configuracao")
    private String nomConfiguracao;

    public int getCodConfiguracao() {
        return codConfiguracao;
    }

    public void setCodConfiguracao(int codConfiguracao) {
        this.codConfiguracao = codConfiguracao;
    }

    public String getNomConfiguracao() {
        return nomConfiguracao;
    }

    public void setNomConfiguracao(String nomConfiguracao) {
        this.nomConfiguracao = nomConfiguracao;
    }

    @Override
    public String toString() {
        // Html.fromHtml removes markup and decodes entities, so a stored name "A &amp; B" displays
        // as "A & B".
        return Html.fromHtml(nomConfiguracao).toString();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof AlertType) {
            return ((AlertType) obj).codConfiguracao == this.codConfiguracao;
        }
        return super.equals(obj);
    }

    @Override
    public int hashCode() {
        return codConfiguracao;
    }
}
