/*
 * Checks the report screens against data seeded on the server: a January 2026 income of 700 on
 * Sueldo and expenses of 50 and 30 on Luz. datos seeds the data and opens WalletActivity so its
 * import fills the local accounts. The tests then drive the three report choices, the detail lists
 * and their colours, the per-category totals and footer, the pie chart's touch toasts and the web
 * chart's POST. colorDelMonto builds a row view straight from the adapter, and tocar sends a
 * touch-down and then a click. A Robolectric shadow records what the WebView would post, so the
 * test can replay it over HTTP.
 */
package com.valrerel.android.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.valrerel.android.wallet.db.Cuenta;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.achartengine.GraphicalView;
import org.achartengine.model.CategorySeries;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import servidor.ServidorBilletera;

/** Reports, their details, totals by category, the pie chart and the web chart. */
public class ListadosTest extends PruebaBase {

    private long u;
    /**
     * Server ids kept as the text the insert scripts return; they are parsed to long when compared
     * with Intent extras.
     */
    private String casa, trabajo, luz, sueldo;

    /** January 2026: an income of 700 and expenses of 50 and 30; the import loads the accounts. */
    private void datos() throws Exception {
        u = usuarioConSesion("ana@correo.example");
        casa = llamar("categorias_insertar.php", "usuario_id", "" + u, "nombre", "Casa", "tipo", "e", "prestamo", "n");
        trabajo = llamar("categorias_insertar.php", "usuario_id", "" + u, "nombre", "Trabajo", "tipo", "i", "prestamo", "n");
        luz = llamar("cuentas_insertar.php", "usuario_id", "" + u, "nombre", "Luz", "categoria_id", casa);
        sueldo = llamar("cuentas_insertar.php", "usuario_id", "" + u, "nombre", "Sueldo", "categoria_id", trabajo);
        llamar("ingresos_insertar.php", "usuario_id", "" + u, "fecha", "10-01-2026", "cuenta_id", sueldo, "monto", "700", "comentario", "");
        llamar("egresos_insertar.php", "usuario_id", "" + u, "fecha", "10-01-2026", "cuenta_id", luz, "proveedor_id", "-1", "monto", "50", "comentario", "");
        llamar("egresos_insertar.php", "usuario_id", "" + u, "fecha", "20-01-2026", "cuenta_id", luz, "proveedor_id", "-1", "monto", "30", "comentario", "");
        // Opening the dashboard runs the import, and the loop drains every Intent it queued, so
        // later siguiente calls see only the test's own.
        abrir(WalletActivity.class, null);
        while (siguiente() != null) {
        }
    }

    @Test
    public void losListadosAbrenElDiarioElDeCuentaYElDeFechas() throws Exception {
        datos();
        ListadosActivity a = abrir(ListadosActivity.class, null);
        // Months count from zero here, so 0 is January, as the extras below show.
        elegirFecha(a, R.id.listados_mensual_fecha_btn_inicio, 2026, 0, 1);
        elegirFecha(a, R.id.listados_mensual_fecha_btn_fin, 2026, 0, 31);
        elegirFecha(a, R.id.listados_diario_fecha_btn, 2026, 0, 10);

        click(a, R.id.listados_diario_btn_ir);
        Intent diario = siguiente();
        assertEquals(ListadoDiarioListActivity.class.getName(), diario.getComponent().getClassName());
        assertEquals("10-01-2026", diario.getStringExtra("fecha"));

        click(a, R.id.listados_mensual_btn_ir);
        Intent fechas = siguiente();
        assertEquals(ListadoFechasPorCategoria.class.getName(), fechas.getComponent().getClassName());
        // The start day comes without a leading zero while the month keeps one; the later screens
        // are fed this exact form.
        assertEquals("1-01-2026", fechas.getStringExtra("fechaInicio"));
        assertEquals("31-01-2026", fechas.getStringExtra("fechaFin"));

        click(a, R.id.listados_cuenta_btn_ir);
        // With no account picked, go is refused with a toast and opens nothing.
        assertEquals(texto(R.string.mensaje_spinner_seleccione), toast());
        assertNull(siguiente());
        Spinner cuentas = (Spinner) a.findViewById(R.id.listados_cuenta);
        // Three entries around two accounts sorted by name (Luz, Sueldo), so position 2 is Sueldo.
        assertEquals(3, cuentas.getCount());
        cuentas.setSelection(2);
        click(a, R.id.listados_cuenta_btn_ir);
        Intent cuenta = siguiente();
        assertEquals(ListadoDiarioListActivity.LISTADO_CUENTA_DETALLE, cuenta.getIntExtra("tipoListado", -1));
        assertEquals(((Cuenta) cuentas.getSelectedItem()).getId(), cuenta.getLongExtra("idCuenta", 0));
        assertEquals(Long.parseLong(sueldo), cuenta.getLongExtra("idCuenta", 0));
        // esIngreso follows the account's type, i for Sueldo.
        assertTrue(cuenta.getBooleanExtra("esIngreso", false));
    }

    private static int colorDelMonto(ListadoDiarioListActivity a, int fila) {
        // getView with a null convertView builds a fresh row, so the colour is read without laying
        // out the list.
        View celda = a.getListAdapter().getView(fila, null, a.getListView());
        return ((TextView) celda.findViewById(R.id.celda_ingreso_egreso_monto)).getCurrentTextColor();
    }

    @Test
    public void elDetalleMuestraIngresosYEgresosColoreadosDeCadaTipoDeListado() throws Exception {
        datos();
        ListadoDiarioListActivity dia = abrir(ListadoDiarioListActivity.class, new Intent().putExtra("fecha", "10-01-2026"));
        assertEquals(2, dia.getListAdapter().getCount());
        assertEquals("10-01-2026 Sueldo 700", fila(dia, 0));
        assertEquals("10-01-2026 Luz 50", fila(dia, 1));
        // Income amounts are green and expense amounts red.
        assertEquals(Color.GREEN, colorDelMonto(dia, 0));
        assertEquals(Color.RED, colorDelMonto(dia, 1));

        // Each kind of detail, for incomes and for expenses, reads its own script.
        String[][] casos = { { casa, "false", "2" }, { trabajo, "true", "1" } };
        // Casa holds the two Luz expenses and Trabajo the one Sueldo income; each case passes the
        // matching esIngreso.
        for (String[] caso : casos) {
            ListadoDiarioListActivity categoria = abrir(ListadoDiarioListActivity.class, new Intent()
                    .putExtra("tipoListado", ListadoDiarioListActivity.LISTADO_FECHAS_DETALLE)
                    .putExtra("fechaInicio", "1-01-2026").putExtra("fechaFin", "31-01-2026")
                    .putExtra("idCategoria", Long.parseLong(caso[0])).putExtra("esIngreso", Boolean.parseBoolean(caso[1])));
            assertEquals(Integer.parseInt(caso[2]), categoria.getListAdapter().getCount());
        }
        String[][] cuentas = { { sueldo, "true", "1" }, { luz, "false", "2" } };
        for (String[] caso : cuentas) {
            ListadoDiarioListActivity cuenta = abrir(ListadoDiarioListActivity.class, new Intent()
                    .putExtra("tipoListado", ListadoDiarioListActivity.LISTADO_CUENTA_DETALLE)
                    .putExtra("idCuenta", Long.parseLong(caso[0])).putExtra("esIngreso", Boolean.parseBoolean(caso[1])));
            assertEquals(Integer.parseInt(caso[2]), cuenta.getListAdapter().getCount());
            // A detail with rows shows the list itself.
            assertTrue(visible(cuenta, android.R.id.list));
        }

        // A day with no movements hides the list and shows the empty view.
        ListadoDiarioListActivity vacio = abrir(ListadoDiarioListActivity.class, new Intent().putExtra("fecha", "11-01-2026"));
        assertTrue(visible(vacio, R.id.listado_diario_sin_items));
        assertFalse(visible(vacio, android.R.id.list));
    }

    private static TextView pie(Activity a, int id) {
        return (TextView) a.findViewById(id);
    }

    @Test
    public void losTotalesPorCategoriaSumanColoreanYLlevanAlDetalleYAlGrafico() throws Exception {
        datos();
        ListadoFechasPorCategoria a = abrir(ListadoFechasPorCategoria.class, new Intent()
                .putExtra("fechaInicio", "1-01-2026").putExtra("fechaFin", "31-01-2026"));
        ListView lista = a.getListView();
        assertEquals(3, lista.getCount());
        // Incomes sort before expenses, so + Trabajo precedes - Casa; Casa's total is 50 + 30 =
        // 80.
        assertEquals("+ Trabajo", ((Map<?, ?>) lista.getItemAtPosition(1)).get("nombre"));
        assertEquals("- Casa", ((Map<?, ?>) lista.getItemAtPosition(2)).get("nombre"));
        assertEquals("80", ((Map<?, ?>) lista.getItemAtPosition(2)).get("monto"));
        assertEquals("700", pie(a, R.id.listado_fecha_pie_monto_ingresos).getText().toString());
        assertEquals("80", pie(a, R.id.listado_fecha_pie_monto_egresos).getText().toString());
        // Saldo is 700 - 80 = 620, shown in green here, where it is positive.
        assertEquals("620", pie(a, R.id.listado_fecha_pie_monto_saldo).getText().toString());
        assertEquals(Color.GREEN, pie(a, R.id.listado_fecha_pie_monto_ingresos).getCurrentTextColor());
        assertEquals(Color.RED, pie(a, R.id.listado_fecha_pie_monto_egresos).getCurrentTextColor());
        assertEquals(Color.GREEN, pie(a, R.id.listado_fecha_pie_monto_saldo).getCurrentTextColor());

        disponer(a);
        // Row 2 is Casa, so the detail opens as an expense category with its id.
        lista.performItemClick(lista.getChildAt(2), 2, 0);
        Intent detalle = siguiente();
        assertEquals(ListadoDiarioListActivity.LISTADO_FECHAS_DETALLE, detalle.getIntExtra("tipoListado", -1));
        assertEquals(Long.parseLong(casa), detalle.getLongExtra("idCategoria", 0));
        assertFalse(detalle.getBooleanExtra("esIngreso", true));

        // Tapping the expense heading sends the expense totals as a CategorySeries: only Casa,
        // with 80.
        click(a, R.id.listados_fecha_por_categoria_encabezado_egresos);
        Intent grafico = siguiente();
        assertEquals(VistaGraficos.class.getName(), grafico.getComponent().getClassName());
        CategorySeries serie = (CategorySeries) grafico.getSerializableExtra("valoresGraficador");
        assertEquals(1, serie.getItemCount());
        assertEquals("Casa", serie.getCategory(0));
        assertEquals(80.0, serie.getValue(0), 0);

        // February has no movements, so the empty view shows.
        ListadoFechasPorCategoria vacio = abrir(ListadoFechasPorCategoria.class, new Intent()
                .putExtra("fechaInicio", "1-02-2026").putExtra("fechaFin", "28-02-2026"));
        assertTrue(visible(vacio, R.id.listado_fecha_por_categoria_sin_items));
    }

    private static void tocar(View v, float x, float y) {
        long t = SystemClock.uptimeMillis();
        // The down event gives the chart the touch point, then the click runs its handler, and
        // idle lets the toast appear.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.performClick();
        idle();
    }

    @Test
    public void elGraficoDeTortaDiceLaCategoriaYElMontoDeLaPorcionTocada() throws Exception {
        usuarioConSesion("ana@correo.example");
        CategorySeries serie = new CategorySeries("egresos");
        serie.add("Casa", 80);
        serie.add("Comida", 20);
        VistaGraficos a = abrir(VistaGraficos.class, new Intent().putExtra("vistaId", VistaGraficos.GRAFICO_RESUMEN_EGRESO).putExtra("valoresGraficador", serie));
        assertEquals(texto(R.string.grafico_egresos_titulo), pie(a, R.id.actionbar_title).getText().toString());
        disponer(a);
        GraphicalView torta = (GraphicalView) ((ViewGroup) a.findViewById(R.id.vista_graficos_chart)).getChildAt(0);
        // r is half the smaller half-size, so the touch points land well inside the pie.
        float cx = torta.getWidth() / 2f, cy = torta.getHeight() / 2f, r = Math.min(cx, cy) / 2;

        // Slices start at 90 degrees (straight down): Casa takes 288 degrees of them, Comida the rest.
        tocar(torta, cx, cy + r);
        // Straight down, at 90 degrees, is where Casa's slice starts.
        assertEquals("Casa: 80", toast());
        // Casa runs from 90 to 378 degrees, that is 18; Comida takes the last 72 degrees, from 18
        // to 90, so 80 falls in Comida.
        double comida = Math.toRadians(80);
        tocar(torta, cx + (float) (r * Math.cos(comida)), cy + (float) (r * Math.sin(comida)));
        assertEquals("Comida: 20", toast());
    }

    /** Records what the WebView posts, since Robolectric's WebView loads nothing. */
    @Implements(WebView.class)
    public static class WebViewQueAnota extends ShadowWebView {
        /**
         * Static so the test can read them after the activity has loaded; they hold only the last
         * call.
         */
        static String url;
        static byte[] datos;

        @Implementation
        protected void postUrl(String url, byte[] datos) {
            WebViewQueAnota.url = url;
            WebViewQueAnota.datos = datos;
        }
    }

    @Test
    @Config(shadows = WebViewQueAnota.class)
    public void elGraficoWebPideLaPaginaDelRangoAlServidor() throws Exception {
        datos();
        VistaWebGraficos a = abrir(VistaWebGraficos.class, new Intent().putExtra("vistaId", VistaWebGraficos.GRAFICO_RESUMEN_EGRESO)
                .putExtra("fechaInicio", "1-01-2026").putExtra("fechaFin", "31-01-2026"));
        assertEquals(texto(R.string.grafico_egresos_titulo), pie(a, R.id.actionbar_title).getText().toString());
        // The chart page is requested by POST from listado_fechas_grafico.php on the test server.
        assertEquals(servidor.direccion() + ServidorBilletera.CAMINO + "listado_fechas_grafico.php", WebViewQueAnota.url);

        // Replays the recorded body itself, because the shadow loaded nothing.
        HttpURLConnection con = (HttpURLConnection) new URL(WebViewQueAnota.url).openConnection();
        con.setDoOutput(true);
        try (OutputStream os = con.getOutputStream()) {
            os.write(WebViewQueAnota.datos);
        }
        // ISO-8859-1 maps every byte to one character, so decoding the page cannot fail.
        String pagina = new String(con.getInputStream().readAllBytes(), StandardCharsets.ISO_8859_1);
        assertTrue(con.getContentType().startsWith("text/html"));
        // Only the expense category appears, with its total 80.0; the income category Trabajo is
        // absent.
        assertTrue(pagina, pagina.contains("<td>Casa</td><td>80.0</td>"));
        assertFalse(pagina.contains("Trabajo"));
    }
}
