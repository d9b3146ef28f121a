/*
 * Describes one downloadable issue and picks the device-specific content for it. filename,
 * repository and datapath are recomputed from zipfile on every get, and the two color getters turn
 * hex strings into Android color ints. ottieniHTML and ottieniUI share one fallback search over
 * target strings, from the exact Android version down to generic names, and return what the first
 * matching pass finds.
 */
package ch.rsi.mobile.zerovero.obj;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.Date;

public class Rivista {
	
	int idrivista;
	String stringentryid;
	String title;
	String repository;
	String backgroundcolor;
	String textcolor;
	Date versiondate;
	String trama;
	String imageurl;
	String splashimage;
	String zipfile;
	String filename;
	String datapath;
	String version;
	String xmldata;
	
	
	public int getIdrivista() {
		return idrivista;
	}


	public void setIdrivista(int idrivista) {
		this.idrivista = idrivista;
	}


	/**
	 * Takes what follows the last '/' of zipfile, e.g. "a/b/c.zip" gives "c.zip"; with no '/' the
	 * index is -1, so the whole string is kept. If zipfile is null the exception is swallowed and
	 * the last cached value is returned.
	 */
	public String getFilename() {
		try {
			this.filename=this.getZipfile().substring(this.getZipfile().lastIndexOf("/")+1);
		} catch (Exception e) {
		}
		return filename;
	}
	
	public String getRepository() {
		try {
			// Cuts the file name before its last dot, e.g. "c.zip" gives "c"; a name without a dot
			// makes substring(0,-1) throw, leaving the previous value.
			this.repository=this.getFilename().substring(0,this.getFilename().lastIndexOf("."));
		} catch (Exception e) {
		}
		return repository;
	}


	public String getDatapath() {
		try {
			// Keeps everything before the last '/', e.g. "a/b/c.zip" gives "a/b"; without a '/'
			// the call throws and the old value stays.
			this.datapath=this.getZipfile().substring(0,this.getZipfile().lastIndexOf("/"));
		} catch (Exception e) {
		}
		return datapath;
	}



	public String getXmldata() {
		return xmldata;
	}


	public void setXmldata(String xmldata) {
		this.xmldata = xmldata;
	}


	public String getStringentryid() {
		return stringentryid;
	}


	public void setStringentryid(String stringentryid) {
		this.stringentryid = stringentryid;
	}


	
	public String getImageurl() {
		return imageurl;
	}


	public void setImageurl(String imageurl) {
		this.imageurl = imageurl;
	}


	public String getSplashimage() {
		return splashimage;
	}


	public void setSplashimage(String splashimage) {
		this.splashimage = splashimage;
	}


	public String getZipfile() {
		return zipfile;
	}


	public void setZipfile(String zipfile) {
		this.zipfile = zipfile;
	}


	public String getTitle() {
		return title;
	}


	public void setTitle(String title) {
		this.title = title;
	}


	public String getTrama() {
		return trama;
	}


	public void setTrama(String trama) {
		this.trama = trama;
	}


	public String getBackgroundcolor() {
		return backgroundcolor;
	}
	
	public int getBackgroundcolor_correct() {
		// Accepts "0xRRGGBB", "#RRGGBB" or bare "RRGGBB", all turned into "#RRGGBB" for
		// Color.parseColor; backgroundcolor must be non-null because this line is outside the try.
		String correctbackgroundcolor=this.getBackgroundcolor().replace("0x","#") ;
		if (!correctbackgroundcolor.startsWith("#")) correctbackgroundcolor="#"+correctbackgroundcolor;
		// An unparseable color yields 0, which as an ARGB int is fully transparent, unlike the
		// opaque black default used for text.
		int correctcolor=0x000000;
		try {
			correctcolor = Color.parseColor(correctbackgroundcolor);
		} catch (Exception e) {
			
		}
		return correctcolor;
	}


	public void setBackgroundcolor(String backgroundcolor) {
		this.backgroundcolor = backgroundcolor;
	}


	public String getTextcolor() {
		return textcolor;
	}
	
	public int getTextcolor_correct() {
		String correcttextcolor=this.getTextcolor().replace("0x","#");
		if (!correcttextcolor.startsWith("#")) correcttextcolor="#"+correcttextcolor;
		int correctcolor=Color.BLACK;
		try {
			correctcolor = Color.parseColor(correcttextcolor);
		} catch (Exception e) {
			
		}
		return correctcolor;
	}


	public void setTextcolor(String textcolor) {
		this.textcolor = textcolor;
	}


	public String getVersion() {
		return version;
	}


	public void setVersion(String version) {
		this.version = version;
	}


	

	public Date getVersiondate() {
		return versiondate;
	}


	public void setVersiondate(Date versiondate) {
		this.versiondate = versiondate;
	}


	public String ottieniHTML(ArrayList<Html5> listahtml5, String tipo_device) {
		String contenuto=""; String tipofind="smartphone"; boolean trovato=false;
		int idevice=0;
		// Each pass picks one candidate from idevice: android_phone_<SDK>, android_phone_all,
		// smartphone, iphone, then smartphone again, or the tab, tablet and ipad names on tablets.
		// Matching is a substring test on target, and the whole list is scanned, so the last match
		// in a pass wins.
		do {
			switch (idevice) {
			case 0:
				tipofind="android_phone_"+android.os.Build.VERSION.SDK_INT;
				break;
			case 1:
				tipofind="android_phone_all";
				break;
			case 2:
				tipofind="smartphone";
				break;
			case 3:
				tipofind="iphone";
				break;
			default:
				tipofind="smartphone";
				break;
			}
			if (tipo_device.equals("tablet")) {
				switch (idevice) {
				case 0:
					tipofind="android_tab_"+android.os.Build.VERSION.SDK_INT;
					break;
				case 1:
					tipofind="android_tab_all";
					break;
				case 2:
					tipofind="tablet";
					break;	
				case 3:
					tipofind="ipad";
					break;
				default:
					tipofind="tablet";
					break;
				}
			}
			for (int i = 0; i < listahtml5.size(); i++){
				Html5 html5 = listahtml5.get(i);
				if  (html5.getTarget().contains(tipofind)) {
					contenuto=html5.getContenuto();
					trovato=true;
				}
			}
			// After six passes the loop ends anyway and "" is returned; e.g. on a phone with only
			// a "smartphone" entry, passes 0 and 1 miss and pass 2 returns its content.
			if (++idevice>5) trovato=true;
		} while (!trovato);
		return contenuto;
	}
	
	/**
	 * Same search as ottieniHTML but returns the matching UserInterface itself, or null when no
	 * pass finds one.
	 */
	public UserInterface ottieniUI(ArrayList<UserInterface> listaui, String tipo_device) {
		UserInterface uireturn=null; String tipofind="smartphone"; boolean trovato=false;
		int idevice=0;
		do {
			switch (idevice) {
			case 0:
				tipofind="android_phone_"+android.os.Build.VERSION.SDK_INT;
				break;
			case 1:
				tipofind="android_phone_all";
				break;
			case 2:
				tipofind="smartphone";
				break;
			case 3:
				tipofind="iphone";
				break;
			default:
				tipofind="smartphone";
				break;
			}
			if (tipo_device.equals("tablet")) {
				switch (idevice) {
				case 0:
					tipofind="android_tab_"+android.os.Build.VERSION.SDK_INT;
					break;
				case 1:
					tipofind="android_tab_all";
					break;
				case 2:
					tipofind="tablet";
					break;	
				case 3:
					tipofind="ipad";
					break;
				default:
					tipofind="tablet";
					break;
				}
			}
			for (int i = 0; i < listaui.size(); i++){
				UserInterface ui = listaui.get(i);
				if  (ui.getTarget().contains(tipofind)) {
					uireturn=ui;
					trovato=true;
				}
			}
			if (++idevice>5) trovato=true;
		} while (!trovato);
		return uireturn;
	}

}
