/*
 * Lists the accounts for one category, type and loan flag received through the Intent, and lets
 * the user create, rename or delete them. Each change goes through a dialog and then a background
 * task. The task calls the remote web service first. Only if the reply parses as a long does it
 * apply the same change to the local database and increment the accounts version in the settings
 * row. A successful task reloads the list from the local database, and a failed one shows a server
 * error toast. Both data sources open in onCreate and close in onDestroy, and the `seleccionado`
 * field carries the chosen row from the context menu to the dialogs.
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
import com.valrerel.android.wallet.db.Cuenta;
import com.valrerel.android.wallet.db.CuentasDataSource;
import com.valrerel.android.wallet.utils.Validadores;
import com.valrerel.android.wallet.ws.CuentasWebServices;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

import org.apache.http.client.ClientProtocolException;

public class CuentasListActivity extends ListActivity implements View.OnClickListener {
	/**
	 * Dialog ids passed to showDialog and matched in the switches of onCreateDialog and
	 * onPrepareDialog.
	 */
	final int CREAR = 0;
	final int EDITAR = 1;
	final int ELIMINAR = 2;
	/**
	 * Adapter position of the long-pressed row. It is read again when the edit dialog is prepared
	 * and when the edit or delete button is pressed, not only when the menu item is chosen.
	 */
	int seleccionado;
	/**
	 * Filters taken from the Intent; they select which accounts are listed and are copied into
	 * every account created or edited here.
	 */
	private long idCategoria;
	private String nombre;
	private String tipo;
	private String prestamo;
	Context context;
	CuentasDataSource cuentasDS;
	AjustesDataSource ajustesDS;
	ProgressDialog progreso;
	/**
	 * First settings row. It supplies the user id sent with each web request and the accounts
	 * version counter that each successful change increments.
	 */
	Ajuste ajustes;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.cuentas_list);
        
        // Context
        context = this;

        // DataSources
        cuentasDS = new CuentasDataSource(context);
        cuentasDS.open();
        
        ajustesDS = new AjustesDataSource(context);
        ajustesDS.open();
        // Takes element 0, so an empty settings table makes get(0) throw and the activity fails to
        // start.
        ajustes = ajustesDS.seleccionarTodosAjustes().get(0);
        
        // Obtengo los datos enviados desde la Grilla
        idCategoria = this.getIntent().getExtras().getLong("categoria_id");
        nombre = this.getIntent().getExtras().getString("nombre");
        tipo = this.getIntent().getExtras().getString("tipo");
        prestamo = this.getIntent().getExtras().getString("prestamo");
        
        // Actionbar
        TextView tituloActionBar = (TextView)findViewById(R.id.actionbar_title);
        tituloActionBar.setText(getString(R.string.dashboard_btn_cuentas) + " (" + nombre + ")");
        
        Button btnAtras = (Button)findViewById(R.id.actionbar_nav_btn);
		btnAtras.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.lista_izquierda));
		btnAtras.setOnClickListener(this);
		
		Button btnNuevo = (Button)findViewById(R.id.actionbar_det_btn);
		btnNuevo.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.nuevo_derecha));
		btnNuevo.setOnClickListener(this);
        
        // Grilla
		List<Cuenta> lista = cuentasDS.seleccionarCuentas(null, String.valueOf(idCategoria), tipo, prestamo);
		Collections.sort(lista);
		
		// With no results, a placeholder row with id -1 shows the empty-list message.
		// onContextItemSelected treats ids that are not positive as not editable, so this row can
		// never be edited or deleted.
		if (lista.size() == 0) {
			Cuenta cuenta = new Cuenta();
			cuenta.setId(-1);
			cuenta.setNombre(getString(R.string.mensaje_lista_sin_items));
			
			lista.add(cuenta);
		}
		
		ArrayAdapter<Cuenta> adaptador = new ArrayAdapter<Cuenta>(context, R.layout.celda_simple_un_texto, R.id.texto, lista);
		setListAdapter(adaptador);
		// Long-pressing a row opens the menu built in onCreateContextMenu.
		registerForContextMenu(getListView());
		
		// BANNER
		ImageView banner = (ImageView)findViewById(R.id.adViewImage);
		banner.setOnClickListener(new View.OnClickListener() {
			 @Override
			 public void onClick(View v) {
				final Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://m.wallet.example"));
				startActivity(browserIntent);
			 }
		});
	}
	
	@Override
    public void onDestroy() {
        super.onDestroy();
        ajustesDS.close();
        cuentasDS.close();
    }
	
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		// The header shows the row's name; the menu also appears on the placeholder row, but its
		// items do nothing there.
		Cuenta cuenta = (Cuenta)getListAdapter().getItem(info.position);
		
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu_abm, menu);
		menu.setHeaderTitle(cuenta.getNombre());
	}
	
	@Override
    public boolean onContextItemSelected(MenuItem item) {
		boolean ret = true;
		
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        seleccionado = info.position;
        
        Cuenta cuenta = (Cuenta)getListAdapter().getItem(seleccionado);
        
    	// Only real accounts (positive id) open the edit or delete dialogs; for the placeholder,
    	// every item falls through to the default handling.
    	if (cuenta.getId() > 0) {
    		switch (item.getItemId()) {
	        case R.id.menu_abm_editar:
	        	showDialog(EDITAR);
	            break;
	        case R.id.menu_abm_eliminar:
	        	showDialog(ELIMINAR);
	            break;
	        default:
	        	ret = super.onContextItemSelected(item);
	    	}
    	}
    	else {
    		ret = super.onContextItemSelected(item);
    	}
    	
    	return ret;
    }
	
	@Override
	public void onClick(View v) {
		final int id = v.getId();
		
		switch (id) {
			case R.id.actionbar_nav_btn:
				finish();
				
				break;
			case R.id.actionbar_det_btn:
				// onPrepareDialog clears the name field before the create dialog appears.
				showDialog(CREAR);
				
				break;
				
		}
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		// Stays null for any id other than the three constants.
		Dialog dialog = null;
		
		switch (id) {
		case CREAR:
		{
			// Diálogo de Detalle
			dialog = new Dialog(context);
			dialog.setContentView(R.layout.cuentas_detalle);
			dialog.setTitle(R.string.cuentas_nuevo);
			
			// Botones del Diálogo de Detalle
			final Dialog dialogoDetalle = dialog;
			// A non-empty name starts the insert task with the name and the user id as strings,
			// then closes the dialog. An empty name only shows a toast and leaves the dialog open.
			Button botonGuardar = (Button)dialog.findViewById(R.id.cuentas_detalle_btn);
			botonGuardar.setOnClickListener(new View.OnClickListener() {
				 @Override
				 public void onClick(View v) {
					 EditText campo = (EditText)dialogoDetalle.findViewById(R.id.cuentas_detalle_nombre);
					 if (!TextUtils.isEmpty(campo.getText().toString()))	{
						 new WebServiceInsertar().execute(campo.getText().toString(), String.valueOf(ajustes.getIdUsuario()));
						 
						 dismissDialog(CREAR);
					 }
					 else {
						 Toast.makeText(context, context.getString(R.string.validacion_vacio) + " " + context.getString(R.string.cuentas_nombre), Toast.LENGTH_LONG).show();
					 }
				 }
			});
			
			break;
		}
		case EDITAR:
		{
			// Diálogo de Detalle
			dialog = new Dialog(context);
			dialog.setContentView(R.layout.cuentas_detalle);
			dialog.setTitle(R.string.menu_abm_editar);
			
			// Botones del Diálogo de Detalle
			final Dialog dialogoDetalle = dialog;
			Button botonGuardar = (Button)dialog.findViewById(R.id.cuentas_detalle_btn);
			botonGuardar.setOnClickListener(new View.OnClickListener() {
				 @Override
				 public void onClick(View v) {
					 // Reads the row at click time through seleccionado, so the id sent is that of
					 // the row last long-pressed.
					 Cuenta cuenta = (Cuenta)getListAdapter().getItem(seleccionado);
					 
					 EditText campo = (EditText)dialogoDetalle.findViewById(R.id.cuentas_detalle_nombre);
					 if (!TextUtils.isEmpty(campo.getText().toString()))	{
						 // Argument order (id, name, user id) must match the valores indices read
						 // in WebServiceEditar.doInBackground.
						 new WebServiceEditar().execute(String.valueOf(cuenta.getId()), campo.getText().toString(), String.valueOf(ajustes.getIdUsuario()));
						 
						 dismissDialog(EDITAR);
					 }
					 else {
						 Toast.makeText(context, context.getString(R.string.validacion_vacio) + " " + context.getString(R.string.cuentas_nombre), Toast.LENGTH_LONG).show();
					 }
				 }
			});
			
			break;
		}
		case ELIMINAR:
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			// Confirmation that cannot be dismissed with back; Yes starts the delete for the row
			// at seleccionado, No just cancels.
			builder.setMessage(context.getString(R.string.mensaje_eliminar_esta_seguro))
					.setCancelable(false)
					.setPositiveButton(context.getString(R.string.mensaje_si), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							Cuenta cuenta = (Cuenta)getListAdapter().getItem(seleccionado);
							new WebServiceEliminar().execute(String.valueOf(cuenta.getId()), String.valueOf(ajustes.getIdUsuario()));
						}
					})
					.setNegativeButton(context.getString(R.string.mensaje_no), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					});
			dialog = builder.create();
			
			break;
		}
		}
		
		return dialog;
	}
	
	@Override
	protected void onPrepareDialog (int id, Dialog dialog) {
		// Dialogs are built once by onCreateDialog and reused, so the name field is reset here
		// before each showing: blank for a new account, the current name when editing.
		switch (id) {
		case CREAR:
		{
			TextView texto = (TextView)dialog.findViewById(R.id.cuentas_detalle_nombre);
			texto.setText("");
			
			break;
		}
		case EDITAR:
		{   
			Cuenta cuenta = (Cuenta)getListAdapter().getItem(seleccionado);
			
			TextView texto = (TextView)dialog.findViewById(R.id.cuentas_detalle_nombre);
			texto.setText(cuenta.getNombre());
			
			break;
		}
		}
	}
	
	protected void recargarDatos() {
		// Unchecked cast; it relies on the ArrayAdapter set in onCreate. The adapter is emptied
		// and refilled in place rather than replaced.
		ArrayAdapter<Cuenta> adaptador = (ArrayAdapter<Cuenta>)getListAdapter();
		adaptador.clear();
		
		List<Cuenta> lista = cuentasDS.seleccionarCuentas(null, String.valueOf(idCategoria), tipo, prestamo);
		Collections.sort(lista);
		
		// Same placeholder rule as onCreate, so an emptied list shows the message row again.
		if (lista.size() == 0) {
			Cuenta cuenta = new Cuenta();
			cuenta.setId(-1);
			cuenta.setNombre(getString(R.string.mensaje_lista_sin_items));
			
			lista.add(cuenta);
		}
		
		for (Cuenta i : lista) {
			adaptador.add(i);
		}
		
		// Tells the list view to redraw with the refilled contents.
		adaptador.notifyDataSetChanged();
	}
	
	
	/* Clases para las peticiones de Web Services */
	
	private class WebServiceInsertar extends AsyncTask<String, Void, Boolean> {

		@Override
		protected Boolean doInBackground(String... valores) {
			// Only ClientProtocolException and IOException are turned into false here; other
			// exceptions thrown in this block are not caught.
			Boolean resultado = false;
			
			try {
				CuentasWebServices ws = new CuentasWebServices();
				
				Cuenta cuenta = new Cuenta();
				cuenta.setIdCategoria(idCategoria);
				cuenta.setNombre(valores[0]);
				cuenta.setTipo(tipo);
				cuenta.setPrestamo(prestamo);
				
				// The server answers with the new id as text. For example, "57" becomes id 57 on
				// the local copy. A non-numeric reply leaves the local database untouched.
				String resp = ws.insertar(cuenta, Long.parseLong(valores[1]));
				if (Validadores.tryParseLong(resp) == true) {
					cuenta.setId(Long.parseLong(resp));
					cuentasDS.insertarCuenta(cuenta);
					// The local version counter goes up by one and the settings row is saved, e.g.
					// 4 becomes 5.
					ajustes.setVersionCuentas(ajustes.getVersionCuentas() + 1);
					ajustesDS.actualizarAjustes(ajustes);
					resultado = true;
				}
				else {
					resultado = false;
				}
					
			} catch (ClientProtocolException e) {
				resultado = false;
			} catch (IOException e) {
				resultado = false;
			}
			
			return resultado;
		}
		
		@Override
		protected void onPreExecute() {
			// Indeterminate progress dialog kept in the shared progreso field so onPostExecute can
			// dismiss it.
			progreso = ProgressDialog.show(context, "" , context.getString(R.string.mensaje_espere), true);
		}
		
		@Override
		protected void onPostExecute(Boolean resultado) {
			progreso.dismiss();	
			
			// On success the list is rebuilt from the local database, which now holds the new row.
			if (resultado) {
				recargarDatos();
			}
			else {
				Toast.makeText(context, context.getString(R.string.mensaje_error_servidor_proceso), Toast.LENGTH_LONG).show();
			}
				
		}
		
	}
	
	private class WebServiceEditar extends AsyncTask<String, Void, Boolean> {

		@Override
		protected Boolean doInBackground(String... valores) {
			Boolean resultado = false;
			
			try {
				CuentasWebServices ws = new CuentasWebServices();
				
				Cuenta cuenta = new Cuenta();
				cuenta.setId(Long.valueOf(valores[0]));
				cuenta.setIdCategoria(idCategoria);
				cuenta.setNombre(valores[1]);
				cuenta.setTipo(tipo);
				cuenta.setPrestamo(prestamo);
				
				// The reply only has to be numeric; its value is not used, and the local update
				// uses the id taken from the list row.
				String resp = ws.editar(cuenta, Long.parseLong(valores[2]));
				
				if (Validadores.tryParseLong(resp) == true) {
					// The local row is replaced with the edited account, which carries the same
					// category, type and loan values as the current filter.
					cuentasDS.actualizarCuenta(cuenta);
					ajustes.setVersionCuentas(ajustes.getVersionCuentas() + 1);
					ajustesDS.actualizarAjustes(ajustes);
					resultado = true;
				}
				else {
					resultado = false;
				}
					
			} catch (ClientProtocolException e) {
				resultado = false;
			} catch (IOException e) {
				resultado = false;
			}
			
			return resultado;
		}
		
		@Override
		protected void onPreExecute() {
			progreso = ProgressDialog.show(context, "" , context.getString(R.string.mensaje_espere), true);
		}
		
		@Override
		protected void onPostExecute(Boolean resultado) {
			// Dismisses the dialog shown in onPreExecute before reporting the outcome.
			progreso.dismiss();	
			
			if (resultado) {
				recargarDatos();
			}
			else {
				Toast.makeText(context, context.getString(R.string.mensaje_error_servidor_proceso), Toast.LENGTH_LONG).show();
			}
				
		}
		
	}
	
	private class WebServiceEliminar extends AsyncTask<String, Void, Boolean> {

		@Override
		protected Boolean doInBackground(String... valores) {
			Boolean resultado = false;
			
			try {
				CuentasWebServices ws = new CuentasWebServices();
				
				// Only the id is filled in, because the service call and the local delete both
				// identify the account by id.
				Cuenta cuenta = new Cuenta();
				cuenta.setId(Long.valueOf(valores[0]));
				
				String resp = ws.eliminar(cuenta, Long.valueOf(valores[1]));
				// As with insert and edit, a numeric reply counts as success, and only then is the
				// local row removed and the version bumped.
				if (Validadores.tryParseLong(resp) == true) {
					cuentasDS.borrarCuenta(cuenta);
					ajustes.setVersionCuentas(ajustes.getVersionCuentas() + 1);
					ajustesDS.actualizarAjustes(ajustes);
					resultado = true;
				}
				else {
					resultado = false;
				}
					
			} catch (ClientProtocolException e) {
				resultado = false;
			} catch (IOException e) {
				resultado = false;
			}
			
			return resultado;
		}
		
		@Override
		protected void onPreExecute() {
			progreso = ProgressDialog.show(context, "" , context.getString(R.string.mensaje_espere), true);
		}
		
		@Override
		protected void onPostExecute(Boolean resultado) {
			// Dismisses the progress dialog, then reloads on success or shows the server error
			// toast on failure.
			progreso.dismiss();	
			
			if (resultado) {
				recargarDatos();
			}
			else {
				Toast.makeText(context, context.getString(R.string.mensaje_error_servidor_proceso), Toast.LENGTH_LONG).show();
			}
				
		}
		
	}

}
