/*
 * Tests the dashboard and the screens reached from it. On open, the dashboard imports server
 * accounts and providers into local tables when the server version is newer, and it enables its
 * five main buttons only after a successful import. With the errorDeConexion extra it starts
 * without importing; the refresh button then checks the stored session first. Other tests cover
 * the options menu and logout, changing the password on the server, help topics, the about screen
 * and the banner shown on several screens.
 */
package com.valrerel.android.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.TextView;

import com.valrerel.android.wallet.db.Ajuste;
import com.valrerel.android.wallet.db.ProveedoresDataSource;
import com.valrerel.android.wallet.utils.MyEncrypter;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Dashboard and import, menu, change password, help, about, banner. */
public class TableroTest extends PruebaBase {

    /**
     * The five buttons that wait for the import, index-aligned with the screens array in the first
     * test.
     */
    private static final int[] BOTONES = { R.id.dashboard_btn_ingresos, R.id.dashboard_btn_egresos,
            R.id.dashboard_btn_listados, R.id.dashboard_btn_cuentas, R.id.dashboard_btn_proveedores };

    /** How many of the five buttons that wait for the import are enabled. */
    private static int encendidos(Activity a) {
        int n = 0;
        for (int id : BOTONES) {
            n += a.findViewById(id).isEnabled() ? 1 : 0;
        }
        return n;
    }

    @Test
    public void elTableroImportaLasVersionesNuevasYMuestraLaBienvenida() throws Exception {
        long u = usuarioConSesion("ana@correo.example");
        String cat = llamar("categorias_insertar.php", "usuario_id", "" + u, "nombre", "Casa", "tipo", "e", "prestamo", "n");
        llamar("cuentas_insertar.php", "usuario_id", "" + u, "nombre", "Luz", "categoria_id", cat);
        llamar("proveedores_insertar.php", "usuario_id", "" + u, "nombre", "Eléctrica");

        // The mostrarBienvenida extra makes the dashboard show the welcome dialog after opening.
        WalletActivity a = abrir(WalletActivity.class, new Intent().putExtra("mostrarBienvenida", true));
        // All five buttons are enabled once the import succeeds.
        assertEquals(BOTONES.length, encendidos(a));
        assertEquals("Luz", cuentasLocales().get(0).getNombre());
        assertEquals("e", cuentasLocales().get(0).getTipo());
        assertEquals("Eléctrica", proveedoresLocales().get(0).getNombre());
        // After the first import, both local versions match the server's, which is 1 here.
        assertEquals(1, ajuste().getVersionCuentas());
        assertEquals(1, ajuste().getVersionProveedores());
        AlertDialog bienvenida = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(bienvenida.isShowing());
        assertEquals(texto(R.string.ayuda_bienvenida_texto), shadowOf(bienvenida).getMessage().toString());

        // Another client adds a provider; the refresh button loads it.
        llamar("proveedores_insertar.php", "usuario_id", "" + u, "nombre", "Agua");
        // Adding a provider raised the server's provider version to 2, so the refresh imports
        // again.
        click(a, R.id.actionbar_det_btn);
        assertEquals(2, proveedoresLocales().size());
        assertEquals(2, ajuste().getVersionProveedores());

        // The loans button only toasts its own label; it stays enabled even when the import fails,
        // as a later test checks.
        click(a, R.id.dashboard_btn_prestamos);
        assertEquals(texto(R.string.dashboard_btn_prestamos), toast());
        Class<?>[] pantallas = { IngresosDetalleActivity.class, EgresosDetalleActivity.class, ListadosActivity.class,
                CategoriasListActivity.class, ProveedoresListActivity.class };
        // Each button starts the screen at the same index; siguiente() consumes one intent per
        // click.
        for (int i = 0; i < BOTONES.length; i++) {
            click(a, BOTONES[i]);
            assertEquals(pantallas[i].getName(), siguiente().getComponent().getClassName());
        }
    }

    @Test
    public void soloSeImportaLoQueTieneUnaVersionMasNueva() throws Exception {
        long u = usuarioConSesion("ana@correo.example");
        llamar("proveedores_insertar.php", "usuario_id", "" + u, "nombre", "Agua");
        abrir(WalletActivity.class, null);
        assertEquals(1, proveedoresLocales().size());

        // Same version on both sides: the local table stays as it is.
        ProveedoresDataSource ds = new ProveedoresDataSource(RuntimeEnvironment.getApplication());
        ds.open();
        // With null, every local provider is removed, as the count of 0 after reopening shows.
        ds.borrarProveedor(null);
        ds.close();
        // The stored provider version still equals the server's, so this reopening imports nothing
        // and the table stays empty.
        abrir(WalletActivity.class, null);
        assertEquals(0, proveedoresLocales().size());
    }

    @Test
    public void siLaImportacionFallaLosBotonesQuedanApagados() throws Exception {
        usuarioConSesion("ana@correo.example");
        // With the server stopped, the import fails: an error toast, and the five buttons stay
        // off.
        servidor.detener();
        WalletActivity a = abrir(WalletActivity.class, null);
        assertEquals(texto(R.string.mensaje_error_importar), toast());
        assertEquals(0, encendidos(a));
        assertTrue(a.findViewById(R.id.dashboard_btn_prestamos).isEnabled());

        // Started offline, the refresh still cannot reach the server: the session stays open.
        WalletActivity b = abrir(WalletActivity.class, new Intent().putExtra("errorDeConexion", true));
        click(b, R.id.actionbar_det_btn);
        assertEquals(texto(R.string.mensaje_error_importar), toast());
        assertTrue(ajuste().getSesionIniciada());
    }

    @Test
    public void conErrorDeConexionElRefrescoVerificaLaSesionAntesDeImportar() throws Exception {
        usuarioConSesion("ana@correo.example");
        // Offline mode skips the import, so all five buttons start disabled.
        WalletActivity a = abrir(WalletActivity.class, new Intent().putExtra("errorDeConexion", true));
        assertEquals(0, encendidos(a));
        // The refresh checks the session and then imports, which turns all five buttons on.
        click(a, R.id.actionbar_det_btn);
        assertEquals(BOTONES.length, encendidos(a));

        Ajuste rechazado = ajuste();
        // A stored session value the server does not accept makes the refresh show the session
        // error, close the session, start login and finish the dashboard.
        rechazado.setValor(MyEncrypter.md5("rechazado"));
        guardar(rechazado);
        WalletActivity b = abrir(WalletActivity.class, new Intent().putExtra("errorDeConexion", true));
        click(b, R.id.actionbar_det_btn);
        assertEquals(texto(R.string.login_error_sesion), toast());
        assertFalse(ajuste().getSesionIniciada());
        assertEquals(LoginActivity.class.getName(), siguiente().getComponent().getClassName());
        assertTrue(b.isFinishing());
    }

    @Test
    public void elMenuAbreSusPantallasYCerrarSesionBorraLosProveedores() throws Exception {
        long u = usuarioConSesion("ana@correo.example");
        llamar("proveedores_insertar.php", "usuario_id", "" + u, "nombre", "Agua");
        WalletActivity a = abrir(WalletActivity.class, null);
        int[] items = { R.id.menu_settings, R.id.menu_help, R.id.menu_about };
        Class<?>[] pantallas = { CambiarContrasenaActivity.class, AyudaActivity.class, AcercaDeActivity.class };
        for (int i = 0; i < items.length; i++) {
            // clickMenuItem returns true when the activity handled the item.
            assertTrue(shadowOf(a).clickMenuItem(items[i]));
            assertEquals(pantallas[i].getName(), siguiente().getComponent().getClassName());
        }
        assertEquals(1, proveedoresLocales().size());
        // Logout clears the local providers, closes the session and resets the provider version to
        // 0, so the next dashboard import loads providers again.
        shadowOf(a).clickMenuItem(R.id.menu_logout);
        assertEquals(LoginActivity.class.getName(), siguiente().getComponent().getClassName());
        assertEquals(0, proveedoresLocales().size());
        assertFalse(ajuste().getSesionIniciada());
        assertEquals(0, ajuste().getVersionProveedores());
        assertTrue(a.isFinishing());
    }

    @Test
    public void cambiarContrasenaValidaYCambiaEnElServidor() throws Exception {
        usuarioConSesion("ana@correo.example");
        CambiarContrasenaActivity a = abrir(CambiarContrasenaActivity.class, null);
        assertEquals(texto(R.string.usuario_correo) + ": ana@correo.example",
                ((TextView) a.findViewById(R.id.cambiar_contrasena_titulo)).getText().toString());

        // With every field empty, the old-password field is reported first.
        click(a, R.id.cambiar_contrasena_btn);
        assertEquals(texto(R.string.validacion_vacio) + " " + texto(R.string.cambiar_contrasena_password_viejo), toast());

        escribir(a, R.id.cambiar_contrasena_password_viejo, "clave1");
        escribir(a, R.id.cambiar_contrasena_password, "nueva");
        escribir(a, R.id.cambiar_contrasena_confirmar, "otra");
        // Mismatched new passwords are rejected with a toast.
        click(a, R.id.cambiar_contrasena_btn);
        assertEquals(texto(R.string.validacion_contrasena_no_coinciden), toast());

        escribir(a, R.id.cambiar_contrasena_password_viejo, "equivocada");
        escribir(a, R.id.cambiar_contrasena_confirmar, "nueva");
        // A wrong old password is rejected by the server with an error toast, and the screen stays
        // open.
        click(a, R.id.cambiar_contrasena_btn);
        assertEquals(texto(R.string.cambiar_contrasena_error), toast());
        assertFalse(a.isFinishing());

        escribir(a, R.id.cambiar_contrasena_password_viejo, "clave1");
        // With the right old password and matching new ones, the change succeeds and the screen
        // finishes; sesion.php then accepts the new password and returns the user id.
        click(a, R.id.cambiar_contrasena_btn);
        assertEquals(texto(R.string.cambiar_contrasena_ok), toast());
        assertTrue(a.isFinishing());
        assertEquals(ajuste().getIdUsuario() + "", llamar("sesion.php", "correo", "ana@correo.example",
                "contrasena", MyEncrypter.md5("nueva")));
    }

    @Test
    public void laAyudaMuestraCincoTemasConSuTituloYTexto() {
        // Three index-aligned arrays: button, expected title and expected text for each topic.
        int[] botones = { R.id.btn_ayuda_cuentas, R.id.btn_ayuda_egresos, R.id.btn_ayuda_ingresos,
                R.id.btn_ayuda_listados, R.id.btn_ayuda_proveedores };
        int[] titulos = { R.string.dashboard_btn_cuentas, R.string.dashboard_btn_egresos,
                R.string.dashboard_btn_ingresos, R.string.dashboard_btn_listados, R.string.dashboard_btn_proveedores };
        int[] textos = { R.string.ayuda_cuentas, R.string.ayuda_egresos, R.string.ayuda_ingresos,
                R.string.ayuda_listados, R.string.ayuda_proveedores };
        AyudaActivity ayuda = abrir(AyudaActivity.class, null);
        for (int i = 0; i < botones.length; i++) {
            click(ayuda, botones[i]);
            // The topic screen is opened with the intent its help button started, which carries
            // the title and text shown.
            AyudaContenidoActivity tema = abrir(AyudaContenidoActivity.class, siguiente());
            assertEquals(texto(titulos[i]), ((TextView) tema.findViewById(R.id.actionbar_title)).getText().toString());
            assertEquals(texto(textos[i]), ((TextView) tema.findViewById(R.id.texto_contenido_ayuda)).getText().toString());
        }
    }

    @Test
    public void acercaDeMuestraElNombreConLaVersionYElCopyright() {
        AcercaDeActivity a = abrir(AcercaDeActivity.class, null);
        // The app name followed by a version suffix.
        assertEquals(texto(R.string.app_name) + " 1.0",
                ((TextView) a.findViewById(R.id.acerca_de_tv_app)).getText().toString());
        assertEquals("\u00a9 Copyright 2011-2012",
                ((TextView) a.findViewById(R.id.acerca_de_tv_copyright)).getText().toString());
    }

    @Test
    public void elBannerAbreElSitioEnElNavegador() throws Exception {
        usuarioConSesion("ana@correo.example");
        // Screens that show the banner image, with and without an open session.
        Class<?>[] pantallas = { LoginActivity.class, CrearUsuarioActivity.class, WalletActivity.class,
                AyudaActivity.class, AcercaDeActivity.class, ListadosActivity.class, ProveedoresListActivity.class };
        for (Class<?> clase : pantallas) {
            @SuppressWarnings("unchecked")
            Activity a = abrir((Class<Activity>) clase, null);
            // Drains any intents started while opening, so the next one is the banner's.
            while (siguiente() != null) {
            }
            click(a, R.id.adViewImage);
            Intent i = siguiente();
            assertEquals(Intent.ACTION_VIEW, i.getAction());
            // The banner starts a VIEW intent whose data is a web address.
            assertTrue(i.getDataString().startsWith("http://m."));
        }
    }
}
