/*
 * Turns an XML string of income records into Ingreso objects and resolves each account id against
 * the local CuentasDataSource. That data source is opened once before the loop over the "ingreso"
 * elements and closed after it. If the XML yields no Document, the data source is never opened and
 * an empty list is returned.
 */
package com.valrerel.android.wallet.ws;

import android.content.Context;

import com.valrerel.android.wallet.db.CuentasDataSource;
import com.valrerel.android.wallet.db.Ingreso;
import com.valrerel.android.wallet.utils.XMLParser;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class IngresosXMLParser extends XMLParser{
	
	protected String claveIngreso = "ingreso";
	protected String claveId = "id";
	protected String claveFecha = "fecha";
	protected String claveIdCuenta = "cuenta_id";
	protected String claveMonto = "monto";
	protected String claveComentario = "comentario";
	
	public IngresosXMLParser(String xml){
		this.xml = xml;
	}
	
	public List<Ingreso> llamarListado(Context context){
		List<Ingreso> lista = new ArrayList<Ingreso>();
		Document doc = this.getDomElement(xml);
		if (doc != null){
			NodeList nl = doc.getElementsByTagName(claveIngreso);
			
			CuentasDataSource cuentasDS = new CuentasDataSource(context);
			cuentasDS.open();
			
			for (int i = 0; i < nl.getLength(); i++){
				Element e = (Element) nl.item(i);
				Ingreso ingreso = new Ingreso();

                ingreso.setId(Long.valueOf(getValue(e, claveId)));
                ingreso.setFecha(getValue(e, claveFecha));
                // The first account row returned for the id is used, so the account must exist
                // locally.
                ingreso.setCuenta(cuentasDS.seleccionarCuentas(getValue(e, claveIdCuenta),null,null,null).get(0));
                // Long.valueOf and Double.valueOf throw NumberFormatException on non-numeric
                // element text.
                ingreso.setMonto(Double.valueOf(getValue(e, claveMonto)));
                ingreso.setComentario(getValue(e, claveComentario));
                
                lista.add(ingreso);
			}
			cuentasDS.close();
		}
		
		return lista;
	}
	
}
