/*
 * Turns an XML string holding categoria elements into a list of Categoria objects, one per element
 * in document order, reading id, nombre, tipo and prestamo through the inherited getDomElement and
 * getValue.
 */
package com.valrerel.android.wallet.ws;

import com.valrerel.android.wallet.db.Categoria;
import com.valrerel.android.wallet.utils.XMLParser;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class CategoriasXMLParser extends XMLParser {
    protected String claveCategoria = "categoria";
    protected String claveId = "id";
    protected String claveNombre = "nombre";
    protected String claveTipo = "tipo";
    protected String clavePrestamo = "prestamo";

    public CategoriasXMLParser(String xml) {
        this.xml = xml;
    }

    /**
     * Obtener las categorías a partir del XML recibido.
     *
     * @return La lista de categorías.
     */
    public List<Categoria> llamarListado(long idUsuario) {
        List<Categoria> lista = new ArrayList<>();

        Document doc = getDomElement(xml);
        // If the XML does not parse, the method returns an empty list, not null.
        if (doc != null) {
            NodeList nl = doc.getElementsByTagName(claveCategoria);
            for (int i = 0; i < nl.getLength(); i++) {
                Element e = (Element) nl.item(i);
                Categoria c = new Categoria();

                // Long.valueOf throws NumberFormatException when the id text is not a whole
                // number, and nothing here catches it.
                c.setId(Long.valueOf(getValue(e, claveId)));
                c.setNombre(getValue(e, claveNombre));
                c.setTipo(getValue(e, claveTipo));
                c.setPrestamo(getValue(e, clavePrestamo));

                lista.add(c);
            }
        }

        return lista;
    }
}
