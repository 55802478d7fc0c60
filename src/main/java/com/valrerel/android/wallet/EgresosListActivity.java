/*
 * Lists the user's expenses fetched from a web service and lets them be added, edited or deleted.
 * Each onResume starts WebServiceSeleccionar, which downloads XML, parses it into lista and builds
 * the adapter in the background; its onPostExecute installs the adapter and recargarDatos sorts it
 * and switches between the list and the empty message. Long-pressing a row opens a context menu:
 * edit starts EgresosDetalleActivity with the row's fields as extras, and delete asks for
 * confirmation and then runs WebServiceEliminar. The seleccionado field connects the menu choice,
 * the confirmation dialog and the local removal after a successful delete.
 */
package com.valrerel.android.wallet;

import android.app.Activity;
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
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.valrerel.android.wallet.db.Ajuste;
import com.valrerel.android.wallet.db.AjustesDataSource;
import com.valrerel.android.wallet.db.Egreso;
import com.valrerel.android.wallet.ui.CeldaIngresoEgresoArrayAdapter;
import com.valrerel.android.wallet.utils.Validadores;
import com.valrerel.android.wallet.ws.EgresosWebServices;
import com.valrerel.android.wallet.ws.EgresosXMLParser;

import java.io.IOException;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.http.client.ClientProtocolException;

public class EgresosListActivity extends ListActivity implements OnClickListener{
	
	AjustesDataSource ajustesDS;
	Ajuste ajustes;
	Context context;
	ProgressDialog progreso;
	/**
	 * Position chosen in the context menu, read again by the confirm dialog and by
	 * recargarDatos(true), so it must not change in between.
	 */
	int seleccionado;
	/**
	 * Rows from the latest load, replaced on every reload.
	 */
	List<Egreso> lista;
	/**
	 * Dialog id for showDialog/onCreateDialog.
	 */
	final int ELIMINAR_VALIDACION = 2;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.egresos_list);
		
		TextView barTitle = (TextView) findViewById(R.id.actionbar_title);
		barTitle.setText(R.string.dashboard_btn_egresos);
		
    	Button btnAtras = (Button) findViewById(R.id.actionbar_nav_btn);
    	btnAtras.setBackgroundDrawable(getResources().getDrawable(R.drawable.home));
    	btnAtras.setOnClickListener(this);
    	
    	Button btnNuevo = (Button) findViewById(R.id.actionbar_det_btn);
    	btnNuevo.setBackgroundDrawable(getResources().getDrawable(R.drawable.nuevo_derecha));
    	btnNuevo.setOnClickListener(this);
		
		context = this;
		ajustesDS = new AjustesDataSource(context);
    	ajustesDS.open();
		// Requires at least one settings row, otherwise get(0) throws.
		ajustes = ajustesDS.seleccionarTodosAjustes().get(0);
		

		registerForContextMenu(getListView());
		
		ImageView ivAdBanner = (ImageView) findViewById(R.id.adViewImage);
        ivAdBanner.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://m.vendor.example"));
				startActivity(browserIntent);
			}
		});
	}
	
	@Override
    public void onResume(){
		super.onResume();
		// Reloads on every resume, so returning from the detail screen shows its changes; "%" is
		// passed as both filter arguments.
		new WebServiceSeleccionar().execute(String.valueOf(ajustes.getIdUsuario()), "%", "%");
	}
	
	@Override
	public void onDestroy(){
		super.onDestroy();
		ajustesDS.close();
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
	    super.onCreateContextMenu(menu, view, menuInfo);
	    AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
	    Egreso egreso = (Egreso)getListAdapter().getItem(info.position);
	    
	    MenuInflater inflater = getMenuInflater();
	    inflater.inflate(R.menu.menu_abm, menu);
	    
	    menu.setHeaderTitle(egreso.toString());
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
	    boolean consumir = true;
	    
	    AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
	    seleccionado = info.position;
	    Egreso egreso = (Egreso)getListAdapter().getItem(seleccionado);
	    
	    // Only rows with a positive id get edit or delete; any other row falls through to the
	    // default handling.
	    if(egreso.getId() > 0){
		    
		    switch (item.getItemId()) {
		        case R.id.menu_abm_editar:
		            
		        	Intent intent = new Intent(context, EgresosDetalleActivity.class);
		        	// These extras match what EgresosDetalleActivity reads in edit mode; fecha
		        	// must be dd-MM-yyyy or the detail screen closes itself.
		        	intent.putExtra("llamadoDesde", EgresosDetalleActivity.DESDE_LISTADO_EDITAR);
		        	intent.putExtra("idEgreso", egreso.getId());
		        	intent.putExtra("idCuenta", egreso.getCuenta().getId());
		        	intent.putExtra("idProveedor", egreso.getProveedor().getId());
		        	intent.putExtra("monto", egreso.getMonto());
		        	intent.putExtra("fecha", egreso.getFecha());
		        	intent.putExtra("comentario", egreso.getComentario());
		        	startActivity(intent);
		        	
		        break;
		        // The dialog reads the row from seleccionado only when Yes is pressed.
		        case R.id.menu_abm_eliminar:showDialog(ELIMINAR_VALIDACION);break;
		        default: consumir = super.onContextItemSelected(item);
		    }
	    }
	    else
	    	consumir = super.onContextItemSelected(item);
	    
	    return consumir;
	}
	
	@Override
	protected Dialog onCreateDialog(int id){
		Dialog dialog;
	    AlertDialog.Builder builder;
	    switch(id) {
	    	case ELIMINAR_VALIDACION:
	    		builder = new AlertDialog.Builder(this);
	    		builder.setMessage(context.getString(R.string.mensaje_eliminar_esta_seguro))
	    		.setCancelable(false)
	    		.setPositiveButton(context.getString(R.string.mensaje_si), new DialogInterface.OnClickListener() {
	    			public void onClick(DialogInterface dialog, int id) {
	    				// Reads the adapter at the position stored when the menu item was chosen.
	    				Egreso egreso = (Egreso)getListAdapter().getItem(seleccionado);
	    				new WebServiceEliminar().execute(egreso);
	    			}
	    		})
	    		.setNegativeButton(context.getString(R.string.mensaje_no), new DialogInterface.OnClickListener() {
	    			public void onClick(DialogInterface dialog, int id) {
	    				dialog.cancel();
	    			}
	    		});
	    		dialog = builder.create();
	    	break;
	    	default:
	            dialog = null;
	    }
	    return dialog;
	}
	
	public void onClick(View view){
		switch(view.getId()){
			case R.id.actionbar_nav_btn: finish(); break;
			case R.id.actionbar_det_btn:
				Intent intent = new Intent(context, EgresosDetalleActivity.class);
				intent.putExtra("llamadoDesde", EgresosDetalleActivity.DESDE_LISTADO_NUEVO);
				startActivity(intent);
			break;
		}
	}
	
	/**
	 * When eliminar is true, removes the selected entry from lista and then re-sorts the adapter
	 * and shows either the list or the empty message.
	 */
	protected void recargarDatos(boolean eliminar){
		
		ArrayAdapter<Egreso> adaptador = (ArrayAdapter<Egreso>)getListAdapter();
		if(eliminar)
			lista.remove(seleccionado);
		
		// Reverse of Egreso's natural order, so the adapter ends up descending.
		Comparator<Egreso> comparator = Collections.reverseOrder();
		adaptador.sort(comparator);
		adaptador.notifyDataSetChanged();
		
		// An empty lista hides the list view and shows the "no items" text instead.
		if(lista.size() > 0){
			getListView().setVisibility(View.VISIBLE);
			TextView tv = (TextView)findViewById(R.id.egresos_list_sin_items);
			tv.setVisibility(View.GONE);
		}
    	else{
    		getListView().setVisibility(View.GONE);
			TextView tv = (TextView)findViewById(R.id.egresos_list_sin_items);
			tv.setVisibility(View.VISIBLE);
    	}
	}
	
	/**
	 * Deletes one expense on the server; success means the response parses as a long.
	 */
	private class WebServiceEliminar extends AsyncTask<Egreso,Void,Boolean>{
    	
    	@Override
		protected Boolean doInBackground(Egreso... params) {
			Boolean b;
			try {
				EgresosWebServices ws = new EgresosWebServices();
				String resultado = ws.eliminar(params[0], ajustes.getIdUsuario());
				b = Validadores.tryParseLong(resultado);
			}
			catch (ClientProtocolException e) {b = false;}
			catch (IOException e) {b = false;}
			
			return b;
		}
		
		@Override  
		protected void onPreExecute(){  
			progreso = ProgressDialog.show(context, "", context.getString(R.string.mensaje_espere), true);  
		}
		
		@Override  
		protected void onPostExecute(Boolean resultado) {
			progreso.dismiss();
			// Only a confirmed delete removes the row locally, using seleccionado.
			if(resultado)
				recargarDatos(true);
			else
				Toast.makeText(context, context.getString(R.string.mensaje_error_servidor_proceso), Toast.LENGTH_LONG).show();
		}
    }
	
	/**
	 * Loads the list; parsing and adapter construction happen in doInBackground, and lista is
	 * assigned there.
	 */
	private class WebServiceSeleccionar extends AsyncTask<String,Void,Boolean>{
		
		
		CeldaIngresoEgresoArrayAdapter<Egreso> adaptador;
    	
		@Override
		protected Boolean doInBackground(String... params) {
			Boolean b;
			try {
				EgresosWebServices ws = new EgresosWebServices();
				String xml = ws.llamarListado(Long.valueOf(params[0]), params[1], params[2]);
				EgresosXMLParser parser = new EgresosXMLParser(xml);
				lista = parser.llamarListado(context);
				adaptador = new CeldaIngresoEgresoArrayAdapter<Egreso>((Activity)context, lista, false);
					b = true;
			}
			catch (ClientProtocolException e) {b = false;}
			catch (IOException e) {b = false;}
			return b;
		}
		/**
		 * runOnUiThread runs this at once because onPostExecute is already on the UI thread, so
		 * the adapter is set before recargarDatos reads getListAdapter().
		 */
		private Runnable setListAdapter = new Runnable() {
			public void run(){
				setListAdapter(adaptador);
			}
		};
		
		@Override  
		protected void onPreExecute(){  
			progreso = ProgressDialog.show(context, "", context.getString(R.string.mensaje_espere), true);  
		}
		
		@Override  
		protected void onPostExecute(Boolean resultado){  
			progreso.dismiss();
			if(resultado){
				runOnUiThread(setListAdapter);
				recargarDatos(false);
			}
			else{
				Toast.makeText(context, context.getString(R.string.mensaje_error_servidor_proceso), Toast.LENGTH_LONG).show();
				// A failed load closes the screen instead of showing an empty list.
				finish();
			}
		}  
		
    }
	
}
