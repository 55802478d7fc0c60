/*
 * Shared setup and helpers for the Robolectric screen tests. Before each test it starts a fresh
 * ServidorBilletera on a free port and publishes its address in a system property. It also makes
 * AsyncTasks run inline, and it undoes both after the test. The UI helpers act on a view and then
 * call idle(), so work posted to the main looper has run before a test asserts. llamar() talks to
 * the same server over HTTP. The ajustes, cuentas and proveedores helpers open a data source, do
 * one operation and close it again on each call.
 */
package com.valrerel.android.wallet;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.app.ListActivity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.valrerel.android.wallet.db.Ajuste;
import com.valrerel.android.wallet.db.AjustesDataSource;
import com.valrerel.android.wallet.db.Cuenta;
import com.valrerel.android.wallet.db.CuentasDataSource;
import com.valrerel.android.wallet.db.Proveedor;
import com.valrerel.android.wallet.db.ProveedoresDataSource;
import com.valrerel.android.wallet.utils.MyEncrypter;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import servidor.ServidorBilletera;

/**
 * Each test gets its own server replacement on a free port, the setting billetera.servidor pointed
 * at it, and AsyncTasks that run their background part at once; onPostExecute waits for idle().
 */
@RunWith(RobolectricTestRunner.class)
public abstract class PruebaBase {

    /**
     * Replaced before each test and stopped after it; llamar() reads its address.
     */
    protected ServidorBilletera servidor;

    @Before
    public void iniciarServidor() throws Exception {
        // Port 0 lets the system choose a free port; direccion() then gives the address to
        // publish.
        servidor = ServidorBilletera.iniciar(0);
        System.setProperty("billetera.servidor", servidor.direccion());
        // Tasks started after this run on the calling thread, so an activity's background work is
        // done by the time its call returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void detenerServidor() {
        servidor.detener();
        // Cleared so a later test cannot reach a stopped server through a stale address.
        System.clearProperty("billetera.servidor");
    }

    /** Runs what is pending on the main looper (onPostExecute, dialogs). */
    protected static void idle() {
        // Runs only what is due on the paused main looper now.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Polls up to 500 times with 10 ms sleeps, about five seconds, idling the looper between
     * checks; the condition is tested before each sleep, so an already true one returns at once.
     */
    protected static void esperar(BooleanSupplier condicion) throws InterruptedException {
        boolean listo = false;
        for (int i = 0; i < 500 && !(listo = condicion.getAsBoolean()); i++) {
            Thread.sleep(10);
            idle();
        }
        assertTrue("no llegó a tiempo", listo);
    }

    protected static <T extends Activity> T abrir(Class<T> clase, Intent intent) {
        // A given intent is re-targeted in place with setClass, so a caller may pass the intent
        // another screen started.
        ActivityController<T> c = Robolectric.buildActivity(clase,
                intent == null ? new Intent(RuntimeEnvironment.getApplication(), clase) : intent.setClass(RuntimeEnvironment.getApplication(), clase));
        // setup() takes the activity through create, start and resume; idle() then delivers what
        // onCreate posted, such as an import's onPostExecute.
        T a = c.setup().get();
        idle();
        return a;
    }

    protected static void click(Activity a, int id) {
        // performClick runs the listener synchronously; idle() then runs what it posted.
        a.findViewById(id).performClick();
        idle();
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected static String texto(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** The next activity the app started, or null. */
    protected static Intent siguiente() {
        // Each call removes one intent from the queue, which is why the tests drain it in loops.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Posts a form straight to a script of the server, as a second client would. */
    protected String llamar(String script, String... clavesValores) throws Exception {
        HttpURLConnection con = (HttpURLConnection) new URL(servidor.direccion() + ServidorBilletera.CAMINO + script).openConnection();
        con.setDoOutput(true);
        StringBuilder cuerpo = new StringBuilder();
        // Reads the varargs as key, value pairs, so an odd count throws on i + 1; for example
        // "a","1","b","2" becomes a=1&b=2. Only values are URL-encoded.
        for (int i = 0; i < clavesValores.length; i += 2) {
            cuerpo.append(i == 0 ? "" : "&").append(clavesValores[i]).append('=')
                    .append(URLEncoder.encode(clavesValores[i + 1], StandardCharsets.ISO_8859_1));
        }
        try (OutputStream os = con.getOutputStream()) {
            // Body and response both use ISO-8859-1, so a name with é goes out and comes back as
            // the same single byte.
            os.write(cuerpo.toString().getBytes(StandardCharsets.ISO_8859_1));
        }
        // Returns the raw body, for example a new id as plain text; an HTTP error status makes
        // getInputStream throw.
        try (InputStream is = con.getInputStream()) {
            return new String(is.readAllBytes(), StandardCharsets.ISO_8859_1);
        }
    }

    /** A user registered on the server with an open session stored in ajustes; returns its id. */
    protected long usuarioConSesion(String correo) throws Exception {
        // registrar.php answers with the new id as text; any other answer makes parseLong throw.
        long id = Long.parseLong(llamar("registrar.php", "correo", correo, "contrasena", MyEncrypter.md5("clave1"), "idioma", "es"));
        // Edits the first ajustes row.
        Ajuste a = ajuste();
        a.setIdUsuario(id);
        a.setCorreo(correo);
        a.setSesionIniciada(true);
        // The stored value is md5 of id * 1024, so id 3 stores md5("3072"); TableroTest shows that
        // another value fails the session check.
        a.setValor(MyEncrypter.md5(String.valueOf(id * 1024)));
        guardar(a);
        return id;
    }

    protected static void guardar(Ajuste a) {
        AjustesDataSource ds = new AjustesDataSource(RuntimeEnvironment.getApplication());
        ds.open();
        ds.actualizarAjustes(a);
        ds.close();
    }

    protected static void escribir(Activity a, int id, String texto) {
        ((EditText) a.findViewById(id)).setText(texto);
    }

    /** Opens the date picker of a button and sets a date in it. */
    protected static void elegirFecha(Activity a, int boton, int anho, int mes, int dia) {
        click(a, boton);
        // Assumes the click opened a date picker as the newest dialog; anything else fails the
        // cast.
        DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Month is zero-based here, so 0 is the first month.
        d.updateDate(anho, mes, dia);
        // The positive button fires the activity's date-set listener, which fills the date field.
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    protected static Ajuste ajuste() {
        AjustesDataSource ds = new AjustesDataSource(RuntimeEnvironment.getApplication());
        ds.open();
        // Assumes ajustes already has a row.
        Ajuste a = ds.seleccionarTodosAjustes().get(0);
        ds.close();
        return a;
    }

    /** An expense account, not a loan, stored in the local table as the import would store it. */
    protected static void cuentaLocal(long id, long categoria, String nombre) {
        Cuenta c = new Cuenta();
        c.setId(id);
        c.setIdCategoria(categoria);
        c.setNombre(nombre);
        c.setTipo("e");
        c.setPrestamo("n");
        CuentasDataSource ds = new CuentasDataSource(RuntimeEnvironment.getApplication());
        ds.open();
        ds.insertarCuenta(c);
        ds.close();
    }

    protected static List<Cuenta> cuentasLocales() {
        CuentasDataSource ds = new CuentasDataSource(RuntimeEnvironment.getApplication());
        ds.open();
        // ReglasTest uses this result, with all four arguments null, as the whole local account
        // table.
        List<Cuenta> l = ds.seleccionarCuentas(null, null, null, null);
        ds.close();
        return l;
    }

    protected static List<Proveedor> proveedoresLocales() {
        ProveedoresDataSource ds = new ProveedoresDataSource(RuntimeEnvironment.getApplication());
        ds.open();
        List<Proveedor> l = ds.seleccionarProveedores();
        ds.close();
        return l;
    }

    /** Lays the screen out, so that its list has rows. */
    protected static void disponer(Activity a) {
        View raiz = a.getWindow().getDecorView();
        // Without a measure and layout pass the ListView creates no child views, and getChildAt
        // would return null.
        raiz.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        raiz.layout(0, 0, 480, 800);
    }

    /** Long-presses a row of the list and, when opcion is not null, picks that item of its menu. */
    protected static void menuContextual(ListActivity a, int fila, String opcion) {
        disponer(a);
        ListView lista = a.getListView();
        // Cleared so the newest alert dialog after the long-press is the context menu and not an
        // earlier dialog.
        ShadowDialog.reset();
        // Child views include header views, so the row index is shifted past them.
        lista.showContextMenuForChild(lista.getChildAt(fila + lista.getHeaderViewsCount()));
        idle();
        if (opcion != null) {
            ListView items = ShadowAlertDialog.getLatestAlertDialog().getListView();
            for (int i = 0; i < items.getAdapter().getCount(); i++) {
                // Matches menu items by their text; each match is clicked, and when none match
                // nothing happens.
                if (opcion.equals(items.getAdapter().getItem(i).toString())) {
                    items.performItemClick(null, i, 0);
                }
            }
            idle();
        }
    }

    /** Presses a button of the newest alert dialog. */
    protected static void responder(int boton) {
        // Typically the confirmation shown by a delete from the context menu.
        ShadowAlertDialog.getLatestAlertDialog().getButton(boton).performClick();
        idle();
    }

    protected static String fila(ListActivity a, int posicion) {
        // Returns the adapter item's toString, which is the row text; a null item gives "null".
        return String.valueOf(a.getListAdapter().getItem(posicion));
    }

    protected static boolean visible(Activity a, int id) {
        // Only VISIBLE counts; INVISIBLE and GONE both give false.
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }
}
