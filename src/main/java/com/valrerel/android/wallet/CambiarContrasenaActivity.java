/*
 * Lets the user change their password on the server. onCreate loads the first stored Ajuste for
 * the account email and user id. onClick checks the fields locally and, if they pass, starts
 * WebServiceCambiar, which calls the login web service off the UI thread and turns the reply into
 * a message. onPostExecute shows that message and closes the screen only on success.
 */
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

public class CambiarContrasenaActivity extends Activity implements View.OnClickListener {
	
	private Validadores validador;
	private ProgressDialog progreso;
	private AjustesDataSource datasource;
	/**
	 * Settings row read once in onCreate; it supplies the email sent to the server and the id the
	 * server's reply is checked against.
	 */
	private Ajuste ajuste;
	private Context context;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cambiar_contrasena);
		context = this;
		
		Button btnAtras = (Button) findViewById(R.id.actionbar_nav_btn);
        btnAtras.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.home));
        btnAtras.setOnClickListener(this);
        
        datasource = new AjustesDataSource(this);
        datasource.open();
        // At least one Ajuste row must exist, since get(0) is taken. The datasource is closed
        // right after, so later code uses only this in-memory copy.
        ajuste = datasource.seleccionarTodosAjustes().get(0);
        datasource.close();
        
        validador = new Validadores(this);
        
        TextView tituloActionBar = (TextView) this.findViewById(R.id.actionbar_title);
    	tituloActionBar.setText(R.string.cambiar_contrasena_titulo);
		
    	TextView correo = (TextView) findViewById(R.id.cambiar_contrasena_titulo);
    	correo.setText(correo.getText() + ": " + ajuste.getCorreo());
    	
    	Button btn = (Button) findViewById(R.id.cambiar_contrasena_btn);
    	btn.setOnClickListener(this);
    	
    	ImageView banner = (ImageView) findViewById(R.id.adViewImage);
        banner.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://m.app-maker.example"));
				CambiarContrasenaActivity.this.startActivity(browserIntent);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.actionbar_nav_btn:
			finish();
			break;
		case R.id.cambiar_contrasena_btn:
			String correo = ajuste.getCorreo();
			String passwordViejo = ((EditText) this.findViewById(R.id.cambiar_contrasena_password_viejo)).getText().toString();
    		String password = ((EditText) this.findViewById(R.id.cambiar_contrasena_password)).getText().toString();
    		String confirmar = ((EditText) this.findViewById(R.id.cambiar_contrasena_confirmar)).getText().toString();
    		// The old password only has to be non-empty. The new password and its confirmation go
    		// to validarDatosUsuario, which returns "OK" when they pass and otherwise a message
    		// that is shown as a toast.
    		if (TextUtils.isEmpty(passwordViejo)) {
				String validacion = getString(R.string.validacion_vacio) + " "
						+ getString(R.string.cambiar_contrasena_password_viejo);
				Toast.makeText(this, validacion, Toast.LENGTH_LONG).show();		
            }
    		else {
    			String validacion = validador.validarDatosUsuario(correo, password, confirmar);
        		if (TextUtils.equals(validacion, "OK")) {
        			// Arguments go in the order email, old password, new password, matching
        			// valores[0], [1] and [2] in doInBackground.
        			new WebServiceCambiar().execute(correo, passwordViejo, password);
        		}
            	else {
            		Toast.makeText(this, validacion, Toast.LENGTH_LONG).show();
            	}
    		}
			break;
		}
	}
	
	private class WebServiceCambiar extends AsyncTask<String, Void, String> {
		@Override
    	protected String doInBackground(String... valores) {
    		String respuesta;
    		try {
				LoginWebServices l = new LoginWebServices();
				// Both passwords go through MyEncrypter.md5 before being sent; the email is sent
				// as stored.
				String resultado = l.llamarCambiarContrasena(valores[0], MyEncrypter.md5(valores[1]), MyEncrypter.md5(valores[2]));
				
				// Validar campo de salida
				if (Validadores.tryParseLong(resultado)) {
					// si la salida es un campo numerico es
					// el id del usuario cuya contraseña se cambio
					Long idCambio = Long.parseLong(resultado);
					// A numeric reply counts as success only when it matches the stored user id.
					// For example, reply "42" with stored id 42 gives the ok message, and any
					// other number gives the generic server error.
					if (ajuste.getIdUsuario() == idCambio) {
						respuesta = CambiarContrasenaActivity.this.context.getString(R.string.cambiar_contrasena_ok);
					}
					else {
						respuesta = CambiarContrasenaActivity.this.context.getString(R.string.mensaje_error_servidor_proceso);
					}
				}
				else {
					// Only the reply "error_cambio_contrasena" maps to the specific change-error
					// message. Any other non-numeric text, and any network exception caught below,
					// gives the generic server error.
					if (TextUtils.equals(resultado, "error_cambio_contrasena")) {
						respuesta = CambiarContrasenaActivity.this.context.getString(R.string.cambiar_contrasena_error);
					}
					else {
						respuesta = CambiarContrasenaActivity.this.context.getString(R.string.mensaje_error_servidor_proceso);
					}
				}
			} catch (ClientProtocolException e) {
				respuesta = CambiarContrasenaActivity.this.context.getString(R.string.mensaje_error_servidor_proceso);
			} catch (IOException e) {
				respuesta = CambiarContrasenaActivity.this.context.getString(R.string.mensaje_error_servidor_proceso);
			}
    		return respuesta;
    	}
    	
		@Override
		protected void onPreExecute() {
    		// The dialog is kept in progreso so that onPostExecute, which runs on the UI thread,
    		// can dismiss it.
    		progreso = ProgressDialog.show(CambiarContrasenaActivity.this.context,"", 
    	                CambiarContrasenaActivity.this.context.getString(R.string.mensaje_espere), true);
    	}

		@Override
		protected void onPostExecute(String resultado) {
			//Ocultar progreso
            progreso.dismiss();
            
            //Mostrar mensaje con el resultado del cambio
            Toast.makeText(CambiarContrasenaActivity.this.context, resultado, Toast.LENGTH_LONG).show();
            // doInBackground returns only message text, so success is detected by comparing that
            // text with the same ok string it used.
            if (TextUtils.equals(resultado, 
            		CambiarContrasenaActivity.this.context.getString(R.string.cambiar_contrasena_ok))) {
            	finish();
            }
    	}
	}

}
