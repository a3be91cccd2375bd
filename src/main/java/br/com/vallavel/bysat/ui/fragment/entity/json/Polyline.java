package br.com.vallavel.bysat.ui.fragment.entity.json;

/**
 * A step's line in Google's encoded polyline format.
 */
public class Polyline {

    private String points;

    public String getPoints() {
        return points;
    }
}
