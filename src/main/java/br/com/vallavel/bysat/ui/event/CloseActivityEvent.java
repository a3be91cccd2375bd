package br.com.vallavel.bysat.ui.event;

/***
 * Evento que fecha uma activity quando pôde
 */
public class CloseActivityEvent {


	/**
	 * No fields; receivers react to the event type alone.
	 */
	public CloseActivityEvent() {

	}

}
