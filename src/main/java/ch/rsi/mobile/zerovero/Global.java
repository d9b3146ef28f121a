/*
 * Holds one static JSON user string, initially null, shared package-wide.
 */
package ch.rsi.mobile.zerovero;

public class Global {

	//variabili globali 
	static String jsonUser = null;
}
