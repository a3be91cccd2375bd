package br.com.vallavel.bysat.ui.event;

/***
 * Evento que fecha uma activity quando pôde
 */
public class OnReceiveClose {

	/**
	 * No fields; the event type alone is the signal.
	 */
	public OnReceiveClose() {

	}
}
