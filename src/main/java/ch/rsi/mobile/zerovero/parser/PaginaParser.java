/*
 * Parses a page XML stream into lists of Html5 contents, photo galleries and per-device user
 * interfaces, which callers read back through the getters. parseXml builds a DOM and reads the
 * type attribute of the first mod element to choose whether content or gallery nodes are
 * collected, recording that kind in tipo. It always collects element nodes as user interfaces. The
 * lists are created once in the constructor and never cleared, so parsing twice with one instance
 * appends to earlier results.
 */
package ch.rsi.mobile.zerovero.parser;

import android.util.Log;

import ch.rsi.mobile.zerovero.obj.Html5;
import ch.rsi.mobile.zerovero.obj.Pagina;
import ch.rsi.mobile.zerovero.obj.PhotoGallery;
import ch.rsi.mobile.zerovero.obj.UserInterface;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class PaginaParser {
	
	ArrayList<Html5> parsedDatahtml5;
	ArrayList<UserInterface> parsedDataUserInterface;
	ArrayList<PhotoGallery> parsedDatagallery;
	int tipo=Pagina.UNDEFINED;
	
	public PaginaParser() {
		parsedDatahtml5 = new ArrayList<Html5>();
		parsedDataUserInterface = new ArrayList<UserInterface>();
		parsedDatagallery=new  ArrayList<PhotoGallery>();
		tipo=Pagina.UNDEFINED;
	}

	static void vDebug(String debugString) {
		Log.v("DomParsing", debugString + "\n");
	}
	
	static void eDebug(String debugString) {
		Log.e("DomParsing", debugString + "\n");
	}
	
	/**
	 * Returns the field itself, not a copy, so changes made by the caller are seen by this parser.
	 */
	public ArrayList<Html5> getParsedDatahtml5() {
		return parsedDatahtml5;
	}
	
	public ArrayList<UserInterface> getParsedDataUserInterface() {
		return parsedDataUserInterface;
	}
	
	public ArrayList<PhotoGallery> getParsedDatagallery() {
		return parsedDatagallery;
	}
	
	/**
	 * Returns true whenever a document was built, even with no mod element or no usable entries;
	 * false only when reading or parsing failed.
	 */
	public boolean parseXml(InputStream raw) {
		Document doc = null;
		
		// parse the stream and put content in doc variable
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		    // Coalescing turns CDATA sections into text joined with adjacent text, so
		    // getFirstChild later sees the whole content as one node.
		    factory.setCoalescing(true);
		    factory.setExpandEntityReferences(false);
		    // Dropping comments keeps a leading comment from becoming an element's first child and
		    // hiding its text.
		    factory.setIgnoringComments(true);
		    DocumentBuilder builder = factory.newDocumentBuilder();
			doc = builder.parse(raw);
			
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
		
		// fill the lists according to the page type
		if (doc!=null) {
			try {		
				// root element of the document
				Element root = doc.getDocumentElement();
				vDebug("Root element :" + root.getNodeName());
				
				// Takes the first mod element anywhere in the document; with no mod element or no
				// type attribute the string is "", so tipo stays UNDEFINED and neither the content
				// list nor the gallery list is filled.
				Element ml = (Element) doc.getElementsByTagName("mod").item(0);
	            String tipos = ml != null ? ml.getAttribute("type") : "";
	            NodeList sentry;
	            if (tipos.equalsIgnoreCase("html5")) {
					// getElementsByTagName matches descendants at any depth, not only direct
					// children of the root.
					sentry = root.getElementsByTagName("content");
					tipo=Pagina.HTML5;
					parseHTML5(sentry);
				} else if (tipos.equalsIgnoreCase("gallery")) {
					sentry = root.getElementsByTagName("gallery");
					tipo=Pagina.GALLERY;
					parseGALLERY(sentry);
				}
				
				// User interfaces are read for every page kind, including UNDEFINED.
				NodeList uientry = root.getElementsByTagName("element");
				parseUserInterface(uientry);
				
	            
				
			} catch (FactoryConfigurationError e) {
				// could not create documentbuilder factory
				eDebug(e.toString());
			}
			
			return true;
		}
		return false;
	}
	
	/**
	 * Each entry becomes an Html5 holding the target attribute ("" if absent) and the untrimmed
	 * first text child as content. An entry with no child nodes throws before add, so it is left
	 * out of the list.
	 */
	private void parseHTML5(NodeList entry) {
		// create the list
		for ( int j = 0; j < entry.getLength(); j++) {
			Html5 newHtml5 = new Html5();
			try {
				
				Node c1 = entry.item(j);
				// if node is an element we start parsing it
				if( c1.getNodeType() == Node.ELEMENT_NODE )
				{
					Element detail = (Element)c1;
					String nodeName = detail.getNodeName();
					String nodeValue = detail.getFirstChild().getNodeValue();
					
					if (nodeName.equals("content")){ 
						newHtml5.setTarget(detail.getAttribute("target"));
						newHtml5.setContenuto(nodeValue);
					}
				}
				parsedDatahtml5.add(newHtml5);
			} catch (Exception e) {
			}
		}
	}
	
/**
 * Takes target and transition attributes and the text of dir children; with several dir children
 * the last wins. A gallery with no child nodes throws on getFirstChild and is not added, while a
 * dir with no text is skipped alone.
 */
private void parseGALLERY(NodeList entry) {
		// create the list
		for ( int j = 0; j < entry.getLength(); j++) {
			PhotoGallery newPhotoGallery = new PhotoGallery();
			try {
				
				Node c1 = entry.item(j);
				// if node is an element we start parsing it
				if( c1.getNodeType() == Node.ELEMENT_NODE )
				{
					Element detail = (Element)c1;
					String nodeName = detail.getNodeName();
					String nodeValue = detail.getFirstChild().getNodeValue();
					
					if (nodeName.equals("gallery")){ 
						newPhotoGallery.setTarget(detail.getAttribute("target"));
						newPhotoGallery.setTransition(detail.getAttribute("transition"));
						NodeList dirlist = detail.getChildNodes();
						for ( int s = 0; s < dirlist.getLength(); s++) {
							try {
								Node cl = dirlist.item(s);
								// if node is an element we start parsing it
								if( cl.getNodeType() == Node.ELEMENT_NODE )
								{
									Element detailnode = (Element)cl;
									String nName = detailnode.getNodeName();
									String nValue = detailnode.getFirstChild().getNodeValue();
									if (nName.equals("dir")) newPhotoGallery.setPercorso(nValue);
								}
							} catch (Exception e) {
								
							}
						}
					}
				}
				parsedDatagallery.add(newPhotoGallery);
			} catch (Exception e) {
			}
		}
	}
	
	/**
	 * Builds one UserInterface per element node from its target attribute and its title,
	 * statusbarhidden, backtransition, forwardtransition and orientation children; unknown
	 * children are ignored and values are not trimmed.
	 */
	private void parseUserInterface(NodeList entry) {
		for ( int j = 0; j < entry.getLength(); j++) {
			UserInterface newUserInterface = new UserInterface();
			try {
				Node c1 = entry.item(j);
				// if node is an element we start parsing it
				if( c1.getNodeType() == Node.ELEMENT_NODE )
				{
					Element detail = (Element)c1;
					String nodeName = detail.getNodeName();
					String nodeValue = detail.getFirstChild().getNodeValue();
					
					if (nodeName.equals("element")){ 
						newUserInterface.setTarget(detail.getAttribute("target"));
						NodeList itemDetails = c1.getChildNodes();
						for ( int w = 0; w < itemDetails.getLength(); w++) {
							try {
								Node c2 = itemDetails.item(w);
								
								// if node is an element we start parsing it
								if( c2.getNodeType() == Node.ELEMENT_NODE )
								{
									Element subdetail = (Element)c2;
									String subnodeName = subdetail.getNodeName();
									// A child with no text throws here and only that child is
									// skipped, so the interface is still added with that field
									// unset.
									String subnodeValue = subdetail.getFirstChild().getNodeValue();
									
									if (subnodeName.equals("title")) {
										try {
											newUserInterface.setTitle(subnodeValue);
										} catch (Exception e) {
										}
									}
									if (subnodeName.equals("statusbarhidden")) {
										try {
											newUserInterface.setStatusbarhidden(Boolean.parseBoolean(subnodeValue));
										} catch (Exception e) {
										}
									}
									if (subnodeName.equals("backtransition")) {
										try {
											newUserInterface.setBacktransition(subnodeValue);
										} catch (Exception e) {
										}
									}
									if (subnodeName.equals("forwardtransition")) {
										try {
											newUserInterface.setForwardtransition(subnodeValue);
										} catch (Exception e) {
										}
									}
									if (subnodeName.equals("orientation")) {
										try {
											newUserInterface.setOrientation(subnodeValue);
										} catch (Exception e) {
										}
									}
								}
							} catch (Exception e) {
							}
						}
						
					}
				}
				parsedDataUserInterface.add(newUserInterface);
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Changes only when a parse finds html5 or gallery, so after a later parse with another type
	 * it still reports the earlier kind.
	 */
	public int getTipo() {
		return tipo;
	}
	
	
}
