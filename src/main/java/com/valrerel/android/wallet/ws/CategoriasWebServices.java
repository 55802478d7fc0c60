/*
 * Sends a user's category operations to four server scripts as form-encoded HTTP POSTs and returns
 * each raw reply body as text. The constructor resolves every URL once through direccion, so an
 * instance keeps whatever server the billetera.servidor property named at construction time. Each
 * method builds a fresh DefaultHttpClient, fills its name/value pairs, executes the post and hands
 * the entity stream to inputStreamToString, which joins the reply's lines without their line
 * breaks. Interpreting the reply is left to the caller.
 */
package com.valrerel.android.wallet.ws;

import com.valrerel.android.wallet.db.Categoria;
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

public class CategoriasWebServices extends WebServicesBase {

    /**
     * Fixed per instance; when billetera.servidor is set, direccion swaps only scheme, host and
     * port, so each script path stays the same.
     */
    private final String urlListado;
    private final String urlInsertar;
    private final String urlEditar;
    private final String urlEliminar;

    public CategoriasWebServices() {
        urlListado =
                direccion("http://www.billetera.example/recursos/codigos/apps/billetera/categorias.php");
        urlInsertar =
                direccion("http://www.billetera.example/recursos/codigos/apps/billetera/categorias_insertar.php");
        urlEditar =
                direccion("http://www.billetera.example/recursos/codigos/apps/billetera/categorias_editar.php");
        urlEliminar =
                direccion("http://www.billetera.example/recursos/codigos/apps/billetera/categorias_eliminar.php");
    }

    /**
     * Obtener el listado de categorías.
     *
     * @return La respuesta del HTTPResponse.
     */
    public String llamarListado(long idUsuario) throws ClientProtocolException, IOException {
        // A new client per call means no connections or cookies are shared between requests.
        DefaultHttpClient cliente = new DefaultHttpClient();
        HttpPost metodo = new HttpPost(urlListado);

        final List<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>(1);
        // The listing sends the user under the key id_usuario, while insertar, editar and eliminar
        // send usuario_id; keep each key as it is.
        nameValuePairs.add(new BasicNameValuePair("id_usuario", String.valueOf(idUsuario)));
        metodo.setEntity(new UrlEncodedFormEntity(nameValuePairs));
        // execute blocks until the reply arrives and throws IOException on network failure, so
        // these methods belong off the UI thread.
        HttpResponse respuesta = cliente.execute(metodo);

        // The HTTP status is never inspected: whatever body the server sends back is returned as
        // text.
        return inputStreamToString(respuesta.getEntity().getContent()).toString();
    }

    /**
     * Inserto una categoría.
     *
     * @return La respuesta del HTTPResponse.
     */
    public String insertar(Categoria c, long idUsuario) throws ClientProtocolException, IOException {
        DefaultHttpClient cliente = new DefaultHttpClient();
        HttpPost metodo = new HttpPost(urlInsertar);

        // Four fields: the owner's id plus the category's nombre, tipo and prestamo, taken as
        // strings from Categoria; no _id is sent.
        final List<BasicNameValuePair> valores = new ArrayList<>(4);
        valores.add(new BasicNameValuePair("usuario_id", String.valueOf(idUsuario)));
        valores.add(new BasicNameValuePair("nombre", c.getNombre()));
        valores.add(new BasicNameValuePair("tipo", c.getTipo()));
        valores.add(new BasicNameValuePair("prestamo", c.getPrestamo()));

        metodo.setEntity(new UrlEncodedFormEntity(valores));
        HttpResponse respuesta = cliente.execute(metodo);

        return inputStreamToString(respuesta.getEntity().getContent()).toString();
    }

    /**
     * Edito una categoría.
     *
     * @return La respuesta del HTTPResponse.
     */
    public String editar(Categoria c, long idUsuario) throws ClientProtocolException, IOException {
        DefaultHttpClient cliente = new DefaultHttpClient();
        HttpPost metodo = new HttpPost(urlEditar);

        final List<BasicNameValuePair> valores = new ArrayList<BasicNameValuePair>(5);
        // Sends the same fields as insertar, with the category's _id first to name the row being
        // changed.
        valores.add(new BasicNameValuePair("_id", String.valueOf(c.getId())));
        valores.add(new BasicNameValuePair("usuario_id", String.valueOf(idUsuario)));
        valores.add(new BasicNameValuePair("nombre", c.getNombre()));
        valores.add(new BasicNameValuePair("tipo", c.getTipo()));
        valores.add(new BasicNameValuePair("prestamo", c.getPrestamo()));

        metodo.setEntity(new UrlEncodedFormEntity(valores));
        HttpResponse respuesta = cliente.execute(metodo);

        return inputStreamToString(respuesta.getEntity().getContent()).toString();
    }

    /**
     * Elimino una categoría.
     *
     * @return La respuesta del HTTPResponse.
     */
    public String eliminar(Categoria c, long idUsuario) throws ClientProtocolException, IOException {
        DefaultHttpClient cliente = new DefaultHttpClient();
        HttpPost metodo = new HttpPost(urlEliminar);

        // Only the id and the owner are sent; the category's nombre, tipo and prestamo are not
        // used here.
        final List<BasicNameValuePair> valores = new ArrayList<BasicNameValuePair>(2);
        valores.add(new BasicNameValuePair("_id", String.valueOf(c.getId())));
        valores.add(new BasicNameValuePair("usuario_id", String.valueOf(idUsuario)));

        metodo.setEntity(new UrlEncodedFormEntity(valores));
        HttpResponse respuesta = cliente.execute(metodo);

        return inputStreamToString(respuesta.getEntity().getContent()).toString();
    }
}
