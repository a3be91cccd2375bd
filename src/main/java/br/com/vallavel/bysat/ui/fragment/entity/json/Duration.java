/*
 * Gson-read duration of a Directions leg; only its display text is kept.
 */
package br.com.vallavel.bysat.ui.fragment.entity.json;

public class Duration {

    private String text;

    public String getText() {
        return text;
    }
}
