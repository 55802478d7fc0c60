/*
 * Shows a splash screen while a background thread reads the first stored settings record and picks
 * the next screen: account creation for user id -1, login for a known user with no open session,
 * and the wallet when the remote session check returns a number. The thread then waits up to
 * _splashTime milliseconds in 100 ms steps, closes the data source, finishes this activity and
 * starts the chosen one. Network failures still open the wallet but add an "errorDeConexion"
 * extra.
 */
package com.valrerel.android.wallet;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.valrerel.android.wallet.db.Ajuste;
import com.valrerel.android.wallet.db.AjustesDataSource;
import com.valrerel.android.wallet.utils.Validadores;
import com.valrerel.android.wallet.ws.LoginWebServices;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;

/**
 * Activity que muestra la página de "splash" o de presentacion de la app
 *
 */
public class SplashActivity extends Activity {
	
	Context context;
	private AjustesDataSource datasource;
	private Ajuste ajuste;
	
	/**
	 * Default target, kept when the user id is neither -1 nor positive, for example 0.
	 */
	Class<?> clase = CrearUsuarioActivity.class;
	
	/**
	 * Background Lock
	 */
	protected boolean _active = true;
	
	/**
	 * Tiempo Ocioso
	 */
	protected int _splashTime = 1000; // time to display the splash screen in ms
/** Called when the activity is first created. */
@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash);
       
        context = this;
        
        // Thread para mostrar la imagen de splashscreen
		Thread splashThread = new Thread() {
			@Override
			public void run() {
				Boolean errorDeConexion = false;
				
				try {
					
					datasource = new AjustesDataSource(context);
					datasource.open();
					
					// Primer registro de ajustes
					ajuste = datasource.seleccionarTodosAjustes().get(0);
					
					
					if (ajuste.getIdUsuario() == -1) {
				        clase =  CrearUsuarioActivity.class;
					} else if (ajuste.getIdUsuario() > 0 && ajuste.getSesionIniciada() == false){
				        clase =  LoginActivity.class;
					} else if (ajuste.getIdUsuario() > 0 && ajuste.getSesionIniciada() == true) {
						
						LoginWebServices ws = new LoginWebServices();
						String resultado = ws.llamarSesionVerificar(ajuste.getIdUsuario(), ajuste.getValor());
						
						// The session counts as valid only if the service reply parses as a long;
						// any other text sends the user to account creation.
						if (Validadores.tryParseLong(resultado)) {
							clase = WalletActivity.class;
						} else {
							clase =  CrearUsuarioActivity.class;
						}
					}
					
					int waited = 0;
					// With 1000 ms this sleeps ten times; clearing _active ends the wait early.
					while(_active && (waited < _splashTime)) {
						sleep(100);
						if(_active) {
							waited += 100;
						}
					}
				} catch(InterruptedException e) {
					clase =  CrearUsuarioActivity.class;
				} catch (ClientProtocolException e) {
					// Both network failures still open the wallet, and errorDeConexion adds the
					// extra below.
					errorDeConexion = true;
					clase = WalletActivity.class;
				} catch (IOException e) {
					errorDeConexion = true;
					clase = WalletActivity.class;
				} finally {
					// Runs on every exit path, so the next activity is launched even after an
					// interrupt or a network error.
					datasource.close();
					finish();
					// Lanza la aplicacion principal de la app
					Intent intent = new Intent(context, clase);
					
					if (errorDeConexion) {
						intent.putExtra("errorDeConexion", true);
					}
					
					startActivity(intent);
		    	}
			}
		};
			
			splashThread.start();
                        
	}

}
