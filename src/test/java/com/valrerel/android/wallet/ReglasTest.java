/*
 * Checks the rules the screens rely on: validator messages and the order they are checked in, and
 * date text. It also checks how the XML parsers tell a server error string apart from a body that
 * is not XML. The validator is built on the test application's resources, so its messages are
 * compared with texto(). One test runs a full flow to show what happens to an expense when its
 * provider is deleted.
 */
package com.valrerel.android.wallet;

import static org.junit.Assert.assertEquals;

import android.content.DialogInterface;

import com.valrerel.android.wallet.db.Egreso;
import com.valrerel.android.wallet.utils.Validadores;
import com.valrerel.android.wallet.ws.CuentasXMLParser;
import com.valrerel.android.wallet.ws.EgresosXMLParser;
import com.valrerel.android.wallet.ws.ProveedoresXMLParser;
import com.valrerel.android.wallet.ws.VersionesXMLParser;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The rules and error paths that the screens rest on. */
public class ReglasTest extends PruebaBase {

    private final Validadores validador = new Validadores(RuntimeEnvironment.getApplication());

    @Test
    public void losDatosDelUsuarioSeValidanEnOrden() {
        // An empty-field message is validacion_vacio, a space, then the field label.
        String vacio = texto(R.string.validacion_vacio) + " ";
        // Fields are checked in order: empty email, email format, empty password, empty
        // confirmation, mismatch; the first failure is returned and "OK" only when all pass.
        assertEquals(vacio + texto(R.string.usuario_correo), validador.validarDatosUsuario("", "a", "a"));
        assertEquals(texto(R.string.validacion_correo), validador.validarDatosUsuario("ana@", "a", "a"));
        assertEquals(vacio + texto(R.string.usuario_password), validador.validarDatosUsuario("ana@correo.example", "", "a"));
        assertEquals(vacio + texto(R.string.usuario_confirmar), validador.validarDatosUsuario("ana@correo.example", "a", ""));
        assertEquals(texto(R.string.validacion_contrasena_no_coinciden), validador.validarDatosUsuario("ana@correo.example", "a", "b"));
        assertEquals("OK", validador.validarDatosUsuario("ana@correo.example", "a", "a"));
    }

    @Test
    public void unMovimientoPideCuentaYUnMontoNumerico() {
        // Account -1 fails before the amount is looked at.
        assertEquals(texto(R.string.validacion_elegir_cuenta), validador.validarIngresoEgreso(-1, "5"));
        assertEquals(texto(R.string.validacion_vacio) + " " + texto(R.string.egresos_monto), validador.validarIngresoEgreso(3, ""));
        assertEquals(texto(R.string.egresos_monto) + " " + texto(R.string.validacion_debe_ser_numerico),
                validador.validarIngresoEgreso(3, "5,5"));
        assertEquals("OK", validador.validarIngresoEgreso(3, "5.5"));
    }

    @Test
    public void lasFechasSeEscribenConElMesDeDosCifras() {
        // The month argument is zero-based and padded to two digits, 8 giving 09 and 9 giving 10;
        // the day stays unpadded.
        assertEquals("5-09-2026", Validadores.diaMesAnhoAString(5, 8, 2026).toString());
        assertEquals("5-10-2026", Validadores.diaMesAnhoAString(5, 9, 2026).toString());
    }

    @Test
    public void losParsersDistinguenElErrorDelServidorDeUnaRespuestaQueNoEsXml() {
        // One local account is seeded so the row count after parsing shows whether a failed parse
        // emptied the table.
        cuentaLocal(4, 2, "Caja");
        // The server error string gives 0, text that is not XML gives -1, and in both cases the
        // seeded row survives.
        assertEquals(0, new CuentasXMLParser("error_cuentas").insertarCuentas(RuntimeEnvironment.getApplication()));
        assertEquals(-1, new CuentasXMLParser("<html>500").insertarCuentas(RuntimeEnvironment.getApplication()));
        assertEquals(1, cuentasLocales().size());
        assertEquals(0, new ProveedoresXMLParser("error_proveedores").insertarProveedores(RuntimeEnvironment.getApplication()));
        assertEquals(-1, new ProveedoresXMLParser("Internal error").insertarProveedores(RuntimeEnvironment.getApplication()));
        // The expense parser gives an empty list for text that is not XML instead of throwing.
        assertEquals(0, new EgresosXMLParser("no xml").llamarListado(RuntimeEnvironment.getApplication()).size());
        // A non-numeric version and a server error string both give -1.
        assertEquals(-1, new VersionesXMLParser("<versiones><cuentas>x</cuentas></versiones>").getVersionCuentas());
        assertEquals(-1, new VersionesXMLParser("error_versiones").getVersionCuentas());
        assertEquals(-1, new VersionesXMLParser("error_versiones").getVersionProveedores());
    }

    @Test
    public void borrarUnProveedorDejaSusEgresosSinProveedor() throws Exception {
        long u = usuarioConSesion("ana@correo.example");
        String casa = llamar("categorias_insertar.php", "usuario_id", "" + u, "nombre", "Casa", "tipo", "e", "prestamo", "n");
        String luz = llamar("cuentas_insertar.php", "usuario_id", "" + u, "nombre", "Luz", "categoria_id", casa);
        String agua = llamar("proveedores_insertar.php", "usuario_id", "" + u, "nombre", "Agua");
        llamar("egresos_insertar.php", "usuario_id", "" + u, "fecha", "2-02-2026", "cuenta_id", luz,
                "proveedor_id", agua, "monto", "9", "comentario", "");
        // The dashboard imports the provider locally, so the provider list has it at row 0.
        abrir(WalletActivity.class, null);

        ProveedoresListActivity proveedores = abrir(ProveedoresListActivity.class, null);
        menuContextual(proveedores, 0, texto(R.string.menu_abm_eliminar));
        responder(DialogInterface.BUTTON_POSITIVE);

        EgresosListActivity egresos = abrir(EgresosListActivity.class, null);
        // List items are Egreso objects; once their provider is deleted, they carry the
        // placeholder provider with id -1 and the no-selection label.
        Egreso egreso = (Egreso) egresos.getListAdapter().getItem(0);
        assertEquals(-1, egreso.getProveedor().getId());
        assertEquals(texto(R.string.egresos_no_seleccionar), egreso.getProveedor().getNombre());
    }
}
