/*
 * Plain data holder for one page's settings, with three int constants naming the page kinds that
 * PaginaParser records in its tipo field. Values are kept as raw strings exactly as set and
 * nothing is parsed or checked here, so flags such as topbarhidden or scrollenabled stay text and
 * callers must interpret them.
 */
package ch.rsi.mobile.zerovero.obj;

public class Pagina {
	
	/**
	 * Page kinds: UNDEFINED is what PaginaParser keeps when the mod element's type is neither
	 * html5 nor gallery.
	 */
	public static final int UNDEFINED=0;
	public static final int HTML5=1;
	public static final int GALLERY=2;
	
	String title;
	/**
	 * Held as text rather than boolean; whatever string was set is returned unchanged.
	 */
	String topbarhidden;
	String backtransition;
	String forwardtransition;
	String indeximage;
	String splashimage;
	String orientation;
	String scrollenabled;
    String target;
    String type;
    
	
	public String getTitle() {
		return title;
	}


	public void setTitle(String title) {
		this.title = title;
	}


	public String getTopbarhidden() {
		return topbarhidden;
	}


	public void setTopbarhidden(String topbarhidden) {
		this.topbarhidden = topbarhidden;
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


	public String getIndeximage() {
		return indeximage;
	}


	public void setIndeximage(String indeximage) {
		this.indeximage = indeximage;
	}


	public String getSplashimage() {
		return splashimage;
	}


	public void setSplashimage(String splashimage) {
		this.splashimage = splashimage;
	}


	public String getOrientation() {
		return orientation;
	}


	public void setOrientation(String orientation) {
		this.orientation = orientation;
	}


	public String getScrollenabled() {
		return scrollenabled;
	}


	public void setScrollenabled(String scrollenabled) {
		this.scrollenabled = scrollenabled;
	}
	
	public String getTarget() {
		return target;
	}


	public void setTarget(String target) {
		this.target = target;
	}
	
	
	
}
