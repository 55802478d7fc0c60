package com.valrerel.android.wallet;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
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
import com.valrerel.android.wallet.utils.Validadores;

import java.util.Calendar;
import java.util.Collections;
import java.util.List;

public class ListadosActivity extends Activity implements View.OnClickListener {
	Context context; //Contexto de la clase
	 Ajuste ajustes;
	private Spinner spCuentas; //Cuentas de usuario
	AjustesDataSource ajustesDS; //Manejador de ajustes
	CuentasDataSource cuentasDS; //Manejador de cuentas
	private EditText etFechaInicio, etFechaFin, etFechaDiario; //elementos select date
	private Button btnFechaInicio, btnFechaFin, btnFechaDiario; //Botones para abrir la ventana datepicker
	private final int DATE_DIALOG_INICIO = 0, DATE_DIALOG_FIN=1, DATE_DIALOG_DIARIO=2; //Identificadores de las ventanas a abrir de tipo datepicker
	private int mAnhoInicio, mMesInicio, mDiaInicio; //Ultima fecha de incio seleccionada, se inicia en el dia 1 de este mes
	private int mAnhoFin, mMesFin, mDiaFin; //Ultima fecha de fin seleccionada, se inicia en el ultimo dia de este mes
	private int mAnhoDiario, mMesDiario, mDiaDiario; //Ultima fecha de diario seleccionada, se inicia en el dia de hoy
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.listados);
		
		//Inicializar contexto
		context = this;
		
		//Inicializar ajustes
		ajustesDS = new AjustesDataSource(context);
		ajustesDS.open();
		ajustes = ajustesDS.seleccionarTodosAjustes().get(0);	//seleccionar ajustes de usuario

		//Titulo del app
		TextView titulo = (TextView) findViewById(R.id.actionbar_title);
		titulo.setText(R.string.dashboard_btn_listados);
		
		//Boton de atras
		Button btnAtras = (Button) findViewById(R.id.actionbar_nav_btn);
		btnAtras.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.home));
		btnAtras.setOnClickListener(this);
		
		//Obtener fecha del sistema
		inicializarFechas();
		
		//Boton de ir de listado por categorias
		Button btnIrMensual = (Button)findViewById(R.id.listados_mensual_btn_ir);
		btnIrMensual.setOnClickListener(this);
		
		//Boton de ir de listado por dias
		Button btnIrDiario = (Button)findViewById(R.id.listados_diario_btn_ir);
		btnIrDiario.setOnClickListener(this);
		
		//Boton de ir de listado por cuentas
		Button btnIrCuentas = (Button)findViewById(R.id.listados_cuenta_btn_ir);
		btnIrCuentas.setOnClickListener(this);
		
		//Llenar spinner de cuentas de usuario
		llenarCuentas();
		
		//Listener del banner de anuncio
		ImageView banner = (ImageView) findViewById(R.id.adViewImage);
		banner.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://m.walletsite.example"));
                startActivity(browserIntent);
			}
		});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		
		//Cerrar la conexion con la base de datos
		ajustesDS.close();
		cuentasDS.close();
	}
	
	public void onClick(View v) {
		Intent intentFechas, intentDiario, intentCuenta;
		Cuenta c;
		
		switch (v.getId()) {
		case R.id.actionbar_nav_btn: //Boton atras
			finish();
			break;
		case R.id.listados_mensual_fecha_btn_inicio: //Abrir calendario fecha inicio
			showDialog(DATE_DIALOG_INICIO);
			break;
		case R.id.listados_mensual_fecha_btn_fin: //Abrir calendario fecha fin 
			showDialog(DATE_DIALOG_FIN);
			break;
		case R.id.listados_mensual_btn_ir: //ir listado mensual de categorias
			intentFechas = new Intent(context, ListadoFechasPorCategoria.class);
			intentFechas.putExtra("fechaInicio", etFechaInicio.getText().toString());
			intentFechas.putExtra("fechaFin", etFechaFin.getText().toString());
			startActivity(intentFechas);
			break;
		case R.id.listados_diario_fecha_btn: //Abrir calendario dias
			showDialog(DATE_DIALOG_DIARIO);
			break;
		case R.id.listados_diario_btn_ir: //Ir listado dias
			intentDiario = new Intent(context, ListadoDiarioListActivity.class);
			intentDiario.putExtra("fecha", etFechaDiario.getText().toString());
			startActivity(intentDiario);
			break;
		case R.id.listados_cuenta_btn_ir: //Ir listado por cuenta
			c = (Cuenta) spCuentas.getSelectedItem();
			if(c.getId()==-1){
				Toast.makeText(context, getString(R.string.mensaje_spinner_seleccione), Toast.LENGTH_LONG).show();
			}else{
				intentCuenta = new Intent(context, ListadoDiarioListActivity.class);
				intentCuenta.putExtra("tipoListado", ListadoDiarioListActivity.LISTADO_CUENTA_DETALLE);
				intentCuenta.putExtra("idCuenta", c.getId());
				intentCuenta.putExtra("esIngreso", TextUtils.equals(c.getTipo(), "i"));
				startActivity(intentCuenta);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Se leen las cuentas asociadas al usuario y se llena el spinner de cuentas para poder navegar hasta estos registros
	 */
	private void llenarCuentas() {
		//Obtener las cuentas
		cuentasDS = new CuentasDataSource(context);
		cuentasDS.open();
		List<Cuenta> lista = cuentasDS.seleccionarCuentas(null, null, null, "n");
		Collections.sort(lista);
		Cuenta c = new Cuenta();
		c.setId(-1);
		c.setNombre(getString(R.string.mensaje_spinner_seleccione));
		lista.add(0,c);
		ArrayAdapter<Cuenta> adaptador = new ArrayAdapter<Cuenta>(context, android.R.layout.simple_spinner_item, lista);
		adaptador.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spCuentas = (Spinner) findViewById(R.id.listados_cuenta);
		spCuentas.setAdapter(adaptador);
	}

	/**
	 * Inicializar campos relacionados con fechas
	 */
	private void inicializarFechas(){
		//Fecha inicio
		etFechaInicio = (EditText)findViewById(R.id.listados_mensual_fecha_inicio);
		etFechaInicio.setKeyListener(null);
		btnFechaInicio = (Button)findViewById(R.id.listados_mensual_fecha_btn_inicio);
		btnFechaInicio.setOnClickListener(this);

		//Fecha fin
		etFechaFin = (EditText)findViewById(R.id.listados_mensual_fecha_fin);
		etFechaFin.setKeyListener(null);
		btnFechaFin = (Button)findViewById(R.id.listados_mensual_fecha_btn_fin);
		btnFechaFin.setOnClickListener(this);

		//Fecha diario
		etFechaDiario = (EditText)findViewById(R.id.listados_diario_fecha);
		etFechaDiario.setKeyListener(null);
		btnFechaDiario = (Button)findViewById(R.id.listados_diario_fecha_btn);
		btnFechaDiario.setOnClickListener(this);
		
		//Obtener fecha del sistema para iniciar las fechas a trabajar
		Calendar c = Calendar.getInstance();
		//Inicializar campos para fecha de inicio
		mAnhoInicio = c.get(Calendar.YEAR);
		mMesInicio = c.get(Calendar.MONTH);
		mDiaInicio = 1;
		//Inicializar campos para fecha de fin
		mAnhoFin = c.get(Calendar.YEAR);
		mMesFin = c.get(Calendar.MONTH);
		mDiaFin = c.getActualMaximum(Calendar.DAY_OF_MONTH);
		//Inicializar campos para fecha de diario
		mAnhoDiario = c.get(Calendar.YEAR);
		mMesDiario = c.get(Calendar.MONTH);
		mDiaDiario = c.get(Calendar.DAY_OF_MONTH);
		
		actualizarTVFecha(DATE_DIALOG_INICIO);
		actualizarTVFecha(DATE_DIALOG_FIN);
		actualizarTVFecha(DATE_DIALOG_DIARIO);
	}
	
	/**
	 * Listeners para manejar las acciones a realizar al seleccionar las fechas, para mostrar la fecha en el TextView correspondiente
	 */
	private DatePickerDialog.OnDateSetListener mDateListenerInicio = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			mAnhoInicio = year;
			mMesInicio = monthOfYear;
			mDiaInicio = dayOfMonth;
			actualizarTVFecha(DATE_DIALOG_INICIO);
		}
	};

	private DatePickerDialog.OnDateSetListener mDateListenerFin = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			mAnhoFin = year;
			mMesFin = monthOfYear;
			mDiaFin = dayOfMonth;
			actualizarTVFecha(DATE_DIALOG_FIN);
		}
	};

	private DatePickerDialog.OnDateSetListener mDateListenerDiario = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			mAnhoDiario = year;
			mMesDiario = monthOfYear;
			mDiaDiario = dayOfMonth;
			actualizarTVFecha(DATE_DIALOG_DIARIO);
		}
	};

	/**
	 * Mostrar la fecha seleccionada en el textview correspondiente
	 * @param id - Identificar del DateTimePicker seleccionado, para mostrar la fecha en su TextView correspondiente
	 */
	private void actualizarTVFecha(int id){
		switch (id) {
		case DATE_DIALOG_INICIO:
			etFechaInicio.setText(Validadores.diaMesAnhoAString(mDiaInicio, mMesInicio, mAnhoInicio));
			break;
		case DATE_DIALOG_FIN:
			etFechaFin.setText(Validadores.diaMesAnhoAString(mDiaFin, mMesFin, mAnhoFin));
			break;
		case DATE_DIALOG_DIARIO:
			etFechaDiario.setText(Validadores.diaMesAnhoAString(mDiaDiario, mMesDiario, mAnhoDiario));
			break;
		default:
			break;
		}
	}
	
	/**
	 * Mostrar la ventana correspondiente
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		DatePickerDialog picker;
		
		switch (id) {
		case DATE_DIALOG_INICIO://Mostrar ventana DatePicker para fecha de inicio
			picker = new DatePickerDialog(this, mDateListenerInicio,
					mAnhoInicio, mMesInicio, mDiaInicio);
			break;
		case DATE_DIALOG_FIN://Mostrar ventana DatePicker para fecha de fin
			picker = new DatePickerDialog(this, mDateListenerFin,
					mAnhoFin, mMesFin, mDiaFin);
			break;
		case DATE_DIALOG_DIARIO://Mostrar ventana DatePicker para fecha de listado diario
			picker = new DatePickerDialog(this, mDateListenerDiario,
					mAnhoDiario, mMesDiario, mDiaDiario);
			break;
		default:
			picker=null;
			break;
		}
		return picker;
	}
}
