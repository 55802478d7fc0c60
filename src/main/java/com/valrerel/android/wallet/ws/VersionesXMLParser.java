package com.valrerel.android.wallet.ws;

import com.valrerel.android.wallet.utils.Validadores;
import com.valrerel.android.wallet.utils.XMLParser;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class VersionesXMLParser extends XMLParser {

    protected String claveVersiones = "versiones";
    protected String claveCuentas = "cuentas";
    protected String claveProveedores = "proveedores";

    public VersionesXMLParser(String xml)
    {
        super();
        this.xml = xml;
    }

    /**
     * If there are several versiones elements, the last one wins. With none, or with a value that
     * is not an integer, or with a reply that is not XML, the result is -1. Each getter parses the whole XML again.
     */
    public int getVersionCuentas()
    {
        Document doc = this.getDomElement(xml);
        if (doc == null) {
            return -1;
        }
        NodeList nl = doc.getElementsByTagName(claveVersiones);
        String resultado = "";
        for (int i = 0; i < nl.getLength(); i++) {
            // Creo un nuevo elemento para contener la información
            Element e = (Element) nl.item(i);
            resultado = getValue(e, claveCuentas);
        }
        return Validadores.tryParseInteger(resultado) ? Integer.valueOf(resultado): -1;
    }

    public int getVersionProveedores()
    {
        Document doc = this.getDomElement(xml);
        if (doc == null) {
            return -1;
        }
        NodeList nl = doc.getElementsByTagName(claveVersiones);
        String resultado = "";
        for (int i = 0; i < nl.getLength(); i++) {
            // Creo un nuevo elemento para contener la información
            Element e = (Element) nl.item(i);
            resultado = getValue(e, claveProveedores);
        }
        return Validadores.tryParseInteger(resultado) ? Integer.valueOf(resultado):-1;
    }
}
