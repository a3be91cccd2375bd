/*
 * One leg of a Directions route, as Gson reads it: distance and duration texts, plus the steps
 * whose polylines trace the leg.
 */
package br.com.vallavel.bysat.ui.fragment.entity.json;

import java.util.List;

public class Leg {

    private Distance distance;
    private Duration duration;
    private List<Step> steps;

    public Distance getDistance() {
        return distance;
    }

    public Duration getDuration() {
        return duration;
    }

    public List<Step> getSteps() {
        return steps;
    }
}
