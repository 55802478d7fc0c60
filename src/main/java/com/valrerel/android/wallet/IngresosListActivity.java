/*
 * Shows the user's incomes as a list fetched from a web service, and lets each row be edited or
 * deleted through a context menu. Each onResume starts WebServiceSeleccionar, which downloads and
 * parses the XML into lista and builds an adapter; onPostExecute installs that adapter and calls
 * recargarDatos to sort it and switch between the list and the empty-list text. The context menu
 * records the row index in seleccionado, which the delete confirmation and recargarDatos(true)
 * read later. Both tasks share the progreso dialog field.
 */
package com.valrerel.android.wallet;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.valrerel.android.wallet.db.Ajuste;
import com.valrerel.android.wallet.db.AjustesDataSource;
import com.valrerel.android.wallet.db.Ingreso;
import com.valrerel.android.wallet.ui.CeldaIngresoEgresoArrayAdapter;
import com.valrerel.android.wallet.utils.Validadores;
import com.valrerel.android.wallet.ws.IngresosWebServices;
import com.valrerel.android.wallet.ws.IngresosXMLParser;

import java.io.IOException;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.http.client.ClientProtocolException;

/**
 * Clase controlador de la vista Listado de Ingresos
 */
public class IngresosListActivity extends ListActivity implements View.OnClickListener {

	// Variables generales
	Context context;
	/**
	 * Replaced on each fetch, from the background thread, and read by recargarDatos both to remove
	 * the deleted row and to decide whether the empty-list text is shown.
	 */
	List<Ingreso> lista;
	Ajuste ajustes;
	AjustesDataSource ajustesDS;

	/**
	 * Dialog id passed to showDialog for the delete confirmation and matched in onCreateDialog.
	 */
	final int ELIMINAR_VALIDACION = 2;

	// Variables para procesar llamadas
	ProgressDialog progreso;
	/**
	 * Row index of the last context-menu selection. The dialog's Yes button and
	 * recargarDatos(true) both use it, so it must still point to the same row when the delete
	 * finishes.
	 */
	int seleccionado;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Carga el layout ingresos_list.xml
		setContentView(R.layout.ingresos_list);

		// Inicializa el Action Bar
		((TextView)findViewById(R.id.actionbar_title)).setText(R.string.dashboard_btn_ingresos);
		Button btnAtras = (Button)findViewById(R.id.actionbar_nav_btn);
		btnAtras.setBackgroundDrawable(getResources().getDrawable(R.drawable.home));
		btnAtras.setOnClickListener(this);
		Button btnNuevo = (Button)findViewById(R.id.actionbar_det_btn); 
		btnNuevo.setBackgroundDrawable(getResources().getDrawable(R.drawable.nuevo_derecha));
		btnNuevo.setOnClickListener(this);

		// Carga las Base de Datos y el contexto
		context = this;
		ajustesDS = new AjustesDataSource(context);
		ajustesDS.open();
		// Uses the first settings row, which must hold the user id for every web call here. If the
		// query returns an empty list, get(0) throws.
		ajustes = ajustesDS.seleccionarTodosAjustes().get(0);

		// Registra el menu contextual de la lista
		registerForContextMenu(getListView());

		// Linkea la imagen del banner al sitio web
		ImageView banner= (ImageView) findViewById(R.id.adViewImage);
		banner.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent browserIntent = new Intent(Intent.ACTION_VIEW,  
						Uri.parse("http://m.billetera.example"));
				startActivity(browserIntent); 
			}
		});

	}


	@Override
	public void onResume() {
		super.onResume();
		// Refetching on every resume means that returning from the detail screen after an insert
		// or edit shows the server's current data. The user id is sent as text and turned back
		// into a long with Long.valueOf in doInBackground.
		new WebServiceSeleccionar().execute(String.valueOf(ajustes.getIdUsuario()),"%","%");
	}


	@Override
	public void onDestroy() {
		super.onDestroy();
		ajustesDS.close();
	}

	/**
	 * Menu contextual
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		Ingreso ingreso = (Ingreso)getListAdapter().getItem(info.position);
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu_abm, menu);
		menu.setHeaderTitle(ingreso.toString());
	}

	/**
	 * Accion ante seleccion de un item del menu contextual
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		boolean resultado = true;
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		seleccionado = info.position;
		Ingreso ingreso = (Ingreso) getListAdapter().getItem(seleccionado);
		// Only rows with a positive id offer edit or delete. Any other row, and any other menu
		// item, goes to the superclass.
		if(ingreso.getId() > 0){
			switch (item.getItemId()) {
			case R.id.menu_abm_editar:				
				Intent intent = new Intent(context, IngresosDetalleActivity.class);
				// These extras match the keys IngresosDetalleActivity reads in onCreate. The
				// detail screen parses fecha with the pattern dd-MM-yyyy and finishes if parsing
				// fails.
				intent.putExtra("llamadoDesde", IngresosDetalleActivity.DESDE_LISTADO_EDITAR);
				intent.putExtra("idIngreso", ingreso.getId());
				intent.putExtra("idCuenta", ingreso.getCuenta().getId());
				intent.putExtra("monto", ingreso.getMonto());
				intent.putExtra("fecha", ingreso.getFecha());
				intent.putExtra("comentario", ingreso.getComentario());
				startActivity(intent); 
				break;				
			case R.id.menu_abm_eliminar:
				// The Activity keeps a managed dialog after first creating it, so onCreateDialog
				// may run only once. That is why the Yes listener reads seleccionado when it is
				// clicked, not when the dialog is built.
				showDialog(ELIMINAR_VALIDACION);
				break;
			default:
				resultado = super.onContextItemSelected(item);
			}
		} else
			resultado = super.onContextItemSelected(item);

		return resultado;
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case ELIMINAR_VALIDACION:
			AlertDialog.Builder builderEliminar = new AlertDialog.Builder(this);
			builderEliminar.setMessage(context.getString(R.string.mensaje_eliminar_esta_seguro))
			.setCancelable(false)
			.setPositiveButton(context.getString(R.string.mensaje_si), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					Ingreso ingreso = (Ingreso) getListAdapter().getItem(seleccionado);
					new WebServiceEliminar().execute(ingreso);	
				}
			})
			.setNegativeButton(context.getString(R.string.mensaje_no), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
				}
			});
			dialog = builderEliminar.create();
			break;
		}
		return dialog;
	}

	/**
	 * Accion ante el evento clic en un Boton
	 */
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.actionbar_nav_btn:  // Volver hacia Dashboard
			finish();
			break;
		case R.id.actionbar_det_btn:  // Ir hacia detalle nuevo ingreso
			// DESDE_LISTADO_NUEVO makes the detail screen only finish after saving, returning
			// here, where onResume then reloads the list.
			Intent ingreso = new Intent(context, IngresosDetalleActivity.class); 
			ingreso.putExtra("llamadoDesde", IngresosDetalleActivity.DESDE_LISTADO_NUEVO);
			startActivity(ingreso);
			break;
		}

	}


	/**
	 * Reordena y refresca el ListAdapter con la lista
	 * 
	 * @param eliminar Si es true, borra de la lista el item en la posicion seleccionada,
	 * si es false, solo reordena y refresca el ListAdapter.
	 */
	@SuppressWarnings("unchecked")
	protected void recargarDatos(boolean eliminar){
		// This cast depends on WebServiceSeleccionar having already set the adapter.
		ArrayAdapter<Ingreso> adaptador = (ArrayAdapter<Ingreso>) getListAdapter();
		if(eliminar)
			lista.remove(seleccionado);

		// Collections.reverseOrder() reverses Ingreso's natural ordering, so Ingreso must be
		// Comparable or sorting throws ClassCastException.
		Comparator<Ingreso> comparator = Collections.reverseOrder();
		adaptador.sort(comparator);
		adaptador.notifyDataSetChanged();
		// With no rows, the ListView is hidden and the ingresos_list_sin_items text is shown
		// instead.
		if (lista.size() > 0) {
			getListView().setVisibility(View.VISIBLE);
			TextView tv = ((TextView)findViewById(R.id.ingresos_list_sin_items));
			tv.setVisibility(View.GONE);
		} else {
			getListView().setVisibility(View.GONE);
			TextView tv = ((TextView)findViewById(R.id.ingresos_list_sin_items));
			tv.setVisibility(View.VISIBLE);
		}
	}


	/**
	 * Clase encargada de procesar el llamado a los servicios WEB
	 */
	private class WebServiceSeleccionar extends AsyncTask<String, Void, Boolean> {
		CeldaIngresoEgresoArrayAdapter<Ingreso> adaptador;

		/**
		 * onPostExecute already runs on the UI thread, so runOnUiThread runs this at once. As a
		 * result, the adapter is in place before recargarDatos calls getListAdapter.
		 */
		private Runnable setListAdapter = new Runnable() {
			public void run() {
				setListAdapter(adaptador);
			}
		};

		protected Boolean doInBackground(String... params) {
			Boolean exito;

			try{
				IngresosWebServices ws = new IngresosWebServices();
				String xml = ws.llamarListado(Long.valueOf(params[0]), params[1], params[2]);
				IngresosXMLParser parser = new IngresosXMLParser(xml);
				// The parser receives the context as well as the XML. Its result becomes the
				// shared lista used by recargarDatos.
				lista = parser.llamarListado(context);

				adaptador = new CeldaIngresoEgresoArrayAdapter<Ingreso>(IngresosListActivity.this,
						lista, true);
				exito = true;
			} catch (ClientProtocolException e) { 
				exito = false;
			} catch (IOException e) { 
				exito = false;
			}

			return exito;
		}

		protected void onPreExecute() { 
			// Overwrites the shared progreso field, which the matching onPostExecute dismisses.
			progreso = ProgressDialog.show(context, "", 
					context.getString(R.string.mensaje_espere), true);
		}

		protected void onPostExecute(Boolean resultado) { 
			progreso.dismiss();
			if(resultado){
				runOnUiThread(setListAdapter);
				recargarDatos(false);
			} else {
				Toast.makeText(context, context.getString(R.string.mensaje_error_servidor_proceso), Toast.LENGTH_LONG).show();
				// A failed fetch leaves no adapter in place, so the screen closes instead of
				// showing an empty list.
				finish();
			}
		}
	}

	/**
	 * Clase encargada de procesar el llamado a los servicios WEB
	 */
	private class WebServiceEliminar extends AsyncTask<Ingreso, Void, Boolean> {

		protected Boolean doInBackground(Ingreso... params) {
			Boolean exito;

			try{
				IngresosWebServices ws = new IngresosWebServices();
				// Success is judged only by whether the response text parses as a long. A
				// non-numeric reply counts as failure.
				String resultado = ws.eliminar(params[0], ajustes.getIdUsuario());

				if(Validadores.tryParseLong(resultado))
					exito = true;
				else
					exito = false;

			} catch (ClientProtocolException e) { 
				exito = false;
			} catch (IOException e) { 
				exito = false;
			}

			return exito;
		}

		protected void onPreExecute() { 
			progreso = ProgressDialog.show(context, "", context.getString(R.string.mensaje_espere), true);
		}

		protected void onPostExecute(Boolean resultado) { 
			progreso.dismiss();
			// On success the row at seleccionado is removed locally instead of refetching the
			// whole list from the server.
			if(resultado)
				recargarDatos(true);
			else 
				Toast.makeText(context, context.getString(R.string.mensaje_error_servidor_proceso), Toast.LENGTH_LONG).show();
		}
	}
}
