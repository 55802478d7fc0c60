/*
 * Shows a form for creating or editing one expense, fills it from Intent extras and sends it to a
 * web service in the background. onCreate opens the settings, account and provider data sources
 * and fills both spinners. It then reads the extras, and inicializarDatos uses llamadoDesde to
 * choose the button label and the starting date. Pressing the save button validates the account
 * and amount, builds an Egreso and hands it to WebServices, which inserts or edits according to
 * llamadoDesde and closes the screen on success. The three data sources opened during onCreate
 * stay open until onDestroy closes them.
 */
package com.valrerel.android.wallet;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.valrerel.android.wallet.db.Ajuste;
import com.valrerel.android.wallet.db.AjustesDataSource;
import com.valrerel.android.wallet.db.Cuenta;
import com.valrerel.android.wallet.db.CuentasDataSource;
import com.valrerel.android.wallet.db.Egreso;
import com.valrerel.android.wallet.db.Proveedor;
import com.valrerel.android.wallet.db.ProveedoresDataSource;
import com.valrerel.android.wallet.utils.Validadores;
import com.valrerel.android.wallet.ws.EgresosWebServices;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.apache.http.client.ClientProtocolException;

public class EgresosDetalleActivity extends Activity implements OnClickListener {
	
	/**
	 * Open from onCreate (directly or through llenarCuentas/llenarProveedores) until onDestroy, so
	 * each must be created before onDestroy can run its close.
	 */
	AjustesDataSource ajustesDS;
	CuentasDataSource cuentasDS;
	ProveedoresDataSource proveedoresDS;
	Context context;
	private Spinner spCuentas;
	private Spinner spProveedores;
	private EditText etFecha;
	private Button btnFecha;
	ProgressDialog progreso;
	/**
	 * First settings row; its getIdUsuario() is sent with every insert or edit.
	 */
	Ajuste ajustes;
	Validadores validador;
	/**
	 * Id extras default to -1 when absent, so in new mode the Egreso sent to insert carries id -1.
	 */
	private long idEgreso;
	private long idCuenta;
	private long idProveedor;
	private double monto;
	private String fecha;
	private String comentario;
	/**
	 * Holds one of the DESDE_ constants and picks the button label, the initial data, the web call
	 * and the screen opened after success; a missing extra reads as 0, which is DESDE_DASHBOARD.
	 */
	private int llamadoDesde;
	/**
	 * Opened from the dashboard, the screen also gets a right-hand button to the expense list and
	 * a home icon on the back button.
	 */
	public static final int DESDE_DASHBOARD = 0;
	public static final int DESDE_LISTADO_NUEVO = 1;
	public static final int DESDE_LISTADO_EDITAR = 2;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	
        super.onCreate(savedInstanceState);
        setContentView(R.layout.egresos_detalle);
        
        context = this;
        ajustesDS = new AjustesDataSource(context);
    	ajustesDS.open();
		// Requires at least one settings row, otherwise get(0) throws.
		ajustes = ajustesDS.seleccionarTodosAjustes().get(0);
		validador = new Validadores(context);
        
        TextView barTitle = (TextView) findViewById(R.id.actionbar_title);
        barTitle.setText(R.string.dashboard_btn_egresos);
		
    	Button btnAtras = (Button) findViewById(R.id.actionbar_nav_btn);
    	btnAtras.setBackgroundDrawable(getResources().getDrawable(R.drawable.lista_izquierda));
    	btnAtras.setOnClickListener(this);
    	
        // Spinners must be filled before inicializarDatos, because the edit case searches their
        // items by id.
        llenarCuentas();
        llenarProveedores();
        
        etFecha = (EditText)findViewById(R.id.egresos_detalle_fecha);
        // With no key listener the field cannot be typed into, so the date only changes through
        // the picker.
        etFecha.setKeyListener(null);
        
        btnFecha = (Button)findViewById(R.id.egresos_detalle_fecha_btn);
		btnFecha.setOnClickListener(this);
		
		idEgreso = getIntent().getExtras().getLong("idEgreso", -1);
		idCuenta = getIntent().getExtras().getLong("idCuenta", -1);
		idProveedor = getIntent().getExtras().getLong("idProveedor", -1);
		monto = getIntent().getExtras().getDouble("monto", -1);
		
		Intent intent = getIntent();
        // Missing strings become "" so the date parse and setText never receive null.
        fecha = (intent.getStringExtra("fecha") == null) ? "" : intent.getStringExtra("fecha");
        comentario = (intent.getStringExtra("comentario") == null) ? "" : intent.getStringExtra("comentario");
        
        llamadoDesde = getIntent().getExtras().getInt("llamadoDesde");
        
        if(llamadoDesde == DESDE_DASHBOARD){
        	Button btnNuevo = (Button) findViewById(R.id.actionbar_det_btn);
        	btnNuevo.setBackgroundDrawable(getResources().getDrawable(R.drawable.lista_derecha));
        	btnNuevo.setOnClickListener(this);
        	btnAtras.setBackgroundDrawable(getResources().getDrawable(R.drawable.home));
        }
        
        inicializarDatos();
        
        
        ImageView ivAdBanner = (ImageView) findViewById(R.id.adViewImage);
        ivAdBanner.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://m.vendor.example"));
				startActivity(browserIntent);
			}
		});
        
        
    }
    
    private void inicializarDatos(){
    	
    	// Dashboard and new-from-list share one path: insert label and today's date.
    	switch (llamadoDesde) {
		case DESDE_DASHBOARD:
		case DESDE_LISTADO_NUEVO:
	    	Button btnEgresos = (Button) findViewById(R.id.egresos_detalle_btn);
	    	btnEgresos.setText(getString(R.string.mensaje_insertar));
	    	btnEgresos.setOnClickListener(this);
	    	
	    	final Calendar c = Calendar.getInstance();
	    	mAnho = c.get(Calendar.YEAR);
	    	mMes = c.get(Calendar.MONTH);
	    	mDia = c.get(Calendar.DAY_OF_MONTH);
			break;
		case DESDE_LISTADO_EDITAR:
			Button btnActualizar = (Button) findViewById(R.id.egresos_detalle_btn);
	    	btnActualizar.setText(getString(R.string.mensaje_actualizar));
	    	btnActualizar.setOnClickListener(this);
	    	
	    	// fecha must be dd-MM-yyyy; for day 5 of month 3, mDia is 5 and mMes is 2, because
	    	// Calendar months are zero-based.
	    	SimpleDateFormat date = new SimpleDateFormat("dd-MM-yyyy");
	    	try {
	    		Date d = date.parse(fecha);
	    		Calendar cal = Calendar.getInstance();
	    		cal.setTime(d);
	    		mAnho = cal.get(Calendar.YEAR);
				mMes = cal.get(Calendar.MONTH);
				mDia = cal.get(Calendar.DAY_OF_MONTH);
			} 
	    	catch (ParseException e) {finish();}
	    	
	    	// Preselect the spinners with the expense's account and provider
	    	int posicion = 0;
	    	// Linear search by id; with no match posicion stays 0, which is the placeholder
	    	// account with id -1.
	    	for(int i = 0; i < spCuentas.getCount(); i++){
	    		Cuenta cuenta = (Cuenta)spCuentas.getItemAtPosition(i);
	    		if(cuenta.getId() == idCuenta){
	    			posicion = i;
	    			break;
	    		}
	    	}
	    	spCuentas.setSelection(posicion, true);
	    	
	    	posicion = 0;
	    	// Same search for the provider; no match leaves position 0, the "no provider" entry.
	    	for(int i = 0; i < spProveedores.getCount(); i++){
	    		Proveedor proveedor = (Proveedor)spProveedores.getItemAtPosition(i);
	    		if(proveedor.getId() == idProveedor){
	    			posicion = i;
	    			break;
	    		}
	    	}
	    	
	    	spProveedores.setSelection(posicion, true);
	    	
	    	EditText etMonto = (EditText)findViewById(R.id.egresos_detalle_monto);
			etMonto.setText(Validadores.doubleAStringDosDecimalesSinSep(monto));
			
			EditText etComentario = (EditText)findViewById(R.id.egresos_detalle_comentario);
			etComentario.setText(comentario);
			break;
		default:break;
		}
    	
    	
        
        // Every case ends by writing mDia/mMes/mAnho into the date field.
        actualizarTVFecha();
    }
    
    @Override
	public void onDestroy(){
		super.onDestroy();
		ajustesDS.close();
		proveedoresDS.close();
		cuentasDS.close();
	}
    
    /**
     * Loads the accounts, sorts them with Cuenta's natural order and puts a placeholder first, so
     * real accounts start at position 1.
     */
    private void llenarCuentas(){
		cuentasDS = new CuentasDataSource(context);
		cuentasDS.open();
		
		List<Cuenta> lista = cuentasDS.seleccionarCuentas(null, null, "e", "n");
		Collections.sort(lista);
		
		// Placeholder entry shown first in the spinner
		Cuenta c = new Cuenta();
		// The placeholder's id -1 is what validarIngresoEgreso receives when no account has been
		// chosen.
		c.setId(-1L);
		c.setNombre(getString(R.string.mensaje_spinner_seleccione));
		lista.add(0, c);
		
		ArrayAdapter<Cuenta> adaptador = new ArrayAdapter<Cuenta>(context, android.R.layout.simple_spinner_item, lista);
		adaptador.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		
		spCuentas = (Spinner)findViewById(R.id.egresos_detalle_cuenta);
		spCuentas.setAdapter(adaptador);
	}
    
    private void llenarProveedores(){
		proveedoresDS = new ProveedoresDataSource(context);
		proveedoresDS.open();
		
		List<Proveedor> lista = proveedoresDS.seleccionarProveedores();
		Collections.sort(lista);
		
		// Unlike the account placeholder, this id -1 entry is not validated and is sent as the
		// provider when left selected.
		Proveedor p = new Proveedor();
		p.setId(-1L);
		p.setNombre(getString(R.string.egresos_no_seleccionar));
		lista.add(0, p);
		
		ArrayAdapter<Proveedor> adaptador = new ArrayAdapter<Proveedor>(context, android.R.layout.simple_spinner_item, lista);
		adaptador.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		
		spProveedores = (Spinner)findViewById(R.id.egresos_detalle_proveedor);
		spProveedores.setAdapter(adaptador);
	}
    
    /**
     * Selected date with a zero-based month, as Calendar and DatePicker use it; written by
     * inicializarDatos and the picker listener and read by onCreateDialog.
     */
    private int mAnho;
	private int mMes;
	private int mDia;
	private final int DATE_DIALOG_ID = 0;
    
    private void actualizarTVFecha() {
        etFecha.setText(Validadores.diaMesAnhoAString(mDia, mMes, mAnho));
    }

    /**
     * The picker hands back a zero-based month; it is stored unchanged and only converted for
     * display by diaMesAnhoAString.
     */
    private DatePickerDialog.OnDateSetListener mDateSetListener =
        new DatePickerDialog.OnDateSetListener() {

            public void onDateSet(DatePicker view, int anho, int mes, int dia) {
            	mAnho = anho;
            	mMes = mes;
            	mDia = dia;
				actualizarTVFecha();
            }
        };
    
	public void onClick(View view){
		
		switch(view.getId()){
			
			case R.id.egresos_detalle_fecha_btn:
				// Activity.showDialog builds the dialog once through onCreateDialog and reuses it
				// on later calls.
				showDialog(DATE_DIALOG_ID);
			break;
			
			case R.id.egresos_detalle_btn:
				
				Cuenta c = (Cuenta)spCuentas.getSelectedItem();
				Proveedor p = (Proveedor)spProveedores.getSelectedItem();
				EditText monto = (EditText)findViewById(R.id.egresos_detalle_monto);
				
				// Returns "OK" when the account id and amount text pass; any other string is shown
				// as the error message.
				String resultado = validador.validarIngresoEgreso(c.getId(), monto.getText().toString());
				if(TextUtils.equals(resultado, "OK")){
					Egreso egreso = new Egreso();
					egreso.setId(idEgreso);
					egreso.setFecha(etFecha.getText().toString());
					egreso.setCuenta(c);
					egreso.setProveedor(p);
					// Parsed only after validation returned "OK".
					egreso.setMonto(Double.parseDouble(monto.getText().toString()));
					EditText comentario = (EditText)findViewById(R.id.egresos_detalle_comentario);
					egreso.setComentario(comentario.getText().toString());
					// The request runs off the UI thread; a progress dialog covers the screen
					// until it ends.
					new WebServices().execute(egreso);
					
				}
				else
					Toast.makeText(context, resultado, Toast.LENGTH_LONG).show();
			break;
			
			// Only wired when opened from the dashboard; opens the list and closes this screen.
			case R.id.actionbar_det_btn:
				
				Intent intent = new Intent(context, EgresosListActivity.class);
				startActivity(intent);
				finish();
			
			break;
			
			case R.id.actionbar_nav_btn: finish(); break;
			
		}
	}
    
    /**
     * Sends the Egreso to the server and reports success when the response parses as a long.
     */
    private class WebServices extends AsyncTask<Egreso,Void,Boolean>{
    	
    	@Override
		protected Boolean doInBackground(Egreso... params) {
			Boolean b;
			try {
				EgresosWebServices ws = new EgresosWebServices();
				String resultado = "";
				// The same switch as inicializarDatos, so the call always matches the button label
				// shown.
				switch (llamadoDesde) {
				case DESDE_DASHBOARD:
				case DESDE_LISTADO_NUEVO:resultado = ws.insertar(params[0], ajustes.getIdUsuario()); break;
				case DESDE_LISTADO_EDITAR:resultado = ws.editar(params[0], ajustes.getIdUsuario());break;
				default:break;
				}
				// The server answers with the record id on success
				b = Validadores.tryParseLong(resultado);
			}
			catch (ClientProtocolException e) {b = false;}
			catch (IOException e) {b = false;}
			
			return b;
		}
		
		@Override  
		protected void onPreExecute(){  
			// Kept in progreso so onPostExecute can dismiss it.
			progreso = ProgressDialog.show(context, "", context.getString(R.string.mensaje_espere), true);  
		}
		
		@Override  
		protected void onPostExecute(Boolean resultado) {
			progreso.dismiss();
			if(resultado){
				// From the dashboard the list is opened first; in every success case this screen
				// then finishes, and on failure it stays open for retry.
				if(llamadoDesde == DESDE_DASHBOARD){
					Intent intent = new Intent(context, EgresosListActivity.class);
					startActivity(intent);
				}
				finish();
			}
			else
				Toast.makeText(context, context.getString(R.string.mensaje_error_servidor_proceso), Toast.LENGTH_LONG).show();
		}
    }

	@Override
	protected Dialog onCreateDialog(int id) {
	    switch (id) {
	    	case DATE_DIALOG_ID:
	    		// Opens at the current mAnho/mMes/mDia.
	    		return new DatePickerDialog(this, mDateSetListener, mAnho, mMes, mDia);
	    }
	    return null;
	}
	
}
