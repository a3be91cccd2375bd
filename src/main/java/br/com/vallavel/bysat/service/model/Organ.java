package br.com.vallavel.bysat.service.model;

import br.com.vallavel.bysat.Constants;

import com.google.gson.annotations.SerializedName;

/**
 * An organ of the customer. Checklists show its name and find saved choices by its code.
 */
public class Organ {

    @SerializedName("cod_orgao")
    private String code;
    @SerializedName("nome_orgao")
    private String name;

    /**
     * The organ that stands for "no organ filter".
     */
    public static Organ noOrgan() {
        Organ organ = new Organ();
        organ.code = Constants.KEY_FILTER_NO_ORGAN_CODE;
        return organ;
    }

    public String getCode() {
        return code;
    }

    @Override
    public String toString() {
        return name;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof Organ && code != null && code.equals(((Organ) obj).code);
    }

    @Override
    public int hashCode() {
        return code == null ? 0 : code.hashCode();
    }
}
