/*
 * Main dashboard shown after login, whose buttons and options menu lead to the other screens and
 * to logout. On creation, unless the launching Intent flags a connection error, it starts
 * WebServiceImportarDatos. That task asks the server for the current account and provider
 * versions, then downloads and stores each list whose version is newer than the one kept in the
 * settings row. The settings row loaded in onCreate is shared by the menu handlers and the task,
 * which change it and save it through the same data source. The task's result decides whether the
 * navigation buttons are enabled, whether the user is sent back to login, and whether the welcome
 * dialog appears.
 */
package com.valrerel.android.wallet;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valrerel.android.wallet.db.Ajuste;
import com.valrerel.android.wallet.db.AjustesDataSource;
import com.valrerel.android.wallet.db.ProveedoresDataSource;
import com.valrerel.android.wallet.utils.Validadores;
import com.valrerel.android.wallet.ws.CuentasXMLParser;
import com.valrerel.android.wallet.ws.LoginWebServices;
import com.valrerel.android.wallet.ws.ProveedoresXMLParser;
import com.valrerel.android.wallet.ws.VersionesXMLParser;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;

public class WalletActivity extends Activity implements View.OnClickListener {

	Button btnIngresos, btnEgresos, btnPrestamos, btnListados, btnCuentas, btnProveedores;
	/**
	 * Shared by the task's onPreExecute, its changeMessage runnable and onPostExecute, which
	 * create, update and dismiss it in that order.
	 */
	ProgressDialog progreso;
	
	private Context context;
	private AjustesDataSource datasource;
	private Ajuste ajuste;
    /**
     * Id passed to showDialog and matched in onCreateDialog.
     */
    private final int DIALOG_BIENVENIDA = 1;
	
	/**
	 * When true, the welcome dialog is shown after an import that succeeds.
	 */
	private boolean mostrarBienvenida;
	/**
	 * True when login reported a connection error; the next import run then verifies the session
	 * first and clears this flag once the server accepts it.
	 */
	private boolean errorDeConexion;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		
		context = this;
		
        // ActionBar Actualizar
        Button btnNuevo = (Button) findViewById(R.id.actionbar_det_btn);
        btnNuevo.setBackgroundDrawable(getResources().getDrawable(R.drawable.refresh));
        btnNuevo.setOnClickListener(this);		
		
        LinearLayout actionBar = (LinearLayout) findViewById(R.id.actionbar);        
        actionBar.setBackgroundDrawable(null);
        ((TextView)findViewById(R.id.actionbar_title)).setText("");
        
        // Si es el primer llamado a la aplicación
        Intent intent = getIntent();
        mostrarBienvenida = intent.getBooleanExtra("mostrarBienvenida", false);
        
        // Datasource de ajustes
        datasource = new AjustesDataSource(context);
		datasource.open();
		
		// Obtener datos de ajustes
		ajuste = datasource.seleccionarTodosAjustes().get(0);
        
		// Ingresos
		btnIngresos = (Button) findViewById(R.id.dashboard_btn_ingresos);
		btnIngresos.setOnClickListener(this);
		
		// Egresos
        btnEgresos = (Button) findViewById(R.id.dashboard_btn_egresos);
        btnEgresos.setOnClickListener(this);
        
		// Préstamos
        btnPrestamos = (Button) findViewById(R.id.dashboard_btn_prestamos);
        btnPrestamos.setOnClickListener(this);
        
		// Listados
        btnListados = (Button) findViewById(R.id.dashboard_btn_listados);
        btnListados.setOnClickListener(this);
        
        // Cuentas
        btnCuentas = (Button) findViewById(R.id.dashboard_btn_cuentas);
        btnCuentas.setOnClickListener(this);
        
        // Proveedores
        btnProveedores = (Button) findViewById(R.id.dashboard_btn_proveedores);
        btnProveedores.setOnClickListener(this);
        
        // En caso de ser un error de conexión de la actividad login se bloquean los botones
        errorDeConexion = intent.getBooleanExtra("errorDeConexion", false);
        // With a connection error no import starts here, and the buttons stay disabled until a
        // refresh run succeeds.
        if (errorDeConexion) {
        	habilitarBotones(false);
        } else {
        	// Starts the import; onPostExecute later enables or disables the navigation buttons
        	// according to its result.
        	new WebServiceImportarDatos().execute(Long.valueOf(ajuste.getIdUsuario()), Long.valueOf(ajuste.getVersionCuentas()), Long.valueOf(ajuste.getVersionProveedores()));
        }
        
        // Publicidad
		ImageView banner = (ImageView) findViewById(R.id.adViewImage);
		
		banner.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://m.billetera.example"));
				startActivity(browserIntent);
			}
		});
        
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		datasource.close();
	}	
	
	
	public void onClick(View v) {
		Intent it = null;

		switch (v.getId()) {
		// Refresh reruns the whole import; while errorDeConexion is still true, that run checks
		// the session first.
		case R.id.actionbar_det_btn:
			new WebServiceImportarDatos().execute(Long.valueOf(ajuste.getIdUsuario()), Long.valueOf(ajuste.getVersionCuentas()), Long.valueOf(ajuste.getVersionProveedores()));
			break;
		case R.id.dashboard_btn_ingresos:
			// Each detail screen is told through the llamadoDesde extra that it was opened from
			// the dashboard.
			it = new Intent(context, IngresosDetalleActivity.class);
			it.putExtra("llamadoDesde", IngresosDetalleActivity.DESDE_DASHBOARD);
			startActivity(it);
			break;
		case R.id.dashboard_btn_egresos:
			it = new Intent(context, EgresosDetalleActivity.class);
			it.putExtra("llamadoDesde", EgresosDetalleActivity.DESDE_DASHBOARD);
			startActivity(it);
			break;
		case R.id.dashboard_btn_prestamos:
			Toast.makeText(this, getString(R.string.dashboard_btn_prestamos), Toast.LENGTH_LONG).show();
			break;
		case R.id.dashboard_btn_listados:
			startActivity(new Intent(context, ListadosActivity.class));
			break;
		case R.id.dashboard_btn_cuentas:
			startActivity(new Intent(context, CategoriasListActivity.class));
			break;
		case R.id.dashboard_btn_proveedores:
			startActivity(new Intent(context, ProveedoresListActivity.class));
			break;	
		}
	}
	
	/* Creates the menu items */
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
	    inflater.inflate(R.menu.mainmenu, menu);
	    return true;		
	}

	/* Handles item selections */
	public boolean onOptionsItemSelected(MenuItem item) {
		
		switch (item.getItemId()) {
    		case R.id.menu_settings:
    			startActivity(new Intent(context, CambiarContrasenaActivity.class));
    			break;
    		case R.id.menu_help:
    			startActivity(new Intent(context, AyudaActivity.class));
    			break;    			
    		case R.id.menu_about:
    			startActivity(new Intent(context, AcercaDeActivity.class));
    			break;
    		case R.id.menu_logout:
    			
    			// Eliminar los proveedores propios
    			ProveedoresDataSource pds = new ProveedoresDataSource(context);
    			pds.open();
    			pds.borrarProveedor(null);
    			pds.close();
    			// Resetting the stored provider version to 0 makes the next import treat any
    			// server version above 0 as newer, so providers are downloaded again.
    			ajuste.setVersionProveedores(0);
    			
    			// Se pone la sesión en false
    			ajuste.setSesionIniciada(false);
    			// Saves the version reset and the cleared session together; finish then removes
    			// the dashboard so Back from login does not return to it.
    			datasource.actualizarAjustes(ajuste);
    			startActivity(new Intent(context, LoginActivity.class));
    			finish();
    			break;    			
		}
		
		// Returns true for every item, including ids not matched above.
		return true;
	}
	
    /*
     * Habilitar o inhabilitar botones de redirección
     */ 
    private void habilitarBotones(boolean estado) {
    	btnIngresos.setEnabled(estado);
    	btnEgresos.setEnabled(estado);
    	btnCuentas.setEnabled(estado);
    	btnProveedores.setEnabled(estado);
    	btnListados.setEnabled(estado);
    }
    
	/*
	 * WebService de la sesion.
	 */
	private class WebServiceImportarDatos extends AsyncTask<Long, Void, Boolean>
	{
		// El servidor contestó y no reconoce la sesión (no un error de conexión)
		private boolean sesionRechazada;

		/*
		 * Before starting background thread Show Progress Dialog
		 */

		@Override
		protected void onPreExecute()
		{
			// Indeterminate progress dialog kept in the activity field so changeMessage and
			// onPostExecute can reach it.
			progreso = ProgressDialog.show(context, "", context.getString(R.string.login_cargar_datos), true);
		}

		/*
		 * Verifica la sesión e importa cuentas y proveedores si hay versiones nuevas
		 */
		protected Boolean doInBackground(Long... valores)
		{
			LoginWebServices l;

			try
			{
				l = new LoginWebServices();
			
				// The session is checked only after a connection error. A reply that parses as a
				// long counts as valid and clears the flag, so later refreshes skip this step. Any
				// other reply marks the session as rejected and ends the task with false.
				if (errorDeConexion) {
					String sesionValida = l.llamarSesionVerificar(ajuste.getIdUsuario(), ajuste.getValor());

					if (Validadores.tryParseLong(sesionValida)) { 
						errorDeConexion = false;
					} else {
						sesionRechazada = true;
						return false;
					}
				}
			
				// Obtener Versiones
				String xmlVersiones = l.llamarXMLVersiones(ajuste.getIdUsuario());
				// The version numbers from this XML are compared with those stored in ajuste to
				// decide what to download.
				VersionesXMLParser parser = new VersionesXMLParser(xmlVersiones);
				
				Boolean cambioAjustes = false;
				Boolean errorCargaDeDatos = false;

				// Si hubiese cambios sobre Cuentas
				if (parser.getVersionCuentas() > ajuste.getVersionCuentas()) {
					// Accounts are fetched only when the server version is strictly greater; for
					// example, stored 3 and server 4 triggers a download, while 4 and 4 skips it.
					String xmlCuentas = l.llamarXMLCuentas(ajuste.getIdUsuario());
					
			        // Posted to the UI thread because the progress dialog must not be touched from
			        // this background thread.
			        runOnUiThread(changeMessage);
					
					CuentasXMLParser cuentas = new CuentasXMLParser(xmlCuentas);
					int resultadoCuentas = cuentas.insertarCuentas(context);
					
			        // A negative count from insertarCuentas is treated as failure, and the stored
			        // version is left unchanged so a later run tries again.
			        if (resultadoCuentas < 0) {
			        	errorCargaDeDatos = true;
			        } else {
			        	ajuste.setVersionCuentas(parser.getVersionCuentas());
			        	cambioAjustes = true;
			        }
				}
				
				// Si hubiese cambios sobre Proveedores
				if (parser.getVersionProveedores() > ajuste.getVersionProveedores())
				{
					String xmlProveedores = l.llamarXMLProveedores(ajuste.getIdUsuario());
					
	        		ProveedoresXMLParser proveedores = new ProveedoresXMLParser(xmlProveedores);
					int resultadoProveedores = proveedores.insertarProveedores(context);
					
			        // Unlike the accounts branch, the message here changes after the insert rather
			        // than before parsing.
			        runOnUiThread(changeMessage);
			        
			        if (resultadoProveedores < 0) {
			        	errorCargaDeDatos = true;
			        } else {
			        	ajuste.setVersionProveedores(parser.getVersionProveedores());
			        	cambioAjustes = true;
			        }
				}
				
				// Chequear si hubo cambios para actualizar los ajustes de versiones
				if (cambioAjustes) {
					// Settings are written once, covering whichever versions advanced, even if the
					// other import failed, so the part that succeeded is not repeated.
					datasource.actualizarAjustes(ajuste);
				}
				
				// Hubo un error de carga de datos
				if (errorCargaDeDatos) {
					// A failed import returns false after saving any progress, which leads
					// onPostExecute to disable the buttons.
					return false;
				}

			} catch (ClientProtocolException e) {
				// Network failures return false without setting sesionRechazada, so onPostExecute
				// shows the import error instead of logging out.
				return false;
			} catch (IOException e) {
				return false;
			}
			
			return true;
		}
		
		// Comunicación con el UI (Main)
		private Runnable changeMessage = new Runnable()
		{
			public void run()
			{
				progreso.setMessage(context.getString(R.string.login_cargar_datos_2));
			}
		};		
		


		/*
		 * After completing background task Dismiss the progress dialog
		 */
		protected void onPostExecute(Boolean resultado)
		{
			// Cerrar diálogo de progreso
			progreso.dismiss();

			// Error inicial
			if (!resultado)
			{
				//  Error de sesión sin validar
				if (sesionRechazada) {
					// Rejected session: the stored session flag is cleared and saved, and the user
					// is sent to login, with this activity finished.
					Toast.makeText(context, context.getString(R.string.login_error_sesion), Toast.LENGTH_LONG).show();
					
					// Se pone la sesión en false
					ajuste.setSesionIniciada(false);
					datasource.actualizarAjustes(ajuste);
					startActivity(new Intent(context, LoginActivity.class));
					finish();

				// Error de importación
				} else {
					// Import or network failure keeps the user on the dashboard but disables
					// navigation until a refresh succeeds.
					Toast.makeText(context, context.getString(R.string.mensaje_error_importar), Toast.LENGTH_LONG).show();
					
					habilitarBotones(false);
				}
			} else {
				habilitarBotones(true);
				
				// Si es la primera vez
				if (mostrarBienvenida) {
					// showDialog builds the dialog through onCreateDialog the first time and
					// reuses it on later calls.
					showDialog(DIALOG_BIENVENIDA);
				}
			}
		}

	}
	
	
	/*
	 * Muestra un cuadro de alerta.
	 */
	protected Dialog onCreateDialog(int id) {
	    Dialog dialog;
	    AlertDialog.Builder builder;
	    switch(id) {
	    case DIALOG_BIENVENIDA:
	        builder = new AlertDialog.Builder(this);

	        builder.setMessage(getString(R.string.ayuda_bienvenida_texto));
	        builder
	        .setTitle(getString(R.string.ayuda_bienvenida_titulo))
			.setNegativeButton(getString(R.string.mensaje_ok), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,int id) {
					dialog.cancel();
				}
			});
	        dialog = builder.create();
	        break;
	    default:
	        // Any id other than DIALOG_BIENVENIDA yields null.
	        dialog = null;
	    }
	    return dialog;
	}
}
