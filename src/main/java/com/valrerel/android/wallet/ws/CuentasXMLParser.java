/*
 * Loads the accounts in an XML reply into the app's local database and reports how many there
 * were. insertarCuentas opens a CuentasDataSource and, inside one transaction, calls
 * borrarCuenta(null) and then insertarCuenta once per cuenta element. The result is 0 for the
 * literal reply error_cuentas, -1 when the XML doesn't parse or any step in the transaction
 * throws, and otherwise the element count, so three cuenta elements give 3.
 */
package com.valrerel.android.wallet.ws;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.valrerel.android.wallet.db.Cuenta;
import com.valrerel.android.wallet.db.CuentasDataSource;
import com.valrerel.android.wallet.utils.XMLParser;

import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Manejador de XML para las cuentas.
 */
public class CuentasXMLParser extends XMLParser {
    protected String claveCuenta = "cuenta";
    protected String claveId = "id";
    protected String claveIdCategoria = "categoria_id";
    protected String claveNombre = "nombre";
    protected String claveTipo = "tipo";
    protected String clavePrestamo = "prestamo";

    public CuentasXMLParser(String xml) {
        this.xml = xml;
    }

    /**
     * Insertar la información de las cuentas en la base de datos interna de la aplicación.
     *
     * @return La cantidad de cuentas insertadas.
     */
    public int insertarCuentas(Context context) {
        int cantidad;

        // This marker is checked before any parsing, so it returns 0 without opening the database.
        if (TextUtils.equals(xml, "error_cuentas")) {
            return 0;
        }

        Document doc = getDomElement(xml);
        if (doc == null) {
            return -1;
        }

        NodeList nl = doc.getElementsByTagName(claveCuenta);
        CuentasDataSource datasource = new CuentasDataSource(context);
        datasource.open();
        try {
            datasource.beginTransaction();
            // The count is taken before inserting and returned unchanged on success; with zero
            // elements, borrarCuenta(null) still runs and the method returns 0.
            cantidad = nl.getLength();

            datasource.borrarCuenta(null);
            for (int i = 0; i < cantidad; i++) {
                Element e = (Element) nl.item(i);
                Cuenta c = new Cuenta();

                c.setId(Long.valueOf(getValue(e, claveId)));
                c.setIdCategoria(Long.valueOf(getValue(e, claveIdCategoria)));
                c.setNombre(getValue(e, claveNombre));
                c.setTipo(getValue(e, claveTipo));
                c.setPrestamo(getValue(e, clavePrestamo));

                datasource.insertarCuenta(c);
            }

            // Reached only if every element was parsed and inserted; if this line is skipped, the
            // transaction is never marked successful.
            datasource.setTransactionSuccessful();
        } catch (Exception e) {
            // Any failure, including a non-numeric id or categoria_id, ends up as -1.
            cantidad = -1;
        } finally {
            datasource.endTransaction();
        }

        // The failure path closes the data source here because it returns before the later close.
        if (cantidad == -1) {
            datasource.close();
            return cantidad;
        }

        /* PRUEBA */
        List<Cuenta> l = datasource.seleccionarCuentas(null, null, null, null);
        for (int i = 0; i < l.size(); i++) {
            Log.w("PRUEBA", "CuentasDB: " + l.get(i).getNombre());
        }
        /* FIN PRUEBA */

        datasource.close();

        return cantidad;
    }
}
