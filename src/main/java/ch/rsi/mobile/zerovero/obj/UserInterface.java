/*
 * Holds the display settings for one target device class, as PaginaParser reads them from an
 * element node; the no-argument constructor leaves strings null and statusbarhidden false.
 */
package ch.rsi.mobile.zerovero.obj;

public class UserInterface {
	
	/**
	 * Compared by substring against candidate names such as android_phone_all in
	 * Rivista.ottieniUI.
	 */
	String target;
	String title;
	String backtransition;
	String forwardtransition;
	String orientation;
	/**
	 * Stays false unless the parsed text reads true, ignoring case.
	 */
	boolean statusbarhidden;
	
	


	public String getTarget() {
		return target;
	}




	public void setTarget(String target) {
		this.target = target;
	}




	public String getTitle() {
		return title;
	}




	public void setTitle(String title) {
		this.title = title;
	}




	public String getBacktransition() {
		return backtransition;
	}




	public void setBacktransition(String backtransition) {
		this.backtransition = backtransition;
	}




	public String getForwardtransition() {
		return forwardtransition;
	}




	public void setForwardtransition(String forwardtransition) {
		this.forwardtransition = forwardtransition;
	}




	public String getOrientation() {
		return orientation;
	}




	public void setOrientation(String orientation) {
		this.orientation = orientation;
	}




	public boolean isStatusbarhidden() {
		return statusbarhidden;
	}




	public void setStatusbarhidden(boolean statusbarhidden) {
		this.statusbarhidden = statusbarhidden;
	}




	public UserInterface () {
		
	}
}
