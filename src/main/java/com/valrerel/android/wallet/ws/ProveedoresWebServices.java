/*
 * Posts a Proveedor's fields to three fixed endpoints as form-encoded HTTP POSTs and returns each
 * reply body as a string. Each method builds its own DefaultHttpClient, always sends usuario_id,
 * adds the record's _id, its nombre or both, and reads the response through the inherited
 * inputStreamToString. The endpoint strings are final and set when the object is built, so the
 * calls share no other state and may come in any order.
 */
package com.valrerel.android.wallet.ws;

import com.valrerel.android.wallet.db.Proveedor;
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

public class ProveedoresWebServices extends WebServicesBase {

    private final String urlInsertar = direccion("https://www.wallet.example/recursos/codigos/apps/billetera/proveedores_insertar.php");
    private final String urlEditar = direccion("https://www.wallet.example/recursos/codigos/apps/billetera/proveedores_editar.php");
    private final String urlEliminar = direccion("https://www.wallet.example/recursos/codigos/apps/billetera/proveedores_eliminar.php");

    /**
     * Sends only usuario_id and nombre; p.getId() is not part of this request.
     */
    public String insertar (Proveedor p, long idUsuario) throws ClientProtocolException, IOException {

        DefaultHttpClient cliente = new DefaultHttpClient();
        HttpPost metodo = new HttpPost(urlInsertar);
        List<BasicNameValuePair> valores = new ArrayList<BasicNameValuePair>(2);
        valores.add(new BasicNameValuePair("usuario_id", String.valueOf(idUsuario)));
        valores.add(new BasicNameValuePair("nombre", p.getNombre()));

        metodo.setEntity(new UrlEncodedFormEntity(valores));
        HttpResponse respuesta = cliente.execute(metodo);
        // The reply text is returned unparsed, and HTTP or I/O failures propagate as IOException.
        return inputStreamToString(respuesta.getEntity().getContent()).toString();
    }

    /**
     * Identifies the record by _id, taken from p.getId() through String.valueOf, and posts the new
     * nombre with usuario_id.
     */
    public String editar (Proveedor p, long idUsuario) throws ClientProtocolException, IOException {

        DefaultHttpClient cliente = new DefaultHttpClient();
        HttpPost metodo = new HttpPost(urlEditar);
        List<BasicNameValuePair> valores = new ArrayList<BasicNameValuePair>(3);
        valores.add(new BasicNameValuePair("_id", String.valueOf(p.getId())));
        valores.add(new BasicNameValuePair("nombre", p.getNombre()));
        valores.add(new BasicNameValuePair("usuario_id", String.valueOf(idUsuario)));

        metodo.setEntity(new UrlEncodedFormEntity(valores));
        HttpResponse respuesta = cliente.execute(metodo);
        return inputStreamToString(respuesta.getEntity().getContent()).toString();
    }

    /**
     * Sends only _id and usuario_id; nombre is left out of this form.
     */
    public String eliminar (Proveedor p, long idUsuario) throws ClientProtocolException, IOException {

        DefaultHttpClient cliente = new DefaultHttpClient();
        HttpPost metodo = new HttpPost(urlEliminar);
        List<BasicNameValuePair> valores = new ArrayList<BasicNameValuePair>(2);
        valores.add(new BasicNameValuePair("_id", String.valueOf(p.getId())));
        valores.add(new BasicNameValuePair("usuario_id", String.valueOf(idUsuario)));

        metodo.setEntity(new UrlEncodedFormEntity(valores));
        HttpResponse respuesta = cliente.execute(metodo);
        return inputStreamToString(respuesta.getEntity().getContent()).toString();
    }
}
