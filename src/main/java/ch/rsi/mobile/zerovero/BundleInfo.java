/*
 * Plain data holder for one bundle description: a title, a version date whose millisecond value
 * MainActivity compares and stores, a download URL and a numeric id.
 */
package ch.rsi.mobile.zerovero;

import java.util.Date;

public class BundleInfo {

	String title;
	Date version;
	String bundelurl;
	int idbundle;
	public int getIdbundle() {
		return idbundle;
	}
	public void setIdbundle(int idbundle) {
		this.idbundle = idbundle;
	}
	public String getBundelurl() {
		return bundelurl;
	}
	public void setBundelurl(String bundelurl) {
		this.bundelurl = bundelurl;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public Date getVersion() {
		return version;
	}
	public void setVersion(Date version) {
		this.version = version;
	}
	
}
