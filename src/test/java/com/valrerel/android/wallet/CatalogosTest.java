/*
 * Drives the category, account and provider list screens through their add, edit and delete
 * dialogs under Robolectric. Each action is checked three ways: the list rows, the server's XML
 * read back with llamar, and the local tables and version counters. Each test starts with
 * usuarioConSesion and seeds server rows with llamar before opening the screen. The dialog helpers
 * act on the latest dialog shown, so they must run right after the click that opened it.
 */
package com.valrerel.android.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.RadioButton;

import com.valrerel.android.wallet.db.Proveedor;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Categories, their accounts, providers. */
public class CatalogosTest extends PruebaBase {

    /**
     * Fills one field of the latest dialog and returns the dialog, so the caller can also tick
     * radio buttons or press its button; passing "" trips the empty-name check.
     */
    private static Dialog dialogo(int campo, String texto) {
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(campo)).setText(texto);
        return d;
    }

    /**
     * idle() runs the work the click queued, so the next assertion sees the refreshed list and the
     * server change.
     */
    private static void aceptar(Dialog d, int boton) {
        d.findViewById(boton).performClick();
        idle();
    }

    @Test
    public void categoriasSeListanOrdenadasYSeCreanEditanYEliminan() throws Exception {
        long u = usuarioConSesion("ana@correo.example");
        llamar("categorias_insertar.php", "usuario_id", "" + u, "nombre", "Sueldo", "tipo", "i", "prestamo", "n");
        // The returned id text is used below as categoria_id for an account.
        String comida = llamar("categorias_insertar.php", "usuario_id", "" + u, "nombre", "Comida", "tipo", "e", "prestamo", "n");
        CategoriasListActivity a = abrir(CategoriasListActivity.class, null);
        // Rows sort by name ignoring case, so Comida, inserted second, is row 0.
        assertEquals("Comida", fila(a, 0));
        assertEquals("Sueldo", fila(a, 1));

        click(a, R.id.actionbar_det_btn);
        Dialog d = dialogo(R.id.categorias_detalle_nombre, "");
        aceptar(d, R.id.categorias_detalle_btn);
        // The empty name is refused with two strings joined by a space, and the same dialog stays
        // the latest, so d is reused for the retry.
        assertEquals(texto(R.string.validacion_vacio) + " " + texto(R.string.categorias_nombre), toast());
        dialogo(R.id.categorias_detalle_nombre, "Alquiler");
        ((RadioButton) d.findViewById(R.id.categorias_detalle_ingreso)).setChecked(true);
        aceptar(d, R.id.categorias_detalle_btn);
        // Alquiler sorts first, moving Comida to row 1 and Sueldo to row 2.
        assertEquals("Alquiler", fila(a, 0));
        // The ticked income radio is stored as tipo i, with prestamo n.
        assertTrue(llamar("categorias.php", "id_usuario", "" + u).contains("<nombre>Alquiler</nombre><tipo>i</tipo><prestamo>n</prestamo>"));

        // Editing Comida into an income category retypes its local accounts too.
        cuentaLocal(Long.parseLong(llamar("cuentas_insertar.php", "usuario_id", "" + u, "nombre", "Super", "categoria_id", comida)),
                Long.parseLong(comida), "Super");
        // Row 1 is Comida at this point.
        menuContextual(a, 1, texto(R.string.menu_abm_editar));
        d = dialogo(R.id.categorias_detalle_nombre, "Comidas");
        // The edit dialog opens with the category's current type ticked.
        assertTrue(((RadioButton) d.findViewById(R.id.categorias_detalle_egreso)).isChecked());
        ((RadioButton) d.findViewById(R.id.categorias_detalle_ingreso)).setChecked(true);
        aceptar(d, R.id.categorias_detalle_btn);
        assertEquals("Comidas", fila(a, 1));
        // Editing the category to income also turns the type of its local account Super to i.
        assertEquals("i", cuentasLocales().get(0).getTipo());

        // Row 0 is Alquiler; the delete asks for confirmation, answered with the positive button.
        menuContextual(a, 0, texto(R.string.menu_abm_eliminar));
        responder(DialogInterface.BUTTON_POSITIVE);
        // Comidas and Sueldo remain.
        assertEquals(2, a.getListAdapter().getCount());
        assertFalse(llamar("categorias.php", "id_usuario", "" + u).contains("Alquiler"));

        click(a, R.id.actionbar_nav_btn);
        assertTrue(a.isFinishing());
    }

    @Test
    public void lasCategoriasDePrestamoSonDeSoloLecturaYLaListaVaciaLoDice() throws Exception {
        long u = usuarioConSesion("ana@correo.example");
        CategoriasListActivity vacia = abrir(CategoriasListActivity.class, null);
        // An empty list shows a single row with the no-items message, so the count is 1, not 0.
        assertEquals(texto(R.string.mensaje_lista_sin_items), fila(vacia, 0));
        assertEquals(1, vacia.getListAdapter().getCount());

        String id = llamar("categorias_insertar.php", "usuario_id", "" + u, "nombre", "Préstamos", "tipo", "e", "prestamo", "s");
        CategoriasListActivity a = abrir(CategoriasListActivity.class, null);
        menuContextual(a, 0, null);
        // A category with prestamo s offers no edit or delete and only shows the read-only toast.
        assertEquals(texto(R.string.categorias_solo_lectura), toast());

        disponer(a);
        // A row click still opens the category's accounts, even for a read-only category.
        a.getListView().performItemClick(a.getListView().getChildAt(0), 0, 0);
        Intent i = siguiente();
        assertEquals(CuentasListActivity.class.getName(), i.getComponent().getClassName());
        // The category is passed as four extras: id, name, type and loan flag.
        assertEquals(Long.parseLong(id), i.getLongExtra("categoria_id", 0));
        assertEquals("Préstamos", i.getStringExtra("nombre"));
        assertEquals("e", i.getStringExtra("tipo"));
        assertEquals("s", i.getStringExtra("prestamo"));
    }

    @Test
    public void cuentasDeUnaCategoriaSeCreanEditanYEliminanEnElServidorYEnLaTablaLocal() throws Exception {
        long u = usuarioConSesion("ana@correo.example");
        String cat = llamar("categorias_insertar.php", "usuario_id", "" + u, "nombre", "Casa", "tipo", "e", "prestamo", "n");
        // The same four extras that the category list sends.
        Intent extras = new Intent().putExtra("categoria_id", Long.parseLong(cat)).putExtra("nombre", "Casa")
                .putExtra("tipo", "e").putExtra("prestamo", "n");
        CuentasListActivity a = abrir(CuentasListActivity.class, extras);
        assertEquals(texto(R.string.mensaje_lista_sin_items), fila(a, 0));

        click(a, R.id.actionbar_det_btn);
        Dialog d = dialogo(R.id.cuentas_detalle_nombre, "Luz");
        aceptar(d, R.id.cuentas_detalle_btn);
        assertEquals("Luz", fila(a, 0));
        // One create raises the account version to 1, both locally and on the server.
        assertEquals(1, ajuste().getVersionCuentas());
        assertTrue(llamar("versiones.php", "id_usuario", "" + u).contains("<cuentas>1</cuentas>"));
        assertTrue(llamar("cuentas.php", "id_usuario", "" + u).contains("<nombre>Luz</nombre><tipo>e</tipo>"));

        menuContextual(a, 0, texto(R.string.menu_abm_editar));
        aceptar(dialogo(R.id.cuentas_detalle_nombre, "Gas"), R.id.cuentas_detalle_btn);
        assertEquals("Gas", fila(a, 0));
        assertTrue(llamar("cuentas.php", "id_usuario", "" + u).contains("<nombre>Gas</nombre>"));

        menuContextual(a, 0, texto(R.string.menu_abm_eliminar));
        responder(DialogInterface.BUTTON_POSITIVE);
        assertEquals(texto(R.string.mensaje_lista_sin_items), fila(a, 0));
        // The delete also removes the account from the local table.
        assertEquals(0, cuentasLocales().size());
        // Create, edit and delete each raised the version: 1, 2, 3.
        assertEquals(3, ajuste().getVersionCuentas());
        assertTrue(llamar("versiones.php", "id_usuario", "" + u).contains("<cuentas>3</cuentas>"));
    }

    @Test
    public void proveedoresSeCreanEditanYEliminanEnElServidorYEnLaTablaLocal() throws Exception {
        long u = usuarioConSesion("ana@correo.example");
        ProveedoresListActivity a = abrir(ProveedoresListActivity.class, null);
        assertEquals(texto(R.string.mensaje_lista_sin_items), fila(a, 0));

        click(a, R.id.actionbar_det_btn);
        Dialog d = dialogo(R.id.proveedores_detalle_nombre, "");
        aceptar(d, R.id.proveedores_detalle_btn);
        assertEquals(texto(R.string.validacion_vacio) + " " + texto(R.string.proveedores_nombre), toast());
        aceptar(dialogo(R.id.proveedores_detalle_nombre, "Zapatería"), R.id.proveedores_detalle_btn);
        click(a, R.id.actionbar_det_btn);
        aceptar(dialogo(R.id.proveedores_detalle_nombre, "Almacén"), R.id.proveedores_detalle_btn);
        assertEquals("Almacén", fila(a, 0));
        // Zapatería, created first, still sorts after Almacén.
        assertEquals("Zapatería", fila(a, 1));

        // Row 1 is Zapatería.
        menuContextual(a, 1, texto(R.string.menu_abm_editar));
        aceptar(dialogo(R.id.proveedores_detalle_nombre, "Calzados"), R.id.proveedores_detalle_btn);
        assertEquals("Calzados", fila(a, 1));

        // Row 0 is Almacén.
        menuContextual(a, 0, texto(R.string.menu_abm_eliminar));
        responder(DialogInterface.BUTTON_POSITIVE);
        List<Proveedor> locales = proveedoresLocales();
        assertEquals(1, locales.size());
        assertEquals("Calzados", locales.get(0).getNombre());
        // Two creates, one edit and one delete give version 4.
        assertEquals(4, ajuste().getVersionProveedores());
        String xml = llamar("proveedores.php", "id_usuario", "" + u);
        assertTrue(xml.contains("Calzados") && !xml.contains("Almacén"));
        assertTrue(llamar("versiones.php", "id_usuario", "" + u).contains("<proveedores>4</proveedores>"));
    }
}
