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
import com.valrerel.android.wallet.db.Ingreso;
import com.valrerel.android.wallet.utils.Validadores;
import com.valrerel.android.wallet.ws.IngresosWebServices;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.apache.http.client.ClientProtocolException;

/**
 * Clase controlador de la vista Detalles de Ingresos
 */
public class IngresosDetalleActivity extends Activity implements View.OnClickListener {

	/**
	 * Values travel in the "llamadoDesde" extra. DESDE_DASHBOARD is 0, the same value getInt
	 * returns when the extra is absent, so a missing extra behaves as a dashboard call.
	 */
	public static final int DESDE_DASHBOARD=0;
	public static final int DESDE_LISTADO_NUEVO=1;
	public static final int DESDE_LISTADO_EDITAR=2;

	/**
	 * Id passed to showDialog and matched in onCreateDialog.
	 */
	private final int DATE_DIALOG_ID = 0;

	// Variables generales
	Context context;
	private Spinner spCuentas;
	private EditText etFecha;
	private Button btnFecha;
	CuentasDataSource cuentasDS;
	Ajuste ajustes;
	AjustesDataSource ajustesDS;
	Validadores validador;

	// Variables para datos	
	private int llamadoDesde;
	private long idIngreso, idCuenta;
	private double monto;
	private String fecha, comentario;

	// Variables para DatePicker
	private int mAnho, mMes, mDia;

	// Variables para proceso
	ProgressDialog progreso;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Carga el layout ingresos_detalles.xml
		setContentView(R.layout.ingresos_detalles);

		// Carga las Base de Datos y el contexto
		context = this;
		ajustesDS = new AjustesDataSource(context);
		ajustesDS.open();
		// Uses the first settings row, so at least one row must exist or get(0) throws.
		ajustes = ajustesDS.seleccionarTodosAjustes().get(0);
		validador = new Validadores(context);

		// Inicializa el Action Bar
		((TextView)findViewById(R.id.actionbar_title)).setText(R.string.dashboard_btn_ingresos);
		Button btnAtras = (Button)findViewById(R.id.actionbar_nav_btn);
		btnAtras.setBackgroundDrawable(getResources().getDrawable(R.drawable.lista_izquierda));
		btnAtras.setOnClickListener(this);

		// Inicializa el spinner de cuentas
		llenarCuentas();

		// Inicializa el campo Fecha y su boton 
		etFecha = (EditText)findViewById(R.id.ingresos_detalle_fecha);
		// Without a key listener the field cannot be typed into, so the date only changes through
		// the picker.
		etFecha.setKeyListener(null);
		btnFecha = (Button)findViewById(R.id.ingresos_detalle_fecha_btn);
		btnFecha.setOnClickListener(this);

		// Obtiene los datos del bundle dependiendo de desde donde llamaron a la ventana
		idIngreso = getIntent().getExtras().getLong("idIngreso", -1);
		idCuenta = getIntent().getExtras().getLong("idCuenta", -1);
		monto = getIntent().getExtras().getDouble("monto", -1);

		Intent intent = getIntent();
		// A missing string becomes "" so later code never sees null.
		fecha = intent.getStringExtra("fecha") == null ? "" : intent.getStringExtra("fecha");
		comentario = intent.getStringExtra("comentario") == null ? "" : intent.getStringExtra("comentario");
		
		llamadoDesde = getIntent().getExtras().getInt("llamadoDesde");

		// Si el llamado fue desde Dashboard, creo el boton para navegar hacia el listado
		if(llamadoDesde == DESDE_DASHBOARD){
			Button btnNuevo = (Button)findViewById(R.id.actionbar_det_btn); 
			btnNuevo.setBackgroundDrawable(getResources().getDrawable(R.drawable.lista_derecha));
			btnNuevo.setOnClickListener(this);
			btnAtras.setBackgroundDrawable(getResources().getDrawable(R.drawable.home));
		} 

		// Inicializa los datos luego del llamado
		inicializarDatos();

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

	/**
	 * Inicializa los datos luego del llamado.
	 * Si el llamado es nuevo, setea el boton de nuevo, y el dia, mes y anho como actuales.
	 * Si el llamado es editar, toma los datos recibidos del bundle y los ubica en la vista.
	 */
	private void inicializarDatos(){
		switch (llamadoDesde) {
		case IngresosDetalleActivity.DESDE_DASHBOARD:
		case IngresosDetalleActivity.DESDE_LISTADO_NUEVO:
			Button btnIngresos = (Button)findViewById(R.id.ingresos_detalle_btn);
			btnIngresos.setText(getString(R.string.mensaje_insertar));
			btnIngresos.setOnClickListener(this);
			Calendar c = Calendar.getInstance();
			mAnho = c.get(Calendar.YEAR);
			mMes = c.get(Calendar.MONTH);
			mDia = c.get(Calendar.DAY_OF_MONTH);
			break;
		case IngresosDetalleActivity.DESDE_LISTADO_EDITAR:
			Button btnActualizar = (Button)findViewById(R.id.ingresos_detalle_btn);
			btnActualizar.setText(getString(R.string.mensaje_actualizar));
			btnActualizar.setOnClickListener(this);
			// Incoming fecha must follow dd-MM-yyyy. Calendar months start at 0, so "05-03-…"
			// gives mDia 5 and mMes 2.
			SimpleDateFormat date = new SimpleDateFormat("dd-MM-yyyy");
			try {
				Date d = date.parse(fecha);
				Calendar cal = Calendar.getInstance();
				cal.setTime(d);
				mAnho = cal.get(Calendar.YEAR);
				mMes = cal.get(Calendar.MONTH);
				mDia = cal.get(Calendar.DAY_OF_MONTH);
			} catch (ParseException e) { 
				finish();
			}
			// If no account matches idCuenta, position 0 stays selected, which is the placeholder
			// entry.
			int posicion = 0;
			for (int i=0; i<spCuentas.getCount();i++){
				Cuenta cuenta = (Cuenta) spCuentas.getItemAtPosition(i);
				if(cuenta.getId() == idCuenta){
					posicion = i;
					break;
				}
			}
			spCuentas.setSelection(posicion, true);
			EditText etMonto = (EditText)findViewById(R.id.ingresos_detalle_monto);
			// onClick later reparses this text with Double.parseDouble, so the written format
			// must stay parseable.
			etMonto.setText(Validadores.doubleAStringDosDecimalesSinSep(monto));
			EditText etComentario = (EditText)findViewById(R.id.ingresos_detalle_comentario);
			etComentario.setText(comentario);
			break;
		}

		// Runs for every mode so the field always shows the date just set.
		actualizarTVFecha();

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Both data sources are opened in onCreate and must be closed here.
		ajustesDS.close();
		cuentasDS.close();
	}

	/**
	 * Llena el spinner de Cuentas y lo muestra en la pantalla
	 */
	private void llenarCuentas(){
		cuentasDS = new CuentasDataSource(context);
		cuentasDS.open();
		List<Cuenta> lista = cuentasDS.seleccionarCuentas(null, null, "i", "n");
		Collections.sort(lista);

		// Placeholder with id -1 at index 0. Its id reaches validarIngresoEgreso if the user never
		// picks an account.
		Cuenta c = new Cuenta();
		c.setId(-1);
		c.setNombre(getString(R.string.mensaje_spinner_seleccione));
		lista.add(0,c);

		ArrayAdapter<Cuenta> adaptador = new ArrayAdapter<Cuenta>(context, 
				android.R.layout.simple_spinner_item, lista);
		adaptador.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		spCuentas = (Spinner)findViewById(R.id.ingresos_detalle_cuenta);
		spCuentas.setAdapter(adaptador);	
	}

	/**
	 * Actualizar el TextView con la Fecha
	 */
	private void actualizarTVFecha() {
		etFecha.setText(Validadores.diaMesAnhoAString(mDia, mMes, mAnho));
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.actionbar_nav_btn:  // Volver hacia la vista anterior
			finish();
			break;
		case R.id.actionbar_det_btn:  // Ir hacia el listado de Ingresos
			startActivity(new Intent(context, IngresosListActivity.class));
			finish();
			break;
		case R.id.ingresos_detalle_fecha_btn: // Abrir DatePicker
			showDialog(DATE_DIALOG_ID);
			break;

		case R.id.ingresos_detalle_btn: // Enviar las validaciones y datos al servidor
			Cuenta c = (Cuenta)spCuentas.getSelectedItem();
			EditText monto = (EditText)findViewById(R.id.ingresos_detalle_monto);
			String resultado = validador.validarIngresoEgreso(c.getId(), monto.getText().toString());

			// Only the exact string "OK" counts as valid. Any other text is shown to the user as
			// the error.
			if(TextUtils.equals(resultado, "OK")){
				Ingreso ingreso = new Ingreso();
				// For new incomes this is -1, the default from the intent.
				ingreso.setId(idIngreso);
				// Edit mode parses fecha with dd-MM-yyyy, so the text written by diaMesAnhoAString
				// and that pattern need to stay aligned.
				ingreso.setFecha(etFecha.getText().toString());
				ingreso.setCuenta(c);
				ingreso.setMonto(Double.parseDouble(monto.getText().toString()));
				EditText comentario = (EditText)findViewById(R.id.ingresos_detalle_comentario);
				ingreso.setComentario(comentario.getText().toString());
				new WebServices().execute(ingreso);	    
			} else {
				Toast.makeText(context, resultado, Toast.LENGTH_LONG).show();
			}
			break;
		}
	}

	/**
	 * Desencadenado por showDialog(int), crea el DatePicker.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case DATE_DIALOG_ID:
			// showDialog reuses the dialog built here on later calls, so these values only seed
			// the first one.
			dialog = new DatePickerDialog(this, mDateSetListener, mAnho, mMes, mDia);
			break;
		}
		return dialog;
	}

	/**
	 * Implementación de OnDateSetListener
	 */
	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			mAnho = year;
			// monthOfYear is zero-based like Calendar.MONTH, so it is stored unchanged.
			mMes = monthOfYear;
			mDia = dayOfMonth;
			actualizarTVFecha();
		}
	};

	/**
	 * Clase encargada de procesar el llamado a los servicios WEB
	 */
	private class WebServices extends AsyncTask<Ingreso, Void, Boolean> {

		protected Boolean doInBackground(Ingreso... params) {
			Boolean exito;

			try{
				IngresosWebServices ws = new IngresosWebServices();
				String resultado = "";

				// Dashboard and new-from-list both insert. Only edit mode updates the existing id.
				switch(llamadoDesde){
				case IngresosDetalleActivity.DESDE_DASHBOARD:
				case IngresosDetalleActivity.DESDE_LISTADO_NUEVO:
					resultado = ws.insertar(params[0], ajustes.getIdUsuario());
					break;
				case IngresosDetalleActivity.DESDE_LISTADO_EDITAR:
					resultado = ws.editar(params[0], ajustes.getIdUsuario());
					break;
				}

				// The reply counts as success only when it parses as a long. Anything else,
				// including "", is a failure.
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
			// Stays up until onPostExecute dismisses it.
			progreso = ProgressDialog.show(context, "", context.getString(R.string.mensaje_espere), true);
		}

		protected void onPostExecute(Boolean resultado) { 
			progreso.dismiss();
			if(resultado){
				// From the dashboard, the list is opened before closing so the user lands on it.
				// From the list, finishing returns there and its onResume reloads.
				if(llamadoDesde == IngresosDetalleActivity.DESDE_DASHBOARD)
					startActivity(new Intent(context, IngresosListActivity.class));
				finish();
			} else 
				Toast.makeText(context, context.getString(R.string.mensaje_error_servidor_proceso), Toast.LENGTH_LONG).show();
		}
	}
}
