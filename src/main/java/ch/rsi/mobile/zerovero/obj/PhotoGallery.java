/*
 * Holds target, transition and percorso strings that have setters but no getters, so code outside
 * the package cannot read them back.
 */
package ch.rsi.mobile.zerovero.obj;

public class PhotoGallery {
	
	String target;
	String transition;
	String percorso;
	
	
	public void setTarget(String target) {
		this.target = target;
	}


	public void setTransition(String transition) {
		this.transition = transition;
	}


	public void setPercorso(String percorso) {
		this.percorso = percorso;
	}
	
}
