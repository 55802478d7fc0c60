/*
 * Fetches summary listings from six remote endpoints over HTTP POST: by single day, by date range
 * in total, by date range per category for incomes or expenses, and per account for incomes or
 * expenses. Every method creates its own DefaultHttpClient, sends its arguments as form-encoded
 * pairs and returns the response body as a String through inputStreamToString from
 * WebServicesBase. Only the final URL fields are shared, so the calls are independent and can run
 * in any order. In this class the user id is always sent under "usuario_id". Network and protocol
 * failures reach the caller as IOException or ClientProtocolException.
 */
package com.valrerel.android.wallet.ws;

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

public class ListadosWebServices extends WebServicesBase{

	private final String urlListadoDiario;
	private final String urlListadoFechas;
	private final String urlListadoFechasIngreso;
	private final String urlListadoFechasEgreso;
	private final String urlListadoCuentaIngreso;
	private final String urlListadoCuentaEgreso;
	
	/**
	 * Every address is passed through direccion from WebServicesBase; the final fields are
	 * assigned only here.
	 */
	public ListadosWebServices(){
		urlListadoDiario = direccion("http://www.billetera.example/recursos/codigos/apps/billetera/listado_diario.php");
		urlListadoFechas = direccion("http://www.billetera.example/recursos/codigos/apps/billetera/listado_fechas.php");
		urlListadoFechasIngreso = direccion("http://www.billetera.example/recursos/codigos/apps/billetera/listado_fechas_ingresos.php");
		urlListadoFechasEgreso = direccion("http://www.billetera.example/recursos/codigos/apps/billetera/listado_fechas_egresos.php");
		urlListadoCuentaIngreso = direccion("http://www.billetera.example/recursos/codigos/apps/billetera/listado_cuenta_ingresos.php");
		urlListadoCuentaEgreso = direccion("http://www.billetera.example/recursos/codigos/apps/billetera/listado_cuenta_egresos.php");
	}
	
	/**
	 * Posts a single date under "fecha". The string is sent exactly as given, so the caller must
	 * already use the format the server reads.
	 */
	public String listadoDiario(long idUsuario, String fecha) throws ClientProtocolException, IOException{
		DefaultHttpClient cliente = new DefaultHttpClient();
		HttpPost metodo = new HttpPost(urlListadoDiario);
		List<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>(2);
		nameValuePairs.add(new BasicNameValuePair("usuario_id",String.valueOf(idUsuario)));
		nameValuePairs.add(new BasicNameValuePair("fecha",fecha));
		metodo.setEntity(new UrlEncodedFormEntity(nameValuePairs));
		HttpResponse respuesta = cliente.execute(metodo);
		return inputStreamToString(respuesta.getEntity().getContent()).toString();
	}
	
	/**
	 * The range bounds go out as "fecha_desde" and "fecha_hasta", unchanged from the caller's
	 * strings, and no category or account filter is added.
	 */
	public String listadoFechas(long idUsuario, String fechaInicio, String fechaFin) throws ClientProtocolException, IOException{
		DefaultHttpClient cliente = new DefaultHttpClient();
		HttpPost metodo = new HttpPost(urlListadoFechas);
		List<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>(3);
		nameValuePairs.add(new BasicNameValuePair("usuario_id",String.valueOf(idUsuario)));
		nameValuePairs.add(new BasicNameValuePair("fecha_desde",fechaInicio));
		nameValuePairs.add(new BasicNameValuePair("fecha_hasta",fechaFin));
		metodo.setEntity(new UrlEncodedFormEntity(nameValuePairs));
		HttpResponse respuesta = cliente.execute(metodo);
		return inputStreamToString(respuesta.getEntity().getContent()).toString();
	}
	
	/**
	 * Adds "categoria_id" to the date range, converted from long with String.valueOf; a category 7
	 * is sent as "7".
	 */
	public String listadoFechasIngreso(long idUsuario, String fechaInicio, String fechaFin, long idCategoria) throws ClientProtocolException, IOException{
		DefaultHttpClient cliente = new DefaultHttpClient();
		HttpPost metodo = new HttpPost(urlListadoFechasIngreso);
		List<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>(4);
		nameValuePairs.add(new BasicNameValuePair("usuario_id",String.valueOf(idUsuario)));
		nameValuePairs.add(new BasicNameValuePair("fecha_desde",fechaInicio));
		nameValuePairs.add(new BasicNameValuePair("fecha_hasta",fechaFin));
		nameValuePairs.add(new BasicNameValuePair("categoria_id",String.valueOf(idCategoria)));
		metodo.setEntity(new UrlEncodedFormEntity(nameValuePairs));
		HttpResponse respuesta = cliente.execute(metodo);
		return inputStreamToString(respuesta.getEntity().getContent()).toString();
	}
	
	/**
	 * Uses the same parameters as listadoFechasIngreso; only the target URL differs, selecting
	 * expenses instead of incomes.
	 */
	public String listadoFechasEgreso(long idUsuario, String fechaInicio, String fechaFin, long idCategoria) throws ClientProtocolException, IOException{
		DefaultHttpClient cliente = new DefaultHttpClient();
		HttpPost metodo = new HttpPost(urlListadoFechasEgreso);
		List<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>(4);
		nameValuePairs.add(new BasicNameValuePair("usuario_id",String.valueOf(idUsuario)));
		nameValuePairs.add(new BasicNameValuePair("fecha_desde",fechaInicio));
		nameValuePairs.add(new BasicNameValuePair("fecha_hasta",fechaFin));
		nameValuePairs.add(new BasicNameValuePair("categoria_id",String.valueOf(idCategoria)));
		metodo.setEntity(new UrlEncodedFormEntity(nameValuePairs));
		HttpResponse respuesta = cliente.execute(metodo);
		return inputStreamToString(respuesta.getEntity().getContent()).toString();
	}
	
	/**
	 * The account id is a long here and is sent as its decimal string under "cuenta_id"; no date
	 * bounds are included.
	 */
	public String listadoCuentaIngreso(long idUsuario, long idCuenta) throws ClientProtocolException, IOException{
		DefaultHttpClient cliente = new DefaultHttpClient();
		HttpPost metodo = new HttpPost(urlListadoCuentaIngreso);
		List<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>(2);
		nameValuePairs.add(new BasicNameValuePair("usuario_id",String.valueOf(idUsuario)));
		nameValuePairs.add(new BasicNameValuePair("cuenta_id",String.valueOf(idCuenta)));
		metodo.setEntity(new UrlEncodedFormEntity(nameValuePairs));
		HttpResponse respuesta = cliente.execute(metodo);
		return inputStreamToString(respuesta.getEntity().getContent()).toString();
	}
	
	/**
	 * Takes the same two parameters as listadoCuentaIngreso but posts them to the expense account
	 * endpoint.
	 */
	public String listadoCuentaEgreso(long idUsuario, long idCuenta) throws ClientProtocolException, IOException{
		DefaultHttpClient cliente = new DefaultHttpClient();
		HttpPost metodo = new HttpPost(urlListadoCuentaEgreso);
		List<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>(2);
		nameValuePairs.add(new BasicNameValuePair("usuario_id",String.valueOf(idUsuario)));
		nameValuePairs.add(new BasicNameValuePair("cuenta_id",String.valueOf(idCuenta)));
		metodo.setEntity(new UrlEncodedFormEntity(nameValuePairs));
		HttpResponse respuesta = cliente.execute(metodo);
		return inputStreamToString(respuesta.getEntity().getContent()).toString();
	}
}
