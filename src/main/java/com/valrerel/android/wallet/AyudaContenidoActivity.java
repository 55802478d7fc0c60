/*
 * Displays one help topic chosen by the "contenido" int extra. onCreate reads the extra into the
 * contenido field, then inicializar sets the action-bar title and body text for that topic. The
 * nav button finishes the activity and the banner opens a web page.
 */
package com.valrerel.android.wallet;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

public class AyudaContenidoActivity extends Activity implements View.OnClickListener {
	
	/**
	 * Topic currently shown; it is set once in onCreate before inicializar reads it.
	 */
	int contenido;
	
	/**
	 * Values that AyudaActivity sends under the "contenido" extra; each one selects a title and a
	 * help string in inicializar.
	 */
	public static final int CUENTAS = 0;
	public static final int EGRESOS = 1;
	public static final int INGRESOS = 2;
	public static final int LISTADOS = 3;
	public static final int PROVEEDORES = 4;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ayuda_contenido);
		
        Button btnAtras = (Button) findViewById(R.id.actionbar_nav_btn);
		btnAtras.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.lista_izquierda));
		btnAtras.setOnClickListener(this);
		
		// recuperar parametro de la opcion de menu
        Intent parametros = getIntent();
        // A missing extra defaults to CUENTAS, so launching this screen without it shows the
        // accounts help.
        contenido = parametros.getIntExtra("contenido", CUENTAS);
        inicializar();
		
        ImageView banner = (ImageView) findViewById(R.id.adViewImage);
        banner.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://m.app-maker.example"));
				AyudaContenidoActivity.this.startActivity(browserIntent);
			}
		});
	}
	
	private void inicializar() {
		TextView tituloActionBar = (TextView) this.findViewById(R.id.actionbar_title);
		TextView tvContenido = (TextView) this.findViewById(R.id.texto_contenido_ayuda);
		// A value outside 0–4 matches no case, which leaves the title and the text as the layout
		// defines them.
		switch (contenido) {
		case CUENTAS:
			tituloActionBar.setText(R.string.dashboard_btn_cuentas);
			tvContenido.setText(R.string.ayuda_cuentas);
			break;
		case INGRESOS:
			tituloActionBar.setText(R.string.dashboard_btn_ingresos);
			tvContenido.setText(R.string.ayuda_ingresos);
			break;
		case EGRESOS:
			tituloActionBar.setText(R.string.dashboard_btn_egresos);
			tvContenido.setText(R.string.ayuda_egresos);
			break;
		case PROVEEDORES:
			tituloActionBar.setText(R.string.dashboard_btn_proveedores);
			tvContenido.setText(R.string.ayuda_proveedores);
			break;
		case LISTADOS:
			tituloActionBar.setText(R.string.dashboard_btn_listados);
			tvContenido.setText(R.string.ayuda_listados);
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.actionbar_nav_btn:
			finish();
			break;
		}
	}
	

}
