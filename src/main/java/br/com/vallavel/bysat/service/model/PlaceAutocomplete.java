package br.com.vallavel.bysat.service.model;

/**
 * One place suggestion for the route fields.
 */
public class PlaceAutocomplete {

    public CharSequence placeId;
    public CharSequence description;

    public PlaceAutocomplete(CharSequence placeId, CharSequence description) {
        this.placeId = placeId;
        this.description = description;
    }
}
