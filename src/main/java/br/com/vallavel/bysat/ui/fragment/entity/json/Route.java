/*
 * A Directions route, which Gson reads as the list of its legs.
 */
package br.com.vallavel.bysat.ui.fragment.entity.json;

import java.util.List;

public class Route {

    private List<Leg> legs;

    public List<Leg> getLegs() {
        return legs;
    }
}
