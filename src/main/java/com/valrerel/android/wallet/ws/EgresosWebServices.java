/*
 * Sends expense records to a remote server over HTTP POST. Listing, inserting, editing and
 * deleting each go to their own endpoint URL, fixed once in the constructor. Every method builds a
 * fresh DefaultHttpClient, packs its arguments into form-encoded name/value pairs, executes the
 * request and returns the response body as a String through inputStreamToString from
 * WebServicesBase. The four URL fields are the only state shared between calls, so the methods can
 * be called in any order. Network and protocol failures reach the caller as IOException or
 * ClientProtocolException.
 */
package com.valrerel.android.wallet.ws;

import com.valrerel.android.wallet.db.Egreso;
import com.valrerel.android.wallet.utils.Validadores;
import com.valrerel.android.wallet.utils.WebServicesBase;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class EgresosWebServices extends WebServicesBase{

	private final String urlListado;
	private final String urlInsertar;
	private final String urlEditar;
	private final String urlEliminar;

	/**
	 * Each address is passed through direccion from WebServicesBase before it is stored. The
	 * fields are final, so this is the only place they are set.
	 */
	public EgresosWebServices(){
		urlListado = direccion("http://www.billetera.example/recursos/codigos/apps/billetera/egresos.php");
		urlInsertar = direccion("http://www.billetera.example/recursos/codigos/apps/billetera/egresos_insertar.php");
		urlEditar = direccion("http://www.billetera.example/recursos/codigos/apps/billetera/egresos_editar.php");
		urlEliminar = direccion("http://www.billetera.example/recursos/codigos/apps/billetera/egresos_eliminar.php");
	}

	/**
	 * The listing sends the user id under "id_usuario", while insertar, editar and eliminar use
	 * "usuario_id"; each key has to match what its own endpoint reads. The account and category
	 * ids already arrive as strings and are sent unchanged.
	 */
	public String llamarListado(long idUsuario, String idCuenta, String idCategoria) throws ClientProtocolException, IOException{
		DefaultHttpClient cliente = new DefaultHttpClient();
		HttpPost metodo = new HttpPost(urlListado);
		List<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>(3);
		nameValuePairs.add(new BasicNameValuePair("id_usuario",String.valueOf(idUsuario)));
		nameValuePairs.add(new BasicNameValuePair("cuenta_id",idCuenta));
        nameValuePairs.add(new BasicNameValuePair("categoria_id",idCategoria));
		metodo.setEntity(new UrlEncodedFormEntity(nameValuePairs));
		HttpResponse respuesta = cliente.execute(metodo);
		return inputStreamToString(respuesta.getEntity().getContent()).toString();
	}

	/**
	 * Sends six fields read from the Egreso. Its account and provider must be set, because their
	 * ids are read through getCuenta() and getProveedor(). The amount is formatted by
	 * Validadores.doubleAStringDosDecimalesSinSep rather than String.valueOf, so the server
	 * receives whatever format that helper produces.
	 */
	public String insertar(Egreso e, long idUsuario) throws ClientProtocolException, IOException{
		DefaultHttpClient cliente = new DefaultHttpClient();
		HttpPost metodo = new HttpPost(urlInsertar);
		List<BasicNameValuePair> valores = new ArrayList<BasicNameValuePair>(6);
		valores.add(new BasicNameValuePair("usuario_id",String.valueOf(idUsuario)));
		valores.add(new BasicNameValuePair("fecha",e.getFecha()));
		valores.add(new BasicNameValuePair("cuenta_id",String.valueOf(e.getCuenta().getId())));
		valores.add(new BasicNameValuePair("proveedor_id",String.valueOf(e.getProveedor().getId())));
		valores.add(new BasicNameValuePair("monto", Validadores.doubleAStringDosDecimalesSinSep(e.getMonto())));
		valores.add(new BasicNameValuePair("comentario", e.getComentario()));
		metodo.setEntity(new UrlEncodedFormEntity(valores));
		HttpResponse respuesta = cliente.execute(metodo);
		return inputStreamToString(respuesta.getEntity().getContent()).toString();
	}

	/**
	 * Takes the same fields as insertar plus "_id", which names the existing record on the server;
	 * an Egreso with id 12, for example, is sent as _id=12.
	 */
	public String editar(Egreso e, long idUsuario) throws ClientProtocolException, IOException{
		DefaultHttpClient cliente = new DefaultHttpClient();
		HttpPost metodo = new HttpPost(urlEditar);
		List<BasicNameValuePair> valores = new ArrayList<BasicNameValuePair>(7);
		valores.add(new BasicNameValuePair("usuario_id",String.valueOf(idUsuario)));
		valores.add(new BasicNameValuePair("_id",String.valueOf(e.getId())));
		valores.add(new BasicNameValuePair("fecha",e.getFecha()));
		valores.add(new BasicNameValuePair("cuenta_id",String.valueOf(e.getCuenta().getId())));
		valores.add(new BasicNameValuePair("proveedor_id",String.valueOf(e.getProveedor().getId())));
		valores.add(new BasicNameValuePair("monto", Validadores.doubleAStringDosDecimalesSinSep(e.getMonto())));
		valores.add(new BasicNameValuePair("comentario", e.getComentario()));
		metodo.setEntity(new UrlEncodedFormEntity(valores));
		HttpResponse respuesta = cliente.execute(metodo);
		return inputStreamToString(respuesta.getEntity().getContent()).toString();
	}

	/**
	 * Deletion needs only the record id and the user id, so no other field of the Egreso is read.
	 */
	public String eliminar(Egreso e, long idUsuario) throws ClientProtocolException, IOException{
		DefaultHttpClient cliente = new DefaultHttpClient();
		HttpPost metodo = new HttpPost(urlEliminar);
		List<BasicNameValuePair> valores = new ArrayList<BasicNameValuePair>(2);
		valores.add(new BasicNameValuePair("_id",String.valueOf(e.getId())));
		valores.add(new BasicNameValuePair("usuario_id",String.valueOf(idUsuario)));
		metodo.setEntity(new UrlEncodedFormEntity(valores));
		HttpResponse respuesta = cliente.execute(metodo);
		return inputStreamToString(respuesta.getEntity().getContent()).toString();
	}
}
