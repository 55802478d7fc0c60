/*
 * Drives the expense and income screens against the per-test server, one end-to-end flow per test.
 * Each test seeds a user, two categories, two accounts and a provider through server scripts. It
 * lets the dashboard import them locally, then opens a detail or list screen, fills fields and
 * clicks. Each test then checks the toast, the next started intent and the XML the server returns.
 * The fields u, luz, sueldo and electrica carry ids from datos() into the assertions, so datos()
 * must run before anything else in each test.
 */
package com.valrerel.android.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;

import org.junit.Test;

/** Record an expense or an income, and their lists. */
public class MovimientosTest extends PruebaBase {

    /**
     * Server id of the seeded user, sent as the usuario_id or id_usuario of every later call.
     */
    private long u;
    /**
     * Ids returned as plain text by the insert scripts; they are sent back in requests and also
     * spliced into the expected XML.
     */
    private String luz, sueldo, electrica;

    /** A user with an expense account, an income account and a provider, imported by the dashboard. */
    private void datos() throws Exception {
        // Registers the user and stores an open session locally, so the screens opened below can
        // call the server.
        u = usuarioConSesion("ana@correo.example");
        // Tipo "e" makes Casa an expense category and tipo "i" makes Trabajo an income one; this
        // split is what later keeps Luz only in the expense spinner and Sueldo only in the income
        // spinner.
        String casa = llamar("categorias_insertar.php", "usuario_id", "" + u, "nombre", "Casa", "tipo", "e", "prestamo", "n");
        String trabajo = llamar("categorias_insertar.php", "usuario_id", "" + u, "nombre", "Trabajo", "tipo", "i", "prestamo", "n");
        luz = llamar("cuentas_insertar.php", "usuario_id", "" + u, "nombre", "Luz", "categoria_id", casa);
        sueldo = llamar("cuentas_insertar.php", "usuario_id", "" + u, "nombre", "Sueldo", "categoria_id", trabajo);
        electrica = llamar("proveedores_insertar.php", "usuario_id", "" + u, "nombre", "Eléctrica");
        // Opening the dashboard runs the import of accounts and providers into the local tables
        // that the detail spinners read.
        abrir(WalletActivity.class, null);
        // Consumes every intent started so far, so the next siguiente() returns only what the
        // test's own clicks start.
        while (siguiente() != null) {
        }
    }

    /**
     * The view must be an EditText or the cast throws.
     */
    private static String campo(Activity a, int id) {
        return ((EditText) a.findViewById(id)).getText().toString();
    }

    @Test
    public void unEgresoDesdeElTableroSeValidaSeGuardaYLlevaAlListado() throws Exception {
        datos();
        // Opened in dashboard mode, which makes a successful save start the expense list, as
        // checked below.
        EgresosDetalleActivity a = abrir(EgresosDetalleActivity.class, new Intent().putExtra("llamadoDesde", EgresosDetalleActivity.DESDE_DASHBOARD));
        Spinner cuentas = (Spinner) a.findViewById(R.id.egresos_detalle_cuenta);
        Spinner proveedores = (Spinner) a.findViewById(R.id.egresos_detalle_proveedor);
        // Two items: the prompt at position 0 plus the one expense account; Sueldo is absent
        // because its category is an income one.
        assertEquals(2, cuentas.getCount());
        assertEquals(texto(R.string.mensaje_spinner_seleccione), cuentas.getItemAtPosition(0).toString());
        assertEquals("Luz", cuentas.getItemAtPosition(1).toString());
        assertEquals("Eléctrica", proveedores.getItemAtPosition(1).toString());

        // The amount is valid but the account is still on the prompt, so validation reports the
        // missing account.
        escribir(a, R.id.egresos_detalle_monto, "120.5");
        click(a, R.id.egresos_detalle_btn);
        assertEquals(texto(R.string.validacion_elegir_cuenta), toast());

        cuentas.setSelection(1);
        proveedores.setSelection(1);
        // Month index 0 shows as 01, while the day stays unpadded in the field; the server XML
        // below stores the day padded to 05.
        elegirFecha(a, R.id.egresos_detalle_fecha_btn, 2026, 0, 5);
        assertEquals("5-01-2026", campo(a, R.id.egresos_detalle_fecha));
        escribir(a, R.id.egresos_detalle_comentario, "bimestre");
        click(a, R.id.egresos_detalle_btn);

        // From the dashboard, saving starts the list screen and finishes this one.
        assertEquals(EgresosListActivity.class.getName(), siguiente().getComponent().getClassName());
        assertTrue(a.isFinishing());
        // Passes % for both filters, as every unfiltered query in these tests does.
        String xml = llamar("egresos.php", "id_usuario", "" + u, "cuenta_id", "%", "categoria_id", "%");
        // Checks the exact element order of the stored row, including the padded day and the
        // amount echoed as typed.
        assertTrue(xml, xml.contains("<fecha>05-01-2026</fecha><cuenta_id>" + luz + "</cuenta_id><proveedor_id>"
                + electrica + "</proveedor_id><monto>120.5</monto><comentario>bimestre</comentario>"));
    }

    @Test
    public void elListadoDeEgresosMuestraPrimeroLosNuevosYLosEditaYElimina() throws Exception {
        datos();
        // With no expenses yet, the empty-state view shows and the list is hidden.
        EgresosListActivity vacia = abrir(EgresosListActivity.class, null);
        assertTrue(visible(vacia, R.id.egresos_list_sin_items));
        assertFalse(visible(vacia, android.R.id.list));

        // Seeds two expenses straight on the server; the second uses -1 as proveedor_id, the same
        // id ReglasTest shows for an expense without provider.
        llamar("egresos_insertar.php", "usuario_id", "" + u, "fecha", "1-02-2026", "cuenta_id", luz,
                "proveedor_id", electrica, "monto", "10", "comentario", "viejo");
        llamar("egresos_insertar.php", "usuario_id", "" + u, "fecha", "15-02-2026", "cuenta_id", luz,
                "proveedor_id", "-1", "monto", "20", "comentario", "nuevo");
        EgresosListActivity a = abrir(EgresosListActivity.class, null);
        assertTrue(visible(a, android.R.id.list));
        assertFalse(visible(a, R.id.egresos_list_sin_items));
        // Row text is padded date, account name and amount; the later of the two expenses comes
        // first.
        assertEquals("15-02-2026 Luz 20", fila(a, 0));
        assertEquals("01-02-2026 Luz 10", fila(a, 1));

        // Row 1 is the older expense; editing it starts the detail in list-edit mode, as asserted
        // next.
        menuContextual(a, 1, texto(R.string.menu_abm_editar));
        Intent editar = siguiente();
        assertEquals(EgresosDetalleActivity.DESDE_LISTADO_EDITAR, editar.getIntExtra("llamadoDesde", 0));
        EgresosDetalleActivity detalle = abrir(EgresosDetalleActivity.class, editar);
        // The field shows the unpadded day as it was sent in the insert.
        assertEquals("1-02-2026", campo(detalle, R.id.egresos_detalle_fecha));
        assertEquals("10", campo(detalle, R.id.egresos_detalle_monto));
        assertEquals("viejo", campo(detalle, R.id.egresos_detalle_comentario));
        assertEquals("Eléctrica", ((Spinner) detalle.findViewById(R.id.egresos_detalle_proveedor)).getSelectedItem().toString());
        escribir(detalle, R.id.egresos_detalle_monto, "12");
        // In edit mode, saving finishes the detail without starting any other activity.
        click(detalle, R.id.egresos_detalle_btn);
        assertTrue(detalle.isFinishing());
        assertEquals(null, siguiente());
        // An amount typed as 12 comes back from the server as 12.0.
        assertTrue(llamar("egresos.php", "id_usuario", "" + u, "cuenta_id", luz, "categoria_id", "%").contains("<monto>12.0</monto>"));

        // The list screen a is reused; deleting row 0 after confirming removes the newer expense
        // and shrinks its adapter to one row.
        menuContextual(a, 0, texto(R.string.menu_abm_eliminar));
        responder(DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, a.getListAdapter().getCount());
        assertFalse(llamar("egresos.php", "id_usuario", "" + u, "cuenta_id", "%", "categoria_id", "%").contains("nuevo"));
    }

    @Test
    public void unIngresoNuevoDesdeElListadoUsaSoloCuentasDeIngresoYValidaElMonto() throws Exception {
        datos();
        // List-new mode: saving finishes the screen and starts nothing, as asserted below.
        IngresosDetalleActivity a = abrir(IngresosDetalleActivity.class, new Intent().putExtra("llamadoDesde", IngresosDetalleActivity.DESDE_LISTADO_NUEVO));
        Spinner cuentas = (Spinner) a.findViewById(R.id.ingresos_detalle_cuenta);
        // Prompt plus the one income account.
        assertEquals(2, cuentas.getCount());
        assertEquals("Sueldo", cuentas.getItemAtPosition(1).toString());
        cuentas.setSelection(1);
        // A non-numeric amount fails with a message built from the expense amount label, even on
        // the income screen.
        escribir(a, R.id.ingresos_detalle_monto, "mil");
        click(a, R.id.ingresos_detalle_btn);
        assertEquals(texto(R.string.egresos_monto) + " " + texto(R.string.validacion_debe_ser_numerico), toast());

        // Month index 10 is stored as 11.
        elegirFecha(a, R.id.ingresos_detalle_fecha_btn, 2026, 10, 30);
        escribir(a, R.id.ingresos_detalle_monto, "1000");
        click(a, R.id.ingresos_detalle_btn);
        assertTrue(a.isFinishing());
        assertEquals(null, siguiente());
        // The stored amount 1000 reads back as 1000.0.
        assertTrue(llamar("ingresos.php", "id_usuario", "" + u, "cuenta_id", sueldo, "categoria_id", "%")
                .contains("<fecha>30-11-2026</fecha><cuenta_id>" + sueldo + "</cuenta_id><monto>1000.0</monto>"));
    }

    @Test
    public void elListadoDeIngresosMuestraPrimeroLosNuevosYLosEditaYElimina() throws Exception {
        datos();
        // Two incomes for the same account; the later one must lead the list.
        llamar("ingresos_insertar.php", "usuario_id", "" + u, "fecha", "3-01-2026", "cuenta_id", sueldo, "monto", "700", "comentario", "enero");
        llamar("ingresos_insertar.php", "usuario_id", "" + u, "fecha", "3-03-2026", "cuenta_id", sueldo, "monto", "900", "comentario", "marzo");
        IngresosListActivity a = abrir(IngresosListActivity.class, null);
        assertEquals("03-03-2026 Sueldo 900", fila(a, 0));

        // Row 0 is the later income; editing it sends its stored date and account into the detail.
        menuContextual(a, 0, texto(R.string.menu_abm_editar));
        IngresosDetalleActivity detalle = abrir(IngresosDetalleActivity.class, siguiente());
        assertEquals("3-03-2026", campo(detalle, R.id.ingresos_detalle_fecha));
        assertEquals("Sueldo", ((Spinner) detalle.findViewById(R.id.ingresos_detalle_cuenta)).getSelectedItem().toString());
        escribir(detalle, R.id.ingresos_detalle_comentario, "marzo y abril");
        click(detalle, R.id.ingresos_detalle_btn);
        assertTrue(llamar("ingresos.php", "id_usuario", "" + u, "cuenta_id", "%", "categoria_id", "%").contains("marzo y abril"));

        // Row 1 is the older income; after deletion the edited row stays first and is the only one
        // left.
        menuContextual(a, 1, texto(R.string.menu_abm_eliminar));
        responder(DialogInterface.BUTTON_POSITIVE);
        assertEquals("03-03-2026 Sueldo 900", fila(a, 0));
        assertEquals(1, a.getListAdapter().getCount());
        assertFalse(llamar("ingresos.php", "id_usuario", "" + u, "cuenta_id", "%", "categoria_id", "%").contains("enero"));
    }
}
