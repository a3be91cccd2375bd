/*
 * Gson-read distance of a Directions leg; only its display text is kept.
 */
package br.com.vallavel.bysat.ui.fragment.entity.json;

public class Distance {

    private String text;

    public String getText() {
        return text;
    }
}
