/*
 * Sends a user's account inserts, edits and deletes to three server scripts as form-encoded HTTP
 * POSTs and returns each raw reply body. The URLs are resolved once in the constructor through
 * direccion, so an instance keeps the server that billetera.servidor named at that moment. Every
 * method opens its own DefaultHttpClient, posts its pairs and reads the whole entity through
 * inputStreamToString. The HTTP status is never inspected, so interpreting the reply is left to
 * the caller.
 */
package com.valrerel.android.wallet.ws;

import com.valrerel.android.wallet.db.Cuenta;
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

public class CuentasWebServices extends WebServicesBase {
    private final String urlInsertar;
    private final String urlEditar;
    private final String urlEliminar;

    public CuentasWebServices() {
        urlInsertar =
                direccion("http://www.billetera.example/recursos/codigos/apps/billetera/cuentas_insertar.php");
        urlEditar =
                direccion("http://www.billetera.example/recursos/codigos/apps/billetera/cuentas_editar.php");
        urlEliminar =
                direccion("http://www.billetera.example/recursos/codigos/apps/billetera/cuentas_eliminar.php");
    }

    /**
     * Inserto una cuenta.
     *
     * @return La respuesta del HTTPResponse.
     */
    public String insertar(Cuenta c, long idUsuario) throws ClientProtocolException, IOException {
        // A fresh client per call shares no connections or cookies with other calls; execute
        // blocks, so these methods belong off the UI thread.
        DefaultHttpClient cliente = new DefaultHttpClient();
        HttpPost metodo = new HttpPost(urlInsertar);

        final List<BasicNameValuePair> valores = new ArrayList<>(3);
        valores.add(new BasicNameValuePair("usuario_id", String.valueOf(idUsuario)));
        valores.add(new BasicNameValuePair("nombre", c.getNombre()));
        // Links the account to its category by sending getIdCategoria as categoria_id; the
        // Cuenta's tipo and prestamo are not sent.
        valores.add(new BasicNameValuePair("categoria_id", String.valueOf(c.getIdCategoria())));

        metodo.setEntity(new UrlEncodedFormEntity(valores));
        HttpResponse respuesta = cliente.execute(metodo);

        return inputStreamToString(respuesta.getEntity().getContent()).toString();
    }

    /**
     * Edito una cuenta.
     *
     * @return La respuesta del HTTPResponse.
     */
    public String editar(Cuenta c, long idUsuario) throws ClientProtocolException, IOException {
        DefaultHttpClient cliente = new DefaultHttpClient();
        HttpPost metodo = new HttpPost(urlEditar);

        final List<BasicNameValuePair> valores = new ArrayList<>(4);
        // Sends the same fields as insertar, with the account's _id first to name the row being
        // edited.
        valores.add(new BasicNameValuePair("_id", String.valueOf(c.getId())));
        valores.add(new BasicNameValuePair("usuario_id", String.valueOf(idUsuario)));
        valores.add(new BasicNameValuePair("nombre", c.getNombre()));
        valores.add(new BasicNameValuePair("categoria_id", String.valueOf(c.getIdCategoria())));

        metodo.setEntity(new UrlEncodedFormEntity(valores));
        HttpResponse respuesta = cliente.execute(metodo);

        return inputStreamToString(respuesta.getEntity().getContent()).toString();
    }

    /**
     * Elimino una cuenta.
     *
     * @return La respuesta del HTTPResponse.
     */
    public String eliminar(Cuenta c, long idUsuario) throws ClientProtocolException, IOException {
        DefaultHttpClient cliente = new DefaultHttpClient();
        HttpPost metodo = new HttpPost(urlEliminar);

        final List<BasicNameValuePair> valores = new ArrayList<>(2);
        // Deletion sends only _id and usuario_id; the account's other fields are ignored.
        valores.add(new BasicNameValuePair("_id", String.valueOf(c.getId())));
        valores.add(new BasicNameValuePair("usuario_id", String.valueOf(idUsuario)));

        metodo.setEntity(new UrlEncodedFormEntity(valores));
        HttpResponse respuesta = cliente.execute(metodo);

        return inputStreamToString(respuesta.getEntity().getContent()).toString();
    }
}
