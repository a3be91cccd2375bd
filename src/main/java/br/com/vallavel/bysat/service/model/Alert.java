/*
 * Holds one alert record as received in JSON, with each field bound to its JSON key by Gson's
 * SerializedName. Parceler moves it between Android components in bean mode, through the getters
 * and setters. All values are stored as strings except telemetria, which is an int. Two getters do
 * not return the stored value: getDataPanico reformats the date, and getIgnicao turns 0 and 1 into
 * localized text. Equality rests on codPanicoOcorrido alone.
 */
package br.com.vallavel.bysat.service.model;

import br.com.vallavel.bysat.BySatApp;
import br.com.vallavel.bysat.R;

import com.google.gson.annotations.SerializedName;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;

import org.parceler.Parcel;

/**
 * In bean mode Parceler reads through the getters and writes through the setters, so the
 * transforming getters shape what a parcel carries.
 */
@Parcel(Parcel.Serialization.BEAN)
public class Alert {

    @SerializedName("cod_tipo_bem")
    private String codTipoBem;

    @SerializedName("frota")
    private String frota;

    @SerializedName("velocidade")
    private String velocidade;

    @SerializedName("quantidade_alertas")
    private String qtdAlertas;

    @SerializedName("cod_bem")
    private String codBem;

    @SerializedName("ignicao")
    private String ignicao;

    @SerializedName("ultimo_cod_panico_ocorrido")
    private String ultimoCodPanicoOcorrido;

    @SerializedName("dsc_alerta")
    private String dscAlerta;

    @SerializedName("cod_cliente")
    private String codCliente;

    @SerializedName("rpm")
    private String rpm;

    @SerializedName("condutor")
    private String condutor;

    @SerializedName("cod_panico_ocorrido")
    private String codPanicoOcorrido;

    @SerializedName("data_panico")
    private String dataPanico;

    @SerializedName("nome_referencia")
    private String nomeReferencia;

    @SerializedName("nome_bem")
    private String nomeBem;

    @SerializedName("valor_latitude")
    private String valorLatitude;

    @SerializedName("valor_longitude")
    private String valorLongitude;

    @SerializedName("cod_mensagem_recebida_mx100")
    private String codMensagemRecebidaMx100;

    @SerializedName("odometro")
    private String odometro;

    @SerializedName("rpm_atual")
    private String rpmAtual;

    /**
     * Because this is an int, an absent JSON key leaves it at 0. A value that cannot be read as a
     * number makes Gson fail.
     */
    @SerializedName("telemetria")
    private int telemetria;

    /**
     * Getters and setters.
     */

    public String getCodPanicoOcorrido() {
        return this.codPanicoOcorrido;
    }

    public void setCodPanicoOcorrido(String codPanicoOcorrido) {
        this.codPanicoOcorrido = codPanicoOcorrido;
    }

    public String getDscAlerta() {
        return this.dscAlerta;
    }

    public void setDscAlerta(String dscAlerta) {
        this.dscAlerta = dscAlerta;
    }

    public String getCodBem() {
        return this.codBem;
    }

    public void setCodBem(String codBem) {
        this.codBem = codBem;
    }

    /**
     * Converts the stored text from year-month-day with dashes to day/month/year with slashes,
     * keeping the time, and null gives null. New formatters are built on every call, so calls
     * share no formatter state.
     */
    public String getDataPanico() {
        if(dataPanico != null) {
            SimpleDateFormat sdfSource = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            SimpleDateFormat sdfDestination = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.getDefault());
            Date date;
            try {
                // parse reads from the start of the text and may ignore trailing text. Text it
                // cannot read is returned unchanged, and that includes a value already in the
                // slash display form.
                date = sdfSource.parse(dataPanico);
            } catch (ParseException ex) {
                // Erro ao efetuar o parse
                return dataPanico;
            }
            return sdfDestination.format(date);
        }

        return null;
    }

    public void setDataPanico(String dataPanico) {
        this.dataPanico = dataPanico;
    }

    public String getNomeReferencia() {
        return this.nomeReferencia;
    }

    public void setNomeReferencia(String nomeReferencia) {
        this.nomeReferencia = nomeReferencia;
    }

    public String getNomeBem() {
        return this.nomeBem;
    }

    public void setNomeBem(String nomeBem) {
        this.nomeBem = nomeBem;
    }

    public String getFrota() {
        return this.frota;
    }

    public void setFrota(String frota) {
        this.frota = frota;
    }

    public String getCodTipoBem() {
        return this.codTipoBem;
    }

    public void setCodTipoBem(String codTipoBem) {
        this.codTipoBem = codTipoBem;
    }

    public String getCodCliente() {
        return this.codCliente;
    }

    public void setCodCliente(String codCliente) {
        this.codCliente = codCliente;
    }

    public String getValorLatitude() {
        return this.valorLatitude;
    }

    public void setValorLatitude(String valorLatitude) {
        this.valorLatitude = valorLatitude;
    }

    public String getValorLongitude() {
        return this.valorLongitude;
    }

    public void setValorLongitude(String valorLongitude) {
        this.valorLongitude = valorLongitude;
    }

    public String getIgnicao() {
        // A stored "1" maps to the yes resource string and "0" to the no string, which needs the
        // application instance. Any other value, null included, is returned unchanged.
        if ("1".equals(this.ignicao)) {
            return BySatApp.getInstance().getString(R.string.yes);
        } else if ("0".equals(this.ignicao)) {
            return BySatApp.getInstance().getString(R.string.no);
        }

        return this.ignicao;
    }

    public void setIgnicao(String ignicao) {
        this.ignicao = ignicao;
    }

    public String getVelocidade() {
        return this.velocidade;
    }

    public void setVelocidade(String velocidade) {
        this.velocidade = velocidade;
    }

    public String getCondutor() {
        return condutor;
    }

    public void setCondutor(String condutor) {
        this.condutor = condutor;
    }

    public String getCodMensagemRecebidaMx100() {
        return codMensagemRecebidaMx100;
    }

    public void setCodMensagemRecebidaMx100(String codMensagemRecebidaMx100) {
        this.codMensagemRecebidaMx100 = codMensagemRecebidaMx100;
    }

    public String getOdometro() {
        return odometro;
    }

    public void setOdometro(String odometro) {
        this.odometro = odometro;
    }

    public String getRpmAtual() {
        return rpmAtual;
    }

    public void setRpmAtual(String rpmAtual) {
        this.rpmAtual = rpmAtual;
    }

    public String getUltimoCodPanicoOcorrido() {
        return ultimoCodPanicoOcorrido;
    }

    public void setUltimoCodPanicoOcorrido(String ultimoCodPanicoOcorrido) {
        this.ultimoCodPanicoOcorrido = ultimoCodPanicoOcorrido;
    }

    public int getTelemetria() {
        return telemetria;
    }

    public void setTelemetria(int telemetria) {
        this.telemetria = telemetria;
    }

    public String getRpm() {
        return rpm;
    }

    public void setRpm(String rpm) {
        this.rpm = rpm;
    }

    @Override
    public String toString() {
        // Joins four fields with single spaces, and a null field prints as the word null.
        return String.format("%s %s %s %s", this.dscAlerta, this.condutor, this.nomeBem, this.nomeReferencia);
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof Alert) {
            // Only codPanicoOcorrido decides equality, so two alerts whose codes are both null are
            // equal.
            return Objects.equals(((Alert) o).codPanicoOcorrido, this.codPanicoOcorrido);
        }

        // For any other type this falls back to reference equality, which is false because o is
        // not this Alert.
        return super.equals(o);
    }

    @Override
    public int hashCode() {
        // Kept consistent with equals, so a null code hashes to 0 and equal alerts share a hash.
        return Objects.hashCode(codPanicoOcorrido);
    }

    public String getQtdAlertas() {
        return qtdAlertas;
    }

    public void setQtdAlertas(String qtdAlertas) {
        this.qtdAlertas = qtdAlertas;
    }
}
