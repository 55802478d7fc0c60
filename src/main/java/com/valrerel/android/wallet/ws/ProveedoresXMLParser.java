/*
 * Writes provider records parsed from an XML string into ProveedoresDataSource and reports how
 * many were written; the constructor stores the XML, and insertarProveedores reads it.
 */
package com.valrerel.android.wallet.ws;

import android.content.Context;
import android.text.TextUtils;

import com.valrerel.android.wallet.db.Proveedor;
import com.valrerel.android.wallet.db.ProveedoresDataSource;
import com.valrerel.android.wallet.utils.XMLParser;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ProveedoresXMLParser extends XMLParser {

    protected String claveProveedor = "proveedor";
    protected String claveId = "id";
    protected String claveNombre = "nombre";

    public ProveedoresXMLParser(String xml) {
        super();
        this.xml = xml;
    }

    /**
     * Returns 0 when the reply is exactly error_proveedores. Returns -1 when the reply does not
     * parse or anything inside the try throws. Otherwise returns the number of proveedor elements,
     * so three elements give 3.
     */
    public int insertarProveedores (Context context) {
        int i = -1;
        if (TextUtils.equals(xml, "error_proveedores"))
        {
            i = 0;
        }
        else
        {
            Document doc = this.getDomElement(xml);
            if (doc != null) {
                NodeList nl = doc.getElementsByTagName(claveProveedor);
                ProveedoresDataSource datasource = new ProveedoresDataSource(context);
                datasource.open();

                try {
                    datasource.beginTransaction();
                    datasource.borrarProveedor(null);
                    for (int j = 0; j < nl.getLength(); j++) {
                        // Creo un nuevo elemento para contener la información
                        Element e = (Element) nl.item(j);
                        Proveedor p = new Proveedor();
                        // Non-numeric id text makes Long.valueOf throw; the catch returns -1
                        // before setTransactionSuccessful is reached, and the finally block still
                        // ends the transaction and closes the source.
                        p.setId(Long.valueOf(getValue(e, claveId)));
                        p.setNombre(getValue(e, claveNombre));
                        datasource.insertarProveedor(p);
                    }
                    datasource.setTransactionSuccessful();
                }
                catch (Exception ex)
                {
                    return  i;
                }
                finally {
                    datasource.endTransaction();
                    datasource.close();
                }
                i = nl.getLength();
            }
        }
        return i;
    }
}
