/*
 * Shows the help menu screen. The action-bar nav button closes it, and each of five topic buttons
 * opens AyudaContenidoActivity with a "contenido" extra naming the topic. The activity itself
 * listens to all six buttons and onClick dispatches by view id, while the banner image uses a
 * separate listener that opens a web page.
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

public class AyudaActivity extends Activity implements View.OnClickListener {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ayuda);
		
	
        Button btnAtras = (Button) findViewById(R.id.actionbar_nav_btn);
		btnAtras.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.home));
		btnAtras.setOnClickListener(this);
		
		TextView tituloActionBar = (TextView) this.findViewById(R.id.actionbar_title);
		tituloActionBar.setText(R.string.menu_help);
		

		// Each topic button must exist in the ayuda layout, because a null result from
		// findViewById would make setOnClickListener throw here.
		Button btnAyudaCuentas = (Button) findViewById(R.id.btn_ayuda_cuentas);
		btnAyudaCuentas.setOnClickListener(this);
		Button btnAyudaEgresos = (Button) findViewById(R.id.btn_ayuda_egresos);
		btnAyudaEgresos.setOnClickListener(this);
		Button btnAyudaIngresos = (Button) findViewById(R.id.btn_ayuda_ingresos);
		btnAyudaIngresos.setOnClickListener(this);
		Button btnAyudaListados = (Button) findViewById(R.id.btn_ayuda_listados);
		btnAyudaListados.setOnClickListener(this);
		Button btnAyudaProveedores = (Button) findViewById(R.id.btn_ayuda_proveedores);
		btnAyudaProveedores.setOnClickListener(this);
		
		ImageView banner = (ImageView) findViewById(R.id.adViewImage);
        banner.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://m.app-maker.example"));
				AyudaActivity.this.startActivity(browserIntent);
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Each topic case builds an explicit intent carrying one of AyudaContenidoActivity's
		// constants under the key "contenido". That key and those values are what
		// AyudaContenidoActivity reads, so the two must change together; for example, tapping
		// btn_ayuda_egresos sends EGRESOS (1). Ids that match no case do nothing.
		switch (v.getId()) {
		case R.id.actionbar_nav_btn:
			finish();
			break;
		case R.id.btn_ayuda_cuentas:
			Intent cuentas = new Intent(AyudaActivity.this, AyudaContenidoActivity.class);
			cuentas.putExtra("contenido", AyudaContenidoActivity.CUENTAS);
			startActivity(cuentas);
			break;
		case R.id.btn_ayuda_proveedores:
			Intent proveedores = new Intent(AyudaActivity.this, AyudaContenidoActivity.class);
			proveedores.putExtra("contenido", AyudaContenidoActivity.PROVEEDORES);
			startActivity(proveedores);
			break;
		case R.id.btn_ayuda_ingresos:
			Intent ingresos = new Intent(AyudaActivity.this, AyudaContenidoActivity.class);
			ingresos.putExtra("contenido", AyudaContenidoActivity.INGRESOS);
			startActivity(ingresos);
			break;
		case R.id.btn_ayuda_egresos:
			Intent egresos = new Intent(AyudaActivity.this, AyudaContenidoActivity.class);
			egresos.putExtra("contenido", AyudaContenidoActivity.EGRESOS);
			startActivity(egresos);
			break;
		case R.id.btn_ayuda_listados:
			Intent listados = new Intent(AyudaActivity.this, AyudaContenidoActivity.class);
			listados.putExtra("contenido", AyudaContenidoActivity.LISTADOS);
			startActivity(listados);
			break;
		}
	}

}
