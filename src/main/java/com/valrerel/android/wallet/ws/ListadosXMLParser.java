/*
 * Turns an XML summary into VistaCategoriaMonto entries, each holding a category id, name, amount
 * and whether it is an income. Elements tagged "item_ingreso" are read first and marked as
 * incomes, then "item_egreso" elements are read and marked as expenses.
 */
package com.valrerel.android.wallet.ws;

import com.valrerel.android.wallet.db.VistaCategoriaMonto;
import com.valrerel.android.wallet.utils.XMLParser;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ListadosXMLParser extends XMLParser{

	protected String claveIngreso = "item_ingreso";
	protected String claveEgreso = "item_egreso";
	protected String claveIdCategoria = "categoria_id";
	protected String claveNombre = "nombre";
	protected String claveMonto = "monto";
	
	public ListadosXMLParser(String xml){
		this.xml = xml;
	}
	
	public List<VistaCategoriaMonto> llamarListado(){
		List<VistaCategoriaMonto> lista = new ArrayList<VistaCategoriaMonto>();
		Document doc = this.getDomElement(xml);
		// When getDomElement returns null, both loops are skipped and the empty list is returned.
		if (doc != null){
			NodeList nlIngreso = doc.getElementsByTagName(claveIngreso);
			// getElementsByTagName matches at any depth in document order. Because incomes are
			// collected in their own pass, every income precedes every expense in the result: an
			// XML with one item_egreso before one item_ingreso still gives [income, expense].
			for (int i = 0; i < nlIngreso.getLength(); i++){
				Element e = (Element) nlIngreso.item(i);
				VistaCategoriaMonto v = new VistaCategoriaMonto();

                v.setIdCategoria(Long.valueOf(getValue(e, claveIdCategoria)));
                v.setNombre(getValue(e, claveNombre));
                // The entry type comes only from the tag that matched, since the XML carries no
                // such field. Long.valueOf and Double.valueOf throw NumberFormatException on
                // non-numeric text.
                v.setEsIngreso(true);
                v.setMonto(Double.valueOf(getValue(e, claveMonto)));
                lista.add(v);
			}
			
			NodeList nlEgreso = doc.getElementsByTagName(claveEgreso);
			for (int i = 0; i < nlEgreso.getLength(); i++){
				Element e = (Element) nlEgreso.item(i);
				VistaCategoriaMonto v = new VistaCategoriaMonto();

                v.setIdCategoria(Long.valueOf(getValue(e, claveIdCategoria)));
                v.setNombre(getValue(e, claveNombre));
                v.setEsIngreso(false);
                v.setMonto(Double.valueOf(getValue(e, claveMonto)));
                lista.add(v);
			}
		}
		
		return lista;
	}
	
}
