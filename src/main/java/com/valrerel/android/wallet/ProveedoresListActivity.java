/*
 * Shows the user's providers from the local database, sorted, with a single placeholder row when
 * there are none. Create, edit and delete each open a dialog, and the dialog starts an AsyncTask
 * that calls the providers web service. When the reply parses as a number, the task updates the
 * local table and increments the providers version in the settings row. Its onPostExecute then
 * reloads the list. The context menu stores the chosen row in seleccionado before showDialog, and
 * the edit and delete dialogs read it back later.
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
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.valrerel.android.wallet.db.Ajuste;
import com.valrerel.android.wallet.db.AjustesDataSource;
import com.valrerel.android.wallet.db.Proveedor;
import com.valrerel.android.wallet.db.ProveedoresDataSource;
import com.valrerel.android.wallet.utils.Validadores;
import com.valrerel.android.wallet.ws.ProveedoresWebServices;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

import org.apache.http.client.ClientProtocolException;

public class ProveedoresListActivity extends ListActivity implements View.OnClickListener{

	ProveedoresDataSource proveedoresDS;
	AjustesDataSource ajustesDS;

	/**
	 * First settings row. It supplies the user id sent with every web call and the providers
	 * version counter that each successful change increments.
	 */
	Ajuste ajustes;
	
	/**
	 * Assigned in each task's onPreExecute and dismissed in the same task's onPostExecute.
	 */
	ProgressDialog progreso;

	Context context;

	/**
	 * Dialog ids passed to showDialog. onCreateDialog builds each dialog once per id, and
	 * onPrepareDialog refreshes it before every showing.
	 */
	final int CREAR_PROVEEDOR = 0;
	final int EDITAR_PROVEEDOR = 1;
	final int ELIMINAR_VALIDACION = 2;

	/**
	 * Adapter position of the row last picked in the context menu. The edit and delete dialogs
	 * read it when their buttons are pressed, not when they open.
	 */
	int seleccionado;

	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);

		setContentView(R.layout.proveedores_list);

		TextView title = (TextView)findViewById(R.id.actionbar_title);
		title.setText( R.string.dashboard_btn_proveedores);
		
		Button btnAtras = (Button)findViewById(R.id.actionbar_nav_btn);
		btnAtras.setBackgroundDrawable(getResources().getDrawable(R.drawable.home));
		btnAtras.setOnClickListener(this);

		Button btnNuevo = (Button)findViewById(R.id.actionbar_det_btn);
		btnNuevo.setBackgroundDrawable(getResources().getDrawable(R.drawable.nuevo_derecha));
		btnNuevo.setOnClickListener(this);
		
		context = this;

		proveedoresDS = new ProveedoresDataSource(context);
		proveedoresDS.open();

		ajustesDS = new AjustesDataSource(context);
		ajustesDS.open();

		// Requires at least one settings row; get(0) throws on an empty list.
		ajustes = ajustesDS.seleccionarTodosAjustes().get(0);
		
		List<Proveedor> lista = proveedoresDS.seleccionarProveedores();
		// The order comes from Proveedor's own compareTo.
		Collections.sort(lista);

		// Placeholder row (id -1) shown when there are no providers
		if ( lista.size() == 0 ){
			Proveedor p = new Proveedor();
			p.setId(-1);
			p.setNombre(getString(R.string.mensaje_lista_sin_items));
			lista.add(p);
		}
		// ArrayAdapter draws each Proveedor with its toString into the R.id.texto view of the cell
		// layout.
		ArrayAdapter<Proveedor> adaptador = new ArrayAdapter<Proveedor>(context, R.layout.celda_simple_un_texto, R.id.texto, lista);
		setListAdapter(adaptador);

		// A long press on a row opens the menu built in onCreateContextMenu.
		registerForContextMenu(getListView());
		
		ImageView banner = (ImageView)findViewById(R.id.adViewImage);
		banner.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://m.app.example"));
				startActivity(browserIntent); 
			}
		});
		
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Closes both data sources opened in onCreate.
		ajustesDS.close();
		proveedoresDS.close();
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		// The header shows the row's name, which for the placeholder is the empty-list message.
		Proveedor p = (Proveedor) getListAdapter().getItem(info.position);

		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu_abm, menu);
		menu.setHeaderTitle(p.getNombre());
	}

	@Override
	public boolean onContextItemSelected(MenuItem item){
		boolean result = true;

		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		// Stored before showDialog because the dialog listeners and onPrepareDialog run later and
		// look the row up again by this position.
		seleccionado = info.position;
		Proveedor p = (Proveedor) getListAdapter().getItem(seleccionado);

		// The empty-list placeholder cannot be edited or deleted
		if ( p.getId() > 0 ){
			switch ( item.getItemId() ){
				case R.id.menu_abm_editar: showDialog(EDITAR_PROVEEDOR);break;
				case R.id.menu_abm_eliminar: showDialog(ELIMINAR_VALIDACION);break;
				default: result = super.onContextItemSelected(item);
			}
		}
		else {
			result = super.onContextItemSelected(item);
		}

		return result;
	}

	@Override
	public void onClick(View v) {
		switch ( v.getId() ){
			case R.id.actionbar_nav_btn:
				finish();
				break;
			case R.id.actionbar_det_btn:
				showDialog( CREAR_PROVEEDOR );
				break;
		}		
	}

	@Override
	protected Dialog onCreateDialog(int id){
		Dialog dialog = null;

		switch ( id ){
			case CREAR_PROVEEDOR:
				// Final so the button listener below can find the name field inside this same
				// dialog.
				final Dialog dialogDetalle = new Dialog(context);
				dialogDetalle.setContentView(R.layout.proveedores_detalle);
				dialogDetalle.setTitle(R.string.proveedores_nuevo);

				Button b = (Button)dialogDetalle.findViewById(R.id.proveedores_detalle_btn);
				b.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						EditText e = (EditText)dialogDetalle.findViewById(R.id.proveedores_detalle_nombre);
						if ( !TextUtils.isEmpty(e.getText().toString()) ){
							// Parameters are the name and then the user id. The dialog closes at
							// once, and the outcome appears later as a reloaded list or an error
							// toast.
							new WebServiceInsertar().execute( new String [] { e.getText().toString(), String.valueOf(ajustes.getIdUsuario())});					
							dismissDialog(CREAR_PROVEEDOR);
						}
						else {
							Toast.makeText(context, context.getString(R.string.validacion_vacio) + " " + context.getString(R.string.proveedores_nombre), Toast.LENGTH_LONG).show();
						}
					}
				});

				dialog = dialogDetalle;
				break;
			case EDITAR_PROVEEDOR:
				final Dialog dialogDetalleEditar = new Dialog(context);
				dialogDetalleEditar.setContentView(R.layout.proveedores_detalle);
				dialogDetalleEditar.setTitle(R.string.menu_abm_editar);

				Button bEditar = (Button)dialogDetalleEditar.findViewById(R.id.proveedores_detalle_btn);
				bEditar.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Looks the row up again at click time through the stored position.
						Proveedor p = (Proveedor) getListAdapter().getItem(seleccionado);

						EditText e = (EditText)dialogDetalleEditar.findViewById(R.id.proveedores_detalle_nombre);
						if ( !TextUtils.isEmpty(e.getText().toString()) ){

							// Parameters are the provider id, the new name and the user id, in
							// that order.
							new WebServiceEditar().execute( new String [] { String.valueOf(p.getId()), e.getText().toString(),String.valueOf(ajustes.getIdUsuario())});								
							dismissDialog(EDITAR_PROVEEDOR);
						}
						else {
							Toast.makeText(context, context.getString(R.string.validacion_vacio) + " " + context.getString(R.string.proveedores_nombre), Toast.LENGTH_LONG).show();
						}
					}
				});

				dialog = dialogDetalleEditar;
				break;
			case ELIMINAR_VALIDACION:
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage(context.getString(R.string.mensaje_eliminar_esta_seguro))
				.setCancelable(false)
				.setPositiveButton(context.getString(R.string.mensaje_si), new DialogInterface.OnClickListener() {
					// Starts the delete for the row at seleccionado. AlertDialog closes itself
					// when a button is pressed.
					public void onClick(DialogInterface dialog, int id) {

						Proveedor p = (Proveedor) getListAdapter().getItem(seleccionado);
						new WebServiceEliminar().execute( new String [] { String.valueOf(p.getId()),String.valueOf(ajustes.getIdUsuario())});								

					}
				})
				.setNegativeButton(context.getString(R.string.mensaje_no), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
				
				// The same AlertDialog is reused on later deletes, so its text stays fixed.
				dialog = builder.create();
				break;

		}

		return dialog;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		switch ( id ){
			case CREAR_PROVEEDOR:
				TextView t = (TextView)dialog.findViewById(R.id.proveedores_detalle_nombre);
				t.setText("");
				break;
			case EDITAR_PROVEEDOR:
				Proveedor p = (Proveedor) getListAdapter().getItem(seleccionado);

				t = (TextView)dialog.findViewById(R.id.proveedores_detalle_nombre);
				t.setText(p.getNombre());
				break;
		}
	}

	/**
	 * Refills the existing adapter in place with the freshly read, sorted list, adding the
	 * placeholder again when it is empty. It touches views, so it is called from the tasks'
	 * onPostExecute on the UI thread.
	 */
	protected void recargarDatos(){
		ArrayAdapter<Proveedor> adaptador = (ArrayAdapter<Proveedor>) getListAdapter();
		adaptador.clear();
		List<Proveedor> lista = proveedoresDS.seleccionarProveedores();
		Collections.sort(lista);

		if ( lista.size() == 0 ){
			Proveedor p = new Proveedor();
			p.setId(-1);
			p.setNombre(getString(R.string.mensaje_lista_sin_items));
			lista.add(p);
		}

		for ( Proveedor proveedor : lista ) {
			adaptador.add(proveedor);
		}
		adaptador.notifyDataSetChanged();
	}

	/**
	 * Creates a provider in the background. params[0] is the name and params[1] the user id.
	 */
	private class WebServiceInsertar extends AsyncTask< String, Void, Boolean > {

		@Override
		protected Boolean doInBackground(String... params) {

			Boolean resul = false;
			try{
				ProveedoresWebServices		ws	= new ProveedoresWebServices();
				Proveedor		 			p	= new Proveedor();
				p.setNombre(params[0]);
				String resultado = ws.insertar(p, Long.parseLong(params[1]));

				// A numeric reply counts as success and is taken as the id for the new row. For
				// example, "57" stores the provider locally with id 57. A non-numeric reply leaves
				// resul false.
				if ( Validadores.tryParseLong(resultado) ){
					p.setId(Long.parseLong(resultado));
					proveedoresDS.insertarProveedor(p);

					// The local version is raised by one per change, for example 3 to 4, and then
					// written back.
					ajustes.setVersionProveedores(ajustes.getVersionProveedores() + 1);
					ajustesDS.actualizarAjustes(ajustes);

					resul = true;
				}

			}
			catch ( ClientProtocolException e1 ){
			}
			catch ( IOException e1 ){
			}

			return resul;
		}


		@Override
		protected void onPreExecute() {
			// Indeterminate wait dialog with an empty title, shown before the network call starts.
			progreso = ProgressDialog.show(context, "", context.getString(R.string.mensaje_espere), true);
		}

		@Override
		protected void onPostExecute(Boolean resul) {
			progreso.dismiss();

			if ( resul ){
				// The list is reloaded only on success. On failure the list keeps its previous
				// rows.
				recargarDatos();
			}
			else {
				Toast.makeText(context, context.getString(R.string.mensaje_error_servidor_proceso), Toast.LENGTH_LONG).show();
			}
		}

	}

	/**
	 * Deletes a provider in the background. params[0] is its id and params[1] the user id.
	 */
	private class WebServiceEliminar extends AsyncTask< String, Void, Boolean > {

		@Override
		protected Boolean doInBackground(String... params) {
			Boolean resul = false;
			try{
				ProveedoresWebServices		ws	= new ProveedoresWebServices();
				Proveedor		 			p	= new Proveedor();

				// Only the id is needed to identify the provider, both for the service and for the
				// local delete.
				p.setId(Long.parseLong(params[0]));
				String resultado = ws.eliminar(p, Long.parseLong(params[1]));

				// The reply only has to parse as a number; its value is not used here.
				if ( Validadores.tryParseLong(resultado) ){
					proveedoresDS.borrarProveedor(p);
					
					// Raised only after the local row has been removed.
					ajustes.setVersionProveedores(ajustes.getVersionProveedores() + 1);
					ajustesDS.actualizarAjustes(ajustes);

					resul = true;
				}

			}
			catch ( ClientProtocolException e1 ){
			}
			catch ( IOException e1 ){
			}

			return resul;
		}


		@Override
		protected void onPreExecute() {
			progreso = ProgressDialog.show(context, "", context.getString(R.string.mensaje_espere), true);
		}

		@Override
		protected void onPostExecute(Boolean resul) {
			progreso.dismiss();

			if ( resul ){
				// The deleted row disappears from the adapter only through this reload.
				recargarDatos();
			}
			else {
				Toast.makeText(context, context.getString(R.string.mensaje_error_servidor_proceso), Toast.LENGTH_LONG).show();
			}
		}

	}

	/**
	 * Renames a provider in the background. params are the id, the new name and the user id.
	 */
	private class WebServiceEditar extends AsyncTask< String, Void, Boolean > {

		@Override
		protected Boolean doInBackground(String... params) {
			Boolean resul = false;
			try{
				ProveedoresWebServices		ws	= new ProveedoresWebServices();
				Proveedor		 			p	= new Proveedor();

				p.setId(Long.parseLong(params[0]));
				p.setNombre(params[1]);
				// The id and the new name travel together in the Proveedor built above.
				String resultado = ws.editar(p, Long.parseLong(params[2]));

				if ( Validadores.tryParseLong(resultado) ){
					// The local row is updated with the same id and name that were sent to the
					// service.
					proveedoresDS.actualizarProveedor(p);

					// Each successful rename also raises the providers version by one.
					ajustes.setVersionProveedores(ajustes.getVersionProveedores() + 1);
					ajustesDS.actualizarAjustes(ajustes);
					
					resul = true;
				}

			}
			catch ( ClientProtocolException e1 ){
			}
			catch ( IOException e1 ){
			}

			return resul;
		}


		@Override
		protected void onPreExecute() {
			progreso = ProgressDialog.show(context, "", context.getString(R.string.mensaje_espere), true);
		}

		@Override
		protected void onPostExecute(Boolean resul) {
			progreso.dismiss();

			if ( resul ){
				// The reload re-sorts, so a renamed provider may move to a different position.
				recargarDatos();
			}
			else {
				Toast.makeText(context, context.getString(R.string.mensaje_error_servidor_proceso), Toast.LENGTH_LONG).show();
			}
		}

	}

}
