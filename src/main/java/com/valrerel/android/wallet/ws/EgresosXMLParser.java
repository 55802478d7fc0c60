/*
 * Turns an XML string of expense records into Egreso objects and fills in each one's account and
 * provider from the local databases. Both data sources are opened once before the loop over the
 * "egreso" elements and closed after it. When getDomElement returns null, no data source is opened
 * and an empty list is returned.
 */
package com.valrerel.android.wallet.ws;

import android.content.Context;

import com.valrerel.android.wallet.R;
import com.valrerel.android.wallet.db.Cuenta;
import com.valrerel.android.wallet.db.CuentasDataSource;
import com.valrerel.android.wallet.db.Egreso;
import com.valrerel.android.wallet.db.Proveedor;
import com.valrerel.android.wallet.db.ProveedoresDataSource;
import com.valrerel.android.wallet.utils.XMLParser;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class EgresosXMLParser extends XMLParser{
	
	/**
	 * The tag names are protected and not final, so a subclass can reassign them before
	 * llamarListado runs.
	 */
	protected String claveEgreso = "egreso";
	protected String claveId = "id";
	protected String claveFecha = "fecha";
	protected String claveIdCuenta = "cuenta_id";
	protected String claveIdProveedor = "proveedor_id";
	protected String claveMonto = "monto";
	protected String claveComentario = "comentario";
	
	public EgresosXMLParser(String xml){
		this.xml = xml;
	}
	
	public List<Egreso> llamarListado(Context context){
		List<Egreso> lista = new ArrayList<Egreso>();
		Document doc = this.getDomElement(xml);
		if (doc != null){
			NodeList nl = doc.getElementsByTagName(claveEgreso);
			
			CuentasDataSource cuentasDS = new CuentasDataSource(context);
			cuentasDS.open();
			ProveedoresDataSource proveedoresDS = new ProveedoresDataSource(context);
			proveedoresDS.open();
			
			for (int i = 0; i < nl.getLength(); i++){
				Element e = (Element) nl.item(i);
				Egreso egreso = new Egreso();

                egreso.setId(Long.valueOf(getValue(e, claveId)));
                egreso.setFecha(getValue(e, claveFecha));

                List<Cuenta> listaCuentas = cuentasDS.seleccionarCuentas(getValue(e, claveIdCuenta),null,null,null);
                // The first row returned for the account id is used, so that account must already
                // exist locally.
                egreso.setCuenta(listaCuentas.get(0));

                long idProveedor = Long.valueOf(getValue(e, claveIdProveedor));
                // A provider id of -1 is never looked up. Instead a Proveedor with id -1 is built
                // here, named with the egresos_no_seleccionar string resource; proveedor_id "-1"
                // therefore yields this placeholder rather than a database row.
                if (idProveedor == -1){
                	Proveedor p = new Proveedor();
                	p.setId(idProveedor);
                	p.setNombre(context.getString(R.string.egresos_no_seleccionar));
                	egreso.setProveedor(p);
                }else{
                	List<Proveedor> listaProveedores = proveedoresDS.seleccionarProveedores(idProveedor);
                	egreso.setProveedor(listaProveedores.get(0));
                }

                // Double.valueOf, like the Long.valueOf calls above, throws NumberFormatException
                // when the element text is not numeric.
                egreso.setMonto(Double.valueOf(getValue(e, claveMonto)));
                egreso.setComentario(getValue(e, claveComentario));
                
                lista.add(egreso);
			}
			cuentasDS.close();
			proveedoresDS.close();
		}
		
		return lista;
	}
	
}
