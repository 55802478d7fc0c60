/*
 * Posts URL-encoded forms to eight fixed server endpoints and returns each reply body as a string,
 * covering fields such as correo and contrasena, a session value, a language, a new password and a
 * numeric user id. Every method repeats the same steps: create a new DefaultHttpClient, put its
 * arguments into name-value pairs, set them as the body of an HttpPost, execute it, and read the
 * response content through the inherited inputStreamToString. The only shared state is the
 * endpoint strings, which are set once when the object is built, so the methods can be called in
 * any order. Network and protocol failures reach the caller as IOException or its subclass
 * ClientProtocolException.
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

public class LoginWebServices extends WebServicesBase {

    /**
     * Each endpoint is computed once per instance, at construction, by passing the literal address
     * to the inherited direccion; the request methods below only read these fields and never
     * change them.
     */
    private String urlLogin = direccion("https://www.wallet.example/recursos/codigos/apps/billetera/sesion.php");
    private String urlSesion = direccion("https://www.wallet.example/recursos/codigos/apps/billetera/sesion_verificar.php");
    private String urlCrear = direccion("https://www.wallet.example/recursos/codigos/apps/billetera/registrar.php");
    private String urlOlvido = direccion("https://www.wallet.example/recursos/codigos/apps/billetera/recuperar.php");
    private String urlCambiar = direccion("https://www.wallet.example/recursos/codigos/apps/billetera/cambiar.php");
    private String urlVersiones = direccion("https://www.wallet.example/recursos/codigos/apps/billetera/versiones.php");
    private String urlCuentas = direccion("https://www.wallet.example/recursos/codigos/apps/billetera/cuentas.php");
    private String urlProveedores = direccion("https://www.wallet.example/recursos/codigos/apps/billetera/proveedores.php");

    /**
     * Posts correo and contrasena to urlLogin and hands back the raw reply text; interpreting that
     * text is left to the caller.
     */
    public String llamarLogin(String correo, String contrasena) throws ClientProtocolException, IOException {
        DefaultHttpClient cliente = new DefaultHttpClient();
        HttpPost metodo = new HttpPost(urlLogin);
        // The 2 is only the list's initial capacity, not a cap on how many pairs it can hold.
        List<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>(2);
        // Método POST con BasicNameValuePair
        nameValuePairs.add(new BasicNameValuePair("correo", correo));
        nameValuePairs.add(new BasicNameValuePair("contrasena", contrasena));

        // The UrlEncodedFormEntity constructor can throw UnsupportedEncodingException, which the
        // declared IOException covers.
        metodo.setEntity(new UrlEncodedFormEntity(nameValuePairs));
        // Blocks until the server answers; a connection or protocol failure is thrown straight out
        // of the method, with no retry.
        HttpResponse respuesta = cliente.execute(metodo);
        // If the reply carries no entity, getEntity returns null and this line throws
        // NullPointerException instead of returning a string.
        return inputStreamToString(respuesta.getEntity().getContent()).toString();
    }

    /**
     * The numeric id is sent as decimal text, so 42 becomes "42", under the key usuario_id
     * together with valor, and the reply is returned unparsed.
     */
    public String llamarSesionVerificar(long idUsuario, String valor) throws ClientProtocolException, IOException {
        DefaultHttpClient cliente = new DefaultHttpClient();
        HttpPost metodo = new HttpPost(urlSesion);
        List<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>(2);
        // Método POST con BasicNameValuePair
        nameValuePairs.add(new BasicNameValuePair("usuario_id", String.valueOf(idUsuario)));
        nameValuePairs.add(new BasicNameValuePair("valor", valor));

        metodo.setEntity(new UrlEncodedFormEntity(nameValuePairs));
        HttpResponse respuesta = cliente.execute(metodo);
        return inputStreamToString(respuesta.getEntity().getContent()).toString();
}

    /**
     * Same request pattern as llamarLogin, with idioma added as a third field and the form posted
     * to urlCrear.
     */
    public String llamarCrearUsuario(String correo, String contrasena, String idioma) throws ClientProtocolException, IOException {
        DefaultHttpClient cliente = new DefaultHttpClient();
        HttpPost metodo = new HttpPost(urlCrear);
        List<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>(3);
        // Método POST con BasicNameValuePair
        nameValuePairs.add(new BasicNameValuePair("correo", correo));
        nameValuePairs.add(new BasicNameValuePair("contrasena", contrasena));
        nameValuePairs.add(new BasicNameValuePair("idioma", idioma));

        metodo.setEntity(new UrlEncodedFormEntity(nameValuePairs));
        // Enviamos y obtenemos la respuesta
        HttpResponse respuesta = cliente.execute(metodo);
        return inputStreamToString(respuesta.getEntity().getContent()).toString();
    }

    /**
     * Both the current contrasena and contrasena_nueva go in the same form body, alongside correo,
     * to urlCambiar.
     */
    public String llamarCambiarContrasena(String correo, String contrasena, String contrasenaNueva) throws ClientProtocolException, IOException {
        DefaultHttpClient cliente = new DefaultHttpClient();
        HttpPost metodo = new HttpPost(urlCambiar);
        List<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>(3);
        // Método POST con BasicNameValuePair
        nameValuePairs.add(new BasicNameValuePair("correo", correo));
        nameValuePairs.add(new BasicNameValuePair("contrasena", contrasena));
        nameValuePairs.add(new BasicNameValuePair("contrasena_nueva", contrasenaNueva));

        metodo.setEntity(new UrlEncodedFormEntity(nameValuePairs));
        // Enviamos y obtenemos la respuesta
        HttpResponse respuesta = cliente.execute(metodo);
        return inputStreamToString(respuesta.getEntity().getContent()).toString();
    }

    /**
     * Only correo is sent, so the list is sized for one pair.
     */
    public String llamarOlvidoContrasena(String correo) throws ClientProtocolException, IOException {
        DefaultHttpClient cliente = new DefaultHttpClient();
        HttpPost metodo = new HttpPost(urlOlvido);
        List<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>(1);
        // Método POST con BasicNameValuePair
        nameValuePairs.add(new BasicNameValuePair("correo", correo));

        metodo.setEntity(new UrlEncodedFormEntity(nameValuePairs));
        // Enviamos y obtenemos la respuesta
        HttpResponse respuesta = cliente.execute(metodo);
        return inputStreamToString(respuesta.getEntity().getContent()).toString();
    }

    /**
     * This method and the two after it differ only in the endpoint they post to; each sends the
     * key id_usuario, not the usuario_id used by llamarSesionVerificar, so the two keys must not
     * be swapped when editing.
     */
    public String llamarXMLVersiones(long idUsuario) throws ClientProtocolException, IOException {
        DefaultHttpClient cliente = new DefaultHttpClient();
        HttpPost metodo = new HttpPost(urlVersiones);
        List<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>(1);
        // Método POST con BasicNameValuePair
        nameValuePairs.add(new BasicNameValuePair("id_usuario", String.valueOf(idUsuario)));

        metodo.setEntity(new UrlEncodedFormEntity(nameValuePairs));
        // Enviamos y obtenemos la respuesta
        HttpResponse respuesta = cliente.execute(metodo);
        return inputStreamToString(respuesta.getEntity().getContent()).toString();
    }

    /**
     * Posts the same id_usuario field to urlCuentas and returns the reply text for the caller to
     * parse.
     */
    public String llamarXMLCuentas(long idUsuario) throws ClientProtocolException, IOException {
        DefaultHttpClient cliente = new DefaultHttpClient();
        HttpPost metodo = new HttpPost(urlCuentas);
        List<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>(1);
        // Método POST con BasicNameValuePair
        nameValuePairs.add(new BasicNameValuePair("id_usuario", String.valueOf(idUsuario)));

        metodo.setEntity(new UrlEncodedFormEntity(nameValuePairs));
        // Enviamos y obtenemos la respuesta
        HttpResponse respuesta = cliente.execute(metodo);
        return inputStreamToString(respuesta.getEntity().getContent()).toString();
    }

    /**
     * Posts the same id_usuario field to urlProveedores; the returned text is not checked here.
     */
    public String llamarXMLProveedores(long idUsuario) throws ClientProtocolException, IOException {
        DefaultHttpClient cliente = new DefaultHttpClient();
        HttpPost metodo = new HttpPost(urlProveedores);
        List<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>(1);
        // Método POST con BasicNameValuePair
        nameValuePairs.add(new BasicNameValuePair("id_usuario", String.valueOf(idUsuario)));

        metodo.setEntity(new UrlEncodedFormEntity(nameValuePairs));
        // Enviamos y obtenemos la respuesta
        HttpResponse respuesta = cliente.execute(metodo);
        return inputStreamToString(respuesta.getEntity().getContent()).toString();
    }

}
