package com.valrerel.android.wallet.utils;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Base de los parsers de las respuestas XML del servidor.
 */
public abstract class XMLParser {

	/**
	 * La respuesta del servidor tal como llegó.
	 */
	protected String xml;

	/**
	 * El documento de la respuesta, o null cuando la respuesta no es XML (un texto de error).
	 */
	public Document getDomElement(String xml) {
		try {
			return DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new InputSource(new StringReader(xml)));
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * El texto del primer elemento "clave" dentro de item, o "" si no lo tiene.
	 */
	public String getValue(Element item, String clave) {
		NodeList nl = item.getElementsByTagName(clave);
		return (nl.getLength() == 0) ? "" : nl.item(0).getTextContent();
	}
}
