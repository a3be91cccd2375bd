/*
 * Callback with one method, which receives the new checked state as a boolean.
 */
package br.com.vallavel.bysat.ui.listeners;

public interface CheckboxOnChangeListener {

    void changed(boolean isOn);
}
