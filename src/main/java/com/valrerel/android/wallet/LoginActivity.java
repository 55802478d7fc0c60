package com.valrerel.android.wallet;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.valrerel.android.wallet.db.Ajuste;
import com.valrerel.android.wallet.db.AjustesDataSource;
import com.valrerel.android.wallet.db.CuentasDataSource;
import com.valrerel.android.wallet.db.ProveedoresDataSource;
import com.valrerel.android.wallet.utils.MyEncrypter;
import com.valrerel.android.wallet.utils.Validadores;
import com.valrerel.android.wallet.ws.LoginWebServices;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;

public class LoginActivity extends Activity implements View.OnClickListener {
	private Context context;//Contexto actual
	private Validadores validador;
	private Ajuste ajuste;//Configuracion actual
	private AjustesDataSource datasource;//Base de datos de ajustes
	private ProgressDialog progreso;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		
		//Inicializar el contexto
		context = this;
		
		//Inicializar el select de ajustes
		datasource = new AjustesDataSource(this);
		datasource.open();
		ajuste = datasource.seleccionarTodosAjustes().get(0);
		datasource.close();
		
		validador = new Validadores(this);
		
		//Titulo del app
		TextView titulo = (TextView) findViewById(R.id.actionbar_title);
		titulo.setText(R.string.login_titulo);
		
		//Accion al seleccionar el link de olvido contraseña
		TextView link = (TextView)findViewById(R.id.login_link_olvido_password);
		link.setOnClickListener(this);
		
		//Accion al seleccionar el link de crear usuario
		TextView linkCrear = (TextView)findViewById(R.id.login_link_crear_usuario);
		linkCrear.setOnClickListener(this);

		//Accion al seleccionar el boton de login
		Button btn = (Button)findViewById(R.id.login_btn);
		btn.setOnClickListener(this);
		
		//Accion si se reingresa a la pantalla, se llena el correo con el ultimo correo y se asigna el focus al campo de contraseña
		if(ajuste.getIdUsuario()>0){
			EditText correo = (EditText) findViewById(R.id.login_correo);
			correo.setText(ajuste.getCorreo());
			EditText password = (EditText) findViewById(R.id.login_password);
			password.requestFocus();
		}
		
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
	public void onClick(View v) {
		String correo = ((EditText)findViewById(R.id.login_correo)).getText().toString();
		String password = ((EditText)findViewById(R.id.login_password)).getText().toString();
		String validacion;
		
		Intent pantallaInicial;
		
		switch (v.getId()) {
		case R.id.login_link_olvido_password:
			if(validador.esEmailValido(correo)){
				new WebServiceOlvido().execute(correo);
			}else{
				Toast.makeText(context, getString(R.string.validacion_correo), Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.login_link_crear_usuario:

			//Limpiar informacion relacionada a cualquier usuario anterior
			ajuste.setIdUsuario(-1);
			ajuste.setCorreo("sin_correo");
			ajuste.setSesionIniciada(false);
			ajuste.setValor("sin_valor");
			ajuste.setVersionCuentas(0);
			ajuste.setVersionProveedores(0);
			
			//Eliminar cuentas del usuario anterior
			CuentasDataSource cds = new CuentasDataSource(context);
			cds.open();
			cds.borrarCuenta(null);
			cds.close();
			
			//Eliminar proveedores del usuario anterior
			ProveedoresDataSource pds = new ProveedoresDataSource(context);
			pds.open();
			pds.borrarProveedor(null);
			pds.close();
			
			//Actualizar configuraciones iniciales
			datasource.open();
			datasource.actualizarAjustes(ajuste);
			datasource.close();
			
			//Ir a la pantalla de crear usuario
			pantallaInicial = new Intent(context, CrearUsuarioActivity.class);
			startActivity(pantallaInicial);
			finish();
			break;
		case R.id.login_btn:
			validacion = validador.validarDatosUsuario(correo, password, password);
			
			if(TextUtils.equals(validacion, "OK")){
				new WebServiceLogin().execute(correo, password);
			}else{
				Toast.makeText(this, validacion, Toast.LENGTH_LONG).show();
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Uso del WebService de LoginWebServices
	 */
	private class WebServiceLogin extends AsyncTask<String, Void, String>{
		@Override
		protected String doInBackground(String...valores) {
			String resultado;
			
			try {
				LoginWebServices l = new LoginWebServices();
				resultado = l.llamarLogin(valores[0], MyEncrypter.md5(valores[1]));
			} catch (ClientProtocolException e) {
				resultado = context.getString(R.string.mensaje_error_servidor_proceso);
			} catch (IOException e) {
				resultado = context.getString(R.string.mensaje_error_servidor_proceso);
			}
			
			return resultado;
		}
		
		@Override
		protected void onPreExecute() {
			progreso = ProgressDialog.show(context, "", context.getString(R.string.mensaje_espere), true);
		}
		
		@Override
		protected void onPostExecute(String resultado) {
			progreso.dismiss();
			Intent pantallaInicial;
			long idLogin, valorLong;
			
			if(Validadores.tryParseLong(resultado)){
				idLogin = Long.parseLong(resultado);
				if(idLogin != ajuste.getIdUsuario()){//Si se ingresa un nuevo usuario, dejar las versiones de los datos iniciales
					//Actualizar datos del usuario
					ajuste.setIdUsuario(idLogin);
					ajuste.setCorreo(((EditText)findViewById(R.id.login_correo)).getText().toString());
					ajuste.setVersionCuentas(0);
					ajuste.setVersionProveedores(0);
				}
				datasource.open();
				ajuste.setSesionIniciada(true);
				valorLong = idLogin * 1024;
				ajuste.setValor(MyEncrypter.md5(String.valueOf(valorLong)));
				datasource.actualizarAjustes(ajuste);
				datasource.close();
				
				//Ir a la pantalla principal del administrador de gastos
				pantallaInicial = new Intent(context, WalletActivity.class);
				pantallaInicial.putExtra("mostrarBienvenida", true);//Indica que se debe mostrar la pantalla de bienvenida
				startActivity(pantallaInicial);
				
				finish();
			}else if(TextUtils.equals(resultado, "error_sesion")){
				Toast.makeText(context, context.getString(R.string.login_error_sesion), Toast.LENGTH_LONG).show();
			}else if(TextUtils.equals(resultado, "error_sesion_activo")){
				Toast.makeText(context, context.getString(R.string.login_error_usuario_inactivo), Toast.LENGTH_LONG).show();
			}else{
				Toast.makeText(context, resultado, Toast.LENGTH_LONG).show();
			}
		}
	}
	
	/**
	 * Uso del WebService para consumir el servicio de contraseña olvidada
	 */
	private class WebServiceOlvido extends AsyncTask<String, Void, String>{
		@Override
		protected String doInBackground(String...correo) {
			String resultado;
			
			try {
				LoginWebServices l = new LoginWebServices();
				resultado = l.llamarOlvidoContrasena(correo[0]);
				
				if(TextUtils.equals(resultado, "error_sesion_recuperar")){
					resultado = context.getString(R.string.login_olvido_correo_error);
				}else{
					resultado = context.getString(R.string.login_olvido_correo_ok);
				}
			} catch (ClientProtocolException e) {
				resultado = context.getString(R.string.mensaje_error_servidor_proceso);
			} catch (IOException e) {
				resultado = context.getString(R.string.mensaje_error_servidor_proceso);
			}
			
			return resultado;
		}
		
		@Override
		protected void onPreExecute() {
			progreso = ProgressDialog.show(context, "", context.getString(R.string.mensaje_espere), true);
		}
		
		@Override
		protected void onPostExecute(String resultado) {
			progreso.dismiss();
			Toast.makeText(context, resultado, Toast.LENGTH_LONG).show();
		}
	}
}
