/*
 * Covers the entry screens: how the splash picks the next screen from the stored settings and the
 * server's session check, plus sign-up, log-in, the forgotten-password link and starting over as a
 * new user. Tests prepare state with usuarioConSesion, ajuste and guardar, or register users
 * directly on the server with llamar. They then drive a screen and check the next Intent, the
 * toast and the saved settings. Passwords reach the server as MyEncrypter.md5 of the typed text,
 * so users registered here for a later log-in are hashed the same way.
 */
package com.valrerel.android.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.valrerel.android.wallet.db.Ajuste;
import com.valrerel.android.wallet.db.Proveedor;
import com.valrerel.android.wallet.db.ProveedoresDataSource;
import com.valrerel.android.wallet.utils.MyEncrypter;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Start, create a user, log in, forgotten password, new user from login. */
public class InicioTest extends PruebaBase {

    /** Launches the splash and waits for the screen it hands on to. */
    private Intent destinoDelSplash() throws Exception {
        abrir(SplashActivity.class, null);
        // The hand-off is not immediate, so esperar polls siguiente until an Intent shows up; the
        // one-slot array lets the lambda keep it.
        Intent[] destino = new Intent[1];
        esperar(() -> (destino[0] = siguiente()) != null);
        return destino[0];
    }

    /** Fills in the form of CrearUsuarioActivity for ana@correo.example and presses its button. */
    private static CrearUsuarioActivity altaDeAna() {
        CrearUsuarioActivity a = abrir(CrearUsuarioActivity.class, null);
        escribir(a, R.id.crear_usuario_correo, "ana@correo.example");
        escribir(a, R.id.crear_usuario_password, "secreta");
        escribir(a, R.id.crear_usuario_confirmar, "secreta");
        click(a, R.id.crear_usuario_btn);
        return a;
    }

    private static String clase(Intent i) {
        return i.getComponent().getClassName();
    }

    @Test
    public void elSplashLlevaACrearUsuarioOLoginSegunLosAjustes() throws Exception {
        // With no stored user the splash goes to sign-up.
        assertEquals(CrearUsuarioActivity.class.getName(), clase(destinoDelSplash()));

        long id = usuarioConSesion("ana@correo.example");
        Ajuste a = ajuste();
        // Clearing only the session flag keeps the user, so the splash offers log-in and the user
        // id survives.
        a.setSesionIniciada(false);
        guardar(a);
        assertEquals(LoginActivity.class.getName(), clase(destinoDelSplash()));
        assertEquals(id, ajuste().getIdUsuario());
    }

    @Test
    public void elSplashVerificaLaSesionAbiertaEnElServidor() throws Exception {
        usuarioConSesion("ana@correo.example");
        Intent i = destinoDelSplash();
        assertEquals(WalletActivity.class.getName(), clase(i));
        // A session the server confirms goes to the dashboard without the connection-error extra.
        assertFalse(i.hasExtra("errorDeConexion"));

        Ajuste a = ajuste();
        // A value the server does not know fails the check, and the splash falls back to sign-up,
        // not log-in.
        a.setValor(MyEncrypter.md5("otro valor"));
        guardar(a);
        assertEquals(CrearUsuarioActivity.class.getName(), clase(destinoDelSplash()));
    }

    @Test
    public void sinServidorElSplashAbreElTableroConErrorDeConexion() throws Exception {
        usuarioConSesion("ana@correo.example");
        // With the server stopped, the splash still opens the dashboard, flagged with
        // errorDeConexion.
        servidor.detener();
        Intent i = destinoDelSplash();
        assertEquals(WalletActivity.class.getName(), clase(i));
        assertTrue(i.getBooleanExtra("errorDeConexion", false));
    }

    @Test
    public void crearUsuarioRegistraGuardaElUsuarioYVaAlLogin() throws Exception {
        CrearUsuarioActivity a = altaDeAna();

        assertEquals(texto(R.string.crear_usuario_exito), toast());
        assertEquals(LoginActivity.class.getName(), clase(siguiente()));
        assertTrue(a.isFinishing());
        Ajuste ajuste = ajuste();
        assertEquals("ana@correo.example", ajuste.getCorreo());
        // sesion.php answers with the user id for a matching email and hash, which shows the app
        // registered md5("secreta").
        assertEquals(ajuste.getIdUsuario() + "", llamar("sesion.php", "correo", "ana@correo.example",
                "contrasena", MyEncrypter.md5("secreta")));
        assertEquals("es", texto(R.string.app_idioma));
    }

    @Test
    public void crearUsuarioConCorreoRepetidoLoAvisaYElLinkLlevaAlLogin() throws Exception {
        // Registering the email first makes the app's own sign-up a duplicate.
        llamar("registrar.php", "correo", "ana@correo.example", "contrasena", "x", "idioma", "es");
        CrearUsuarioActivity a = altaDeAna();
        assertEquals(texto(R.string.mensaje_error_usuario_duplicado), toast());
        // No user was saved and the form stays open.
        assertEquals(-1, ajuste().getIdUsuario());
        assertFalse(a.isFinishing());

        click(a, R.id.crear_usuario_link_login);
        assertEquals(LoginActivity.class.getName(), clase(siguiente()));
    }

    @Test
    public void loginAbreLaSesionYVaAlTableroConLaBienvenida() throws Exception {
        // registrar.php answers with the new user's id as text.
        long id = Long.parseLong(llamar("registrar.php", "correo", "ana@correo.example",
                "contrasena", MyEncrypter.md5("secreta"), "idioma", "es"));
        LoginActivity a = abrir(LoginActivity.class, null);
        escribir(a, R.id.login_correo, "ana@correo.example");
        escribir(a, R.id.login_password, "secreta");
        click(a, R.id.login_btn);

        Intent i = siguiente();
        assertEquals(WalletActivity.class.getName(), clase(i));
        // Logging in from this screen asks the dashboard to show the welcome.
        assertTrue(i.getBooleanExtra("mostrarBienvenida", false));
        Ajuste ajuste = ajuste();
        assertEquals(id, ajuste.getIdUsuario());
        assertTrue(ajuste.getSesionIniciada());
        // The saved value passes sesion_verificar.php, which answers with the user id.
        assertEquals(String.valueOf(id), llamar("sesion_verificar.php", "usuario_id", "" + id, "valor", ajuste.getValor()));
    }

    @Test
    public void loginConContrasenaEquivocadaLoAvisa() throws Exception {
        llamar("registrar.php", "correo", "ana@correo.example", "contrasena", MyEncrypter.md5("secreta"), "idioma", "es");
        LoginActivity a = abrir(LoginActivity.class, null);
        escribir(a, R.id.login_correo, "ana@correo.example");
        escribir(a, R.id.login_password, "otra");
        click(a, R.id.login_btn);
        assertEquals(texto(R.string.login_error_sesion), toast());
        // Nothing is started and the session flag stays false.
        assertEquals(null, siguiente());
        assertFalse(ajuste().getSesionIniciada());
    }

    @Test
    public void olvidoDeContrasenaPideUnCorreoValidoYConsultaElServidor() throws Exception {
        llamar("registrar.php", "correo", "ana@correo.example", "contrasena", "x", "idioma", "es");
        LoginActivity a = abrir(LoginActivity.class, null);
        escribir(a, R.id.login_correo, "no es un correo");
        click(a, R.id.login_link_olvido_password);
        // A malformed email is refused with a toast.
        assertEquals(texto(R.string.validacion_correo), toast());

        escribir(a, R.id.login_correo, "ana@correo.example");
        click(a, R.id.login_link_olvido_password);
        // The server's answer picks the toast: a known email gets the ok message, an unknown one
        // the error.
        assertEquals(texto(R.string.login_olvido_correo_ok), toast());

        escribir(a, R.id.login_correo, "nadie@correo.example");
        click(a, R.id.login_link_olvido_password);
        assertEquals(texto(R.string.login_olvido_correo_error), toast());
    }

    @Test
    public void nuevoUsuarioDesdeElLoginBorraElUsuarioSusCuentasYProveedores() throws Exception {
        usuarioConSesion("ana@correo.example");
        cuentaLocal(7, 3, "Caja");
        // The provider data source must be opened before inserting and closed afterwards.
        ProveedoresDataSource pds = new ProveedoresDataSource(RuntimeEnvironment.getApplication());
        pds.open();
        Proveedor p = new Proveedor();
        p.setId(8);
        p.setNombre("Almacén");
        pds.insertarProveedor(p);
        pds.close();

        LoginActivity a = abrir(LoginActivity.class, null);
        // The log-in form is prefilled with the stored email.
        assertEquals("ana@correo.example", ((EditText) a.findViewById(R.id.login_correo)).getText().toString());
        click(a, R.id.login_link_crear_usuario);

        assertEquals(CrearUsuarioActivity.class.getName(), clase(siguiente()));
        // Choosing new user wipes the stored user and both local tables before going to sign-up.
        assertEquals(-1, ajuste().getIdUsuario());
        assertEquals(0, cuentasLocales().size());
        assertEquals(0, proveedoresLocales().size());
    }
}
