/*
 * Downloads an XML document from a URL and turns the root's direct child elements into a
 * BundleInfo. Network or parse failures are logged and produce null. Once a document exists a
 * BundleInfo is always returned, with each field filled only if its child element is present and
 * readable.
 */
package ch.rsi.mobile.zerovero.parser;

import android.util.Log;

import ch.rsi.mobile.zerovero.BundleInfo;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class InfoParser {

	static void vDebug(String debugString) {
		Log.v("DomParsing", debugString + "\n");
	}
	
	static void eDebug(String debugString) {
		Log.e("DomParsing", debugString + "\n");
	}
	
	/**
	 * xmlUrl must be a valid URL string; a malformed one throws MalformedURLException, which is
	 * caught as an IOException and logged.
	 */
	public BundleInfo parseXml(String xmlUrl) {
		// init bundle object
		BundleInfo bundleInfo = null;
		Document doc = null;
		
		// read url and put content in doc variable
		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			DocumentBuilder db=dbf.newDocumentBuilder();
			URL dataurl = new URL(xmlUrl);
			// try-with-resources closes the connection stream even when parsing throws.
			try (InputStream in = dataurl.openStream()) {
				doc = db.parse(in);
			}
			
		} catch (SAXException e) {
			// handle SAXException
			eDebug(e.toString());
		} catch (IOException e) {
			// handle IOException
			eDebug(e.toString());
		} catch(ParserConfigurationException e) {
			// handle ParserConfigurationException 
			eDebug(e.toString());
		} catch (Exception e) {
		}
		
		// create info object
		if (doc!=null) {
			try {
				bundleInfo = new BundleInfo();
				
				// root element of the document
				Element root = doc.getDocumentElement();
				vDebug("Root element :" + root.getNodeName());
				
				try {
					// read all child element of root
					NodeList items = root.getChildNodes();
					// Only direct children of the root are read; nested elements and non-element
					// nodes such as whitespace text are skipped.
					for ( int i = 0; i < items.getLength(); i++) {
						try {
							Node item = items.item(i);
							
							// if node is an element we start parsing it
							if( item.getNodeType() == Node.ELEMENT_NODE )
							{
								
								Element detail = (Element)item;
								String detailName = detail.getNodeName();
								// An empty element has no first child, so this throws; the
								// per-item catch skips that element and the loop goes on.
								String detailValue = detail.getFirstChild().getNodeValue();
								
								if (detailName.equals("stringentryid")) {
									try {
										// The value is trimmed and must be an integer, otherwise
										// the id keeps its default.
										bundleInfo.setIdbundle(Integer.parseInt(detailValue.trim()));
									} catch (Exception e) {
									}
								}
								if (detailName.equals("zipfile")) {
									try {
										bundleInfo.setBundelurl(detailValue.trim());
									} catch (Exception e) {
									}
								}
								if (detailName.equals("title")) {
									try {
										bundleInfo.setTitle(detailValue.trim());
									} catch (Exception e) {
									}
								}
								if (detailName.equals("version")) {
									try {
										// Expects day/month/year then hours:minutes:seconds in
										// 24-hour time; text that does not parse leaves version
										// unset.
										DateFormat formatter = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
										bundleInfo.setVersion(formatter.parse(detailValue.trim())); 

									} catch (Exception e) {
									}
								}	
								
							}
						} catch (Exception e) {
						}
					}
				} catch (Exception e) {
				}
				
			} catch (FactoryConfigurationError e) {
				// could not create documentbuilder factory
				eDebug(e.toString());
			}
		}
		return bundleInfo;
	}
	
}
