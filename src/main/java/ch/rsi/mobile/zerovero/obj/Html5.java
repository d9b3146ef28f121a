/*
 * Holds a target string and a contenuto string, each with a getter and a setter, and has no other
 * logic.
 */
package ch.rsi.mobile.zerovero.obj;

public class Html5 {
	
	String target;
	String contenuto;
	
	
	public String getTarget() {
		return target;
	}


	public void setTarget(String target) {
		this.target = target;
	}


	public String getContenuto() {
		return contenuto;
	}


	public void setContenuto(String contenuto) {
		this.contenuto = contenuto;
	}
	
}
