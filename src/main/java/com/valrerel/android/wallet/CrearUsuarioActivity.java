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
import com.valrerel.android.wallet.utils.MyEncrypter;
import com.valrerel.android.wallet.utils.Validadores;
import com.valrerel.android.wallet.ws.LoginWebServices;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;

public class CrearUsuarioActivity extends Activity implements View.OnClickListener {

	// Atributos
	private Context context;
	private ProgressDialog progreso;
	private Validadores validador;
	private AjustesDataSource datasource;
	private Ajuste ajuste;

	// EVENTO : Cuando se crea la actividad por primera vez
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.crear_usuario);
		
		//El contexto
		context = this;
		
		// Obtiene los ajustes guardados
		datasource = new AjustesDataSource(this);
		datasource.open();
		ajuste = datasource.seleccionarTodosAjustes().get(0);
		datasource.close();

		// Atributos
		validador = new Validadores(this);

		// Configura el action bar
		TextView titulo = (TextView) findViewById(R.id.actionbar_title);
		titulo.setText(R.string.crear_usuario_titulo);

		// Link de inicio de sesion
		TextView link = (TextView) findViewById(R.id.crear_usuario_link_login);
		link.setOnClickListener(this);

		// Boton
		Button btn = (Button) findViewById(R.id.crear_usuario_btn);
		btn.setOnClickListener(this);
		
		// Banner
		ImageView banner = (ImageView) findViewById(R.id.adViewImage);
		banner.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://m.walletapp.example"));

				startActivity(browserIntent);
			}
		});
	}

	// EVENTO : Evento click en los botones
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.crear_usuario_btn:
			// Carga los datos ingresados por el usuario
			String correo = ((EditText) findViewById(R.id.crear_usuario_correo))
							.getText().toString();
			String password = ((EditText) findViewById(R.id.crear_usuario_password))
					.getText().toString();
			String confirmar = ((EditText) findViewById(R.id.crear_usuario_confirmar))
					.getText().toString();

			// Valida los datos de crear usuario
			String validacion = this.validador.validarDatosUsuario(correo, password,
					confirmar);

			// Verifica que todo esté bien
			if (TextUtils.equals(validacion, "OK")) {
				// Llama al WS para la creación del usuario
				new WebServiceCrearUsuario().execute(correo, password,
						getString(R.string.app_idioma));
			} else {
				// Alguna validación falló
				Toast.makeText(this, validacion, Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.crear_usuario_link_login:
			// Va a la actividad para hacer login
			startActivity(new Intent(this, LoginActivity.class));
			this.finish();
			break;
		}
	}

	// WS : Ejecuta petición de Crear Usuario contra el servidor
	private class WebServiceCrearUsuario extends
			AsyncTask<String, Void, Boolean> {

		private String resultadoWS;

		@Override
		protected Boolean doInBackground(String... valores) {
			Boolean resultado;
			try {
				// Instancia el WS
				LoginWebServices ws = new LoginWebServices();

				// Llama al WS
				this.resultadoWS = ws.llamarCrearUsuario(valores[0],
						MyEncrypter.md5(valores[1]), valores[2]);

				// Abre el DB y guarda todos los ajustes
				datasource.open();

				// Verifica si no hubo error con la conexión
				if (Validadores.tryParseLong(this.resultadoWS)) {
					// Carga el id del usuario y el correo
					ajuste.setIdUsuario(Long.parseLong(this.resultadoWS));
					ajuste.setCorreo(valores[0]);

					// Actualiza los ajustes
					datasource.actualizarAjustes(ajuste);

					resultado = true;
				} else {
					resultado = false;
				}
			} catch (ClientProtocolException e) {
				resultado = false;
			} catch (IOException e) {
				resultado = false;
			} finally {
				datasource.close();
			}

			return resultado;
		}

		// Muestra el mensaje del progress dialog - antes del WS
		@Override
		protected void onPreExecute() {
			progreso = ProgressDialog.show(context, "",
					context.getString(R.string.mensaje_espere), true);
		}

		// Borra el progress dialog y muestra el resultado - después del WS
		@Override
		protected void onPostExecute(Boolean resultado) {
			// Cerrar el Progress Dialog
			progreso.dismiss();

			if (resultado) {
				// Si todo andó bien

				// Mensaje de exito
				Toast.makeText(context,
						context.getString(R.string.crear_usuario_exito),
						Toast.LENGTH_LONG).show();

				// Va a la actividad de login
				startActivity(new Intent(context, LoginActivity.class));
				finish();
			} else {
				// Hubo algún error

				// Verifica si el usuario ya existe
					if (TextUtils.equals(this.resultadoWS,
							"error_registrar_duplicado")) {
						// Mensaje de usuario duplicado
						Toast.makeText(
								context,
								context.getString(R.string.mensaje_error_usuario_duplicado),
								Toast.LENGTH_LONG).show();
					} else {
						// Cualquier otro error
						Toast.makeText(
								context,
								context.getString(R.string.mensaje_error_servidor_proceso),
								Toast.LENGTH_LONG).show();
					}
				}
		}
	}
}
