/*
 * Shows, for a date range, one row per category with its income or expense total from a web
 * service, plus footer totals and a header button that charts the expenses. onCreate reads the
 * user id from the first settings row and the range from the intent, and adds a non-selectable
 * header holding that button. Each onResume starts WebServiceListar, which fetches and parses the
 * summary, sorts it and builds a two-field SimpleAdapter off the UI thread. onPostExecute sets the
 * adapter and fills the totals footer, or closes the screen on a network error. Tapping a row
 * opens ListadoDiarioListActivity with that category's detail for the same range.
 */
package com.valrerel.android.wallet;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.valrerel.android.wallet.db.Ajuste;
import com.valrerel.android.wallet.db.AjustesDataSource;
import com.valrerel.android.wallet.db.VistaCategoriaMonto;
import com.valrerel.android.wallet.utils.Validadores;
import com.valrerel.android.wallet.ws.ListadosWebServices;
import com.valrerel.android.wallet.ws.ListadosXMLParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.achartengine.model.CategorySeries;
import org.apache.http.client.ClientProtocolException;

/**
 * Esta clase maneja el listado de Categorias con los ingresos y egresos totales encontrados en un rango de fechas.
 */
public class ListadoFechasPorCategoria extends ListActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener {

    /**
     * Date range, an empty string when the extra is missing, sent as given to the service and
     * forwarded to the detail and chart screens.
     */
    String fechaInicio;
    String fechaFin;

    Ajuste ajustes;
    AjustesDataSource ajustesDS;
    Context context;
    ProgressDialog progreso;

    /**
     * Filled and sorted by the background task; the click handlers and the footer totals read it,
     * so they depend on a finished load.
     */
    List<VistaCategoriaMonto> lista;
    /**
     * Chart series, rebuilt from the expense rows each time the header button is tapped.
     */
    CategorySeries valoresGraficador;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.listado_fechas_por_categoria);
        TextView title = (TextView) findViewById(R.id.actionbar_title);
        title.setText(R.string.dashboard_btn_egresos);
        Button btnAtras = (Button) findViewById(R.id.actionbar_nav_btn);
        btnAtras.setBackgroundDrawable(getResources().getDrawable(R.drawable.lista_izquierda));
        btnAtras.setOnClickListener(this);
        getListView().setOnItemClickListener(this);

        context = this;
        ajustesDS = new AjustesDataSource(context);
        ajustesDS.open();

        // Takes the first settings row, so at least one row must exist before this screen opens.
        ajustes = ajustesDS.seleccionarTodosAjustes().get(0);

        Intent intent = getIntent();
        fechaInicio = intent.getStringExtra("fechaInicio") == null ? "" : intent.getStringExtra("fechaInicio");
        fechaFin = intent.getStringExtra("fechaFin") == null ? "" : intent.getStringExtra("fechaFin");

        ListView lv = getListView();
        ViewGroup header = (ViewGroup)getLayoutInflater()
                .inflate(R.layout.listado_fechas_por_categoria_encabezado, lv, false);
        // The header is added before any adapter is set, which older ListView versions require,
        // and it occupies list position 0; false as isSelectable keeps it from acting as a list
        // item.
        lv.addHeaderView(header, null, false);
        // el boton del encabezado abre el grafico de egresos
        Button btnEncabezadoEgresos = (Button) findViewById(R.id.listados_fecha_por_categoria_encabezado_egresos);
        // The activity's findViewById finds this button because ListView also searches its header
        // views.
        btnEncabezadoEgresos.setOnClickListener(this);

        ImageView banner = (ImageView) findViewById(R.id.adViewImage);
        banner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://m.billetera.example"));
                startActivity(browserIntent);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume; params by position are 0 user id, 1 start date, 2 end date.
        new WebServiceListar().execute(String.valueOf(ajustes.getIdUsuario()),
                fechaInicio, fechaFin);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ajustesDS.close();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.actionbar_nav_btn:
                finish();
                break;
            case R.id.listados_fecha_por_categoria_encabezado_egresos:
                // Only rows with isEsIngreso false are added, in lista's sorted order, each as a
                // name and amount pair; the series then goes to VistaGraficos as a serialized
                // extra along with the range and the chart id.
                valoresGraficador = new CategorySeries("PRUEBA");
                for (VistaCategoriaMonto vista : lista) {
                    if (!vista.isEsIngreso()) {
                        valoresGraficador.add(vista.getNombre(), vista.getMonto());
                    }
                }
                Intent intentEgresos = new Intent(context, VistaGraficos.class);
                intentEgresos.putExtra("vistaId", VistaGraficos.GRAFICO_RESUMEN_EGRESO);
                intentEgresos.putExtra("fechaInicio", fechaInicio);
                intentEgresos.putExtra("fechaFin", fechaFin);
                intentEgresos.putExtra("valoresGraficador", valoresGraficador);
                startActivity(intentEgresos);
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Subtracts one because the header sits at position 0: a tap on position 1 opens
        // lista.get(0). The row's category id and income flag make the detail screen call the
        // dated income or expense listing.
        VistaCategoriaMonto v = lista.get(position - 1);
        Intent i = new Intent(context, ListadoDiarioListActivity.class);
        i.putExtra("tipoListado", ListadoDiarioListActivity.LISTADO_FECHAS_DETALLE);
        i.putExtra("fechaInicio", fechaInicio);
        i.putExtra("fechaFin", fechaFin);
        i.putExtra("idCategoria", v.getIdCategoria());
        i.putExtra("esIngreso", v.isEsIngreso());
        startActivity(i);
    }

    private class WebServiceListar extends AsyncTask<String, Void, Boolean> {
        SimpleAdapter adaptador;

        @Override
        protected Boolean doInBackground(String... params) {
            Boolean b;
            try {
                ListadosWebServices ws = new ListadosWebServices();
                String xml = ws.listadoFechas(Long.valueOf(params[0]), params[1], params[2]);
                ListadosXMLParser vistas = new ListadosXMLParser(xml);
                lista = vistas.llamarListado();
                // Sorts in place by VistaCategoriaMonto's natural order, so list rows, footer sums
                // and the chart series all follow that order.
                Collections.sort(lista);
                //listamos el resumen
                ArrayList<Map<String, String>> list = buildData();
                // These keys match the map keys from putData: "nombre" fills texto_principal and
                // "monto" fills texto_secundario.
                String[] from = { "nombre", "monto" };
                adaptador = new SimpleAdapter(context, list, R.layout.celda_simple_personalizada, from,
                        new int[] { R.id.texto_principal, R.id.texto_secundario });

                b = true;
            } catch (ClientProtocolException cpe) {
                b = false;
            } catch (IOException ioe) {
                b = false;
            }
            return b;
        }

        @Override
        protected void onPreExecute() {
            progreso = ProgressDialog.show(context, "", context.getString(R.string.mensaje_espere), true);
        }

        @Override
        protected void onPostExecute(Boolean resultado) {
            progreso.dismiss();
            if (resultado) {
                runOnUiThread(setListAdapter);
                // Rows are summed by their income flag: incomes of 100 and 50 with one expense of
                // 30 give 150, 30 and a saldo of 120.
                double totalIngresos = 0.0;
                double totalEgresos = 0.0;
                for (VistaCategoriaMonto v : lista) {
                    if (v.isEsIngreso()) {
                        totalIngresos += v.getMonto();
                    } else {
                        totalEgresos += v.getMonto();
                    }
                }
                double saldo = totalIngresos - totalEgresos;
                TextView tvIngresos = (TextView)findViewById(R.id.listado_fecha_pie_monto_ingresos);
                TextView tvEgresos = (TextView)findViewById(R.id.listado_fecha_pie_monto_egresos);
                TextView tvSaldo = (TextView)findViewById(R.id.listado_fecha_pie_monto_saldo);
                tvIngresos.setText(Validadores.doubleAStringDosDecimales(totalIngresos));
                tvIngresos.setTextColor(Color.GREEN);
                tvEgresos.setText(Validadores.doubleAStringDosDecimales(totalEgresos));
                tvEgresos.setTextColor(Color.RED);
                tvSaldo.setText(Validadores.doubleAStringDosDecimales(saldo));
                // A positive saldo is green and a negative one red; exactly zero keeps the
                // layout's default color.
                if (saldo > 0) {
                    tvSaldo.setTextColor(Color.GREEN);
                } else if (saldo < 0) {
                    tvSaldo.setTextColor(Color.RED);
                }
                valoresGraficador = new CategorySeries("PRUEBA");
            } else {
                // On failure the screen closes, yet cambiarVisibilidad below still runs and shows
                // the empty message if lista is null or empty.
                Toast.makeText(context, context.getString(R.string.mensaje_error_servidor_proceso), Toast.LENGTH_LONG).show();
                finish();
            }
            runOnUiThread(cambiarVisibilidad);
        }

        private Runnable setListAdapter = new Runnable() {
            @Override
            public void run() {
                setListAdapter(adaptador);
            }
        };

        private Runnable cambiarVisibilidad = new Runnable() {
            @Override
            public void run() {
                if (lista != null && lista.size() > 0) {
                    getListView().setVisibility(View.VISIBLE);
                    TextView tv = (TextView) findViewById(R.id.listado_fecha_por_categoria_sin_items);
                    tv.setVisibility(View.GONE);
                } else {
                    getListView().setVisibility(View.GONE);
                    TextView tv = (TextView) findViewById(R.id.listado_fecha_por_categoria_sin_items);
                    tv.setVisibility(View.VISIBLE);
                }
            }
        };

        /**
         * Makes one map per row of lista, in its sorted order; the name comes from toString and
         * the amount is formatted by Validadores.doubleAStringDosDecimales.
         */
        private ArrayList<Map<String, String>> buildData() {
            ArrayList<Map<String, String>> list = new ArrayList<Map<String, String>>();
            for (VistaCategoriaMonto v : lista) {
                list.add(putData(v.toString(), Validadores.doubleAStringDosDecimales(v.getMonto())));
            }
            return list;
        }

        private HashMap<String, String> putData(String nombre, String monto) {
            HashMap<String, String> item = new HashMap<String, String>();
            item.put("nombre", nombre);
            item.put("monto", monto);
            return item;
        }
    }
}
