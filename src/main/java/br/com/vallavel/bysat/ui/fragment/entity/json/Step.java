/*
 * One step of a leg; only its encoded polyline is read.
 */
package br.com.vallavel.bysat.ui.fragment.entity.json;

public class Step {

    private Polyline polyline;

    public Polyline getPolyline() {
        return polyline;
    }
}
