package br.com.vallavel.bysat.ui.fragment.entity.json;

import com.google.gson.annotations.SerializedName;

/**
 * The message of a Directions reply that found no route.
 */
public class Error {

    @SerializedName("error_message")
    private String errorMessage;

    public String getErrorMessage() {
        return errorMessage;
    }
}
