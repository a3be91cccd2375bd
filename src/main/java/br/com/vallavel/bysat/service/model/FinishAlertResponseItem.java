/*
 * Gson holder that pairs the codPanicoOcorrido string with a statusFinalizacao flag, read from the
 * JSON keys cod_panico_ocorrido and status_finalizacao.
 */
package br.com.vallavel.bysat.service.model;

import com.google.gson.annotations.SerializedName;

public class FinishAlertResponseItem {
    @SerializedName("cod_panico_ocorrido")
    private String codPanicoOcorrido;
    @SerializedName("status_finalizacao")
    private boolean statusFinalizacao;

    public String getCodPanicoOcorrido() {
        return codPanicoOcorrido;
    }

    public void setCodPanicoOcorrido(String codPanicoOcorrido) {
        this.codPanicoOcorrido = codPanicoOcorrido;
    }

    public boolean isStatusFinalizacao() {
        return statusFinalizacao;
    }

    public void setStatusFinalizacao(boolean statusFinalizacao) {
        this.statusFinalizacao = statusFinalizacao;
    }
}
