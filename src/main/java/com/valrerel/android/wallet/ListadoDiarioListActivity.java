/*
 * Shows one user's incomes and expenses from a web service, in one of three listing modes chosen
 * by the launching intent. onCreate reads the user id from the first settings row, and the mode,
 * date, category and account filters from the intent extras, into fields. Each onResume starts a
 * WebServiceListar task. The task picks the web service call by mode, parses the one XML response
 * for incomes and again for expenses, and builds the adapter off the UI thread. onPostExecute then
 * sets that adapter, or shows a toast and closes the screen on a network error, and last switches
 * between the list and the empty-list message.
 */
package com.valrerel.android.wallet;

import android.app.Activity;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.valrerel.android.wallet.db.Ajuste;
import com.valrerel.android.wallet.db.AjustesDataSource;
import com.valrerel.android.wallet.db.Egreso;
import com.valrerel.android.wallet.db.Ingreso;
import com.valrerel.android.wallet.db.IngresoEgreso;
import com.valrerel.android.wallet.ui.CeldaIngresoEgresoArrayAdapter;
import com.valrerel.android.wallet.ws.EgresosXMLParser;
import com.valrerel.android.wallet.ws.IngresosXMLParser;
import com.valrerel.android.wallet.ws.ListadosWebServices;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.ClientProtocolException;

/**
 * Esta clase muestra el listado de ingresos y egresos
 *
 */
public class ListadoDiarioListActivity extends ListActivity implements View.OnClickListener {

    /**
     * Listing modes, read from the "tipoListado" extra, which decide the web service call
     * doInBackground makes and which params it reads.
     */
    public static final int LISTADO_DIARIO = 0;
    public static final int LISTADO_FECHAS_DETALLE = 1;
    public static final int LISTADO_CUENTA_DETALLE = 2;

    int tipoListado = LISTADO_DIARIO;
    String fecha;
    String fechaInicio;
    String fechaFin;
    long idCategoria;
    long idCuenta;
    boolean esIngreso = false;

    /**
     * The data source stays open from onCreate until onDestroy; ajustes is its first row and
     * supplies the user id for every request.
     */
    Ajuste ajustes;
    AjustesDataSource ajustesDS;
    Context context;
    ProgressDialog progreso;

    /**
     * Written by the background task and read on the UI thread by cambiarVisibilidad; holds all
     * incomes first, then all expenses.
     */
    List<IngresoEgreso> lista;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.listado_diario);
        TextView title = (TextView) findViewById(R.id.actionbar_title);
        title.setText(R.string.dashboard_btn_egresos);
        Button btnAtras = (Button) findViewById(R.id.actionbar_nav_btn);
        btnAtras.setBackgroundDrawable(getResources().getDrawable(R.drawable.lista_izquierda));
        btnAtras.setOnClickListener(this);

        context = this;
        ajustesDS = new AjustesDataSource(context);
        ajustesDS.open();

        // Takes the first settings row, so the table must hold at least one row before this screen
        // opens.
        ajustes = ajustesDS.seleccionarTodosAjustes().get(0);

        // getExtras() is used directly, so the launching intent must carry at least one extra;
        // absent keys fall back to the defaults given, e.g. no "idCuenta" yields -1.
        tipoListado = getIntent().getExtras().getInt("tipoListado", LISTADO_DIARIO);
        idCuenta = getIntent().getExtras().getLong("idCuenta", -1);
        idCategoria = getIntent().getExtras().getLong("idCategoria", -1);
        esIngreso = getIntent().getExtras().getBoolean("esIngreso", false);

        Intent intent = getIntent();
        fecha = intent.getStringExtra("fecha") == null ? "" : intent.getStringExtra("fecha");
        fechaInicio = intent.getStringExtra("fechaInicio") == null ? "" : intent.getStringExtra("fechaInicio");
        fechaFin = intent.getStringExtra("fechaFin") == null ? "" : intent.getStringExtra("fechaFin");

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
        // Runs on every resume, so returning to this screen reloads the list. doInBackground reads
        // params by position: 0 user id, 1 fecha, 2 fechaInicio, 3 fechaFin, 4 idCategoria, 5
        // idCuenta.
        new WebServiceListar().execute(String.valueOf(ajustes.getIdUsuario()), fecha,
                fechaInicio, fechaFin, String.valueOf(idCategoria), String.valueOf(idCuenta));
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
        }
    }

    private class WebServiceListar extends AsyncTask<String, Void, Boolean> {
        CeldaIngresoEgresoArrayAdapter<IngresoEgreso> adaptador;

        @Override
        protected Boolean doInBackground(String... params) {
            Boolean b;
            try {
                ListadosWebServices ws = new ListadosWebServices();
                String xml;
                // Each mode reads only some params: daily uses 0 and 1, date detail 0, 2, 3 and 4,
                // account detail 0 and 5, and any other mode falls back to the daily call. A tap
                // on an expense category in ListadoFechasPorCategoria sends mode 1 with esIngreso
                // false, which calls listadoFechasEgreso.
                switch(tipoListado) {
                    case LISTADO_DIARIO:
                        xml = ws.listadoDiario(Long.valueOf(params[0]), params[1]);
                        break;
                    case LISTADO_FECHAS_DETALLE:
                        if (esIngreso) {
                            xml = ws.listadoFechasIngreso(Long.valueOf(params[0]), params[2], params[3],
                                    Long.valueOf(params[4]));
                        } else {
                            xml = ws.listadoFechasEgreso(Long.valueOf(params[0]), params[2], params[3],
                                    Long.valueOf(params[4]));
                        }
                        break;
                    case LISTADO_CUENTA_DETALLE:
                        if (esIngreso) {
                            xml = ws.listadoCuentaIngreso(Long.valueOf(params[0]), Long.valueOf(params[5]));
                        } else {
                            xml = ws.listadoCuentaEgreso(Long.valueOf(params[0]), Long.valueOf(params[5]));
                        }
                        break;
                    default:
                        xml = ws.listadoDiario(Long.valueOf(params[0]), params[1]);
                }
                // The same XML is parsed once for income rows and once for expense rows, and the
                // two results are concatenated.
                IngresosXMLParser ingresos = new IngresosXMLParser(xml);
                List<Ingreso> listaIngresos = ingresos.llamarListado(context);
                EgresosXMLParser egresos = new EgresosXMLParser(xml);
                List<Egreso> listaEgresos = egresos.llamarListado(context);

                lista = new ArrayList<IngresoEgreso>();
                for (Ingreso i : listaIngresos) {
                    lista.add(i);
                }
                for (Egreso e : listaEgresos) {
                    lista.add(e);
                }
                // Built on the worker thread but attached only in onPostExecute; income amounts
                // are shown green and expense amounts red.
                adaptador = new CeldaIngresoEgresoArrayAdapter<IngresoEgreso>(
                        (Activity)context, lista, false);
                adaptador.setColorTVMontoIngreso(Color.GREEN);
                adaptador.setColorTVMontoEgreso(Color.RED);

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
                // onPostExecute already runs on the UI thread, so runOnUiThread executes the
                // Runnable at once.
                runOnUiThread(setListAdapter);
            } else {
                Toast.makeText(context, context.getString(R.string.mensaje_error_servidor_proceso), Toast.LENGTH_LONG).show();
                finish();
            }
            // Runs on both outcomes; after a failure lista keeps the previous load or null, and
            // the null check then shows the empty message.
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
                    TextView tv = (TextView) findViewById(R.id.listado_diario_sin_items);
                    tv.setVisibility(View.GONE);
                } else {
                    getListView().setVisibility(View.GONE);
                    TextView tv = (TextView) findViewById(R.id.listado_diario_sin_items);
                    tv.setVisibility(View.VISIBLE);
                }
            }
        };
    }
}
