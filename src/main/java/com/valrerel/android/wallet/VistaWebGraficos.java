/*
 * Shows the expense chart as a server-rendered web page inside a WebView instead of drawing it on
 * the device. onCreate loads the first settings row for the user id and reads the chart kind and
 * optional date range from the Intent. cargarVistaWeb then posts those values as form data and
 * lets the WebView display the response. Back finishes the activity, and onDestroy closes the
 * settings data source.
 */
package com.valrerel.android.wallet;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.valrerel.android.wallet.db.Ajuste;
import com.valrerel.android.wallet.db.AjustesDataSource;
import com.valrerel.android.wallet.utils.WebServicesBase;

import org.apache.http.util.EncodingUtils;

public class VistaWebGraficos extends Activity implements View.OnClickListener {

	// Tipos de gráficos
	public static final int GRAFICO_RESUMEN_EGRESO = 0;

	
	Context context;
	Ajuste ajustes;
	 
	AjustesDataSource ajustesDS;
	
	int vistaId; 
	
	String fechaInicio, fechaFin;
	
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vista_web_graficos);
        
        // ActionBar Atras
        Button btnAtras = (Button) findViewById(R.id.actionbar_nav_btn);
        btnAtras.setBackgroundDrawable(getResources().getDrawable(R.drawable.lista_izquierda));
        btnAtras.setOnClickListener(this);
        
        context = this;

		ajustesDS = new AjustesDataSource(context);
		ajustesDS.open();
		// Row 0 supplies the user id sent in the POST body; the call assumes the settings table
		// has at least one row.
		ajustes = ajustesDS.seleccionarTodosAjustes().get(0);
		
		Intent intent = getIntent();
		vistaId	= intent.getIntExtra("vistaId", GRAFICO_RESUMEN_EGRESO);
		// Absent dates become empty strings, so the POST body then carries fecha_desde= or
		// fecha_hasta= with nothing after the equals sign.
		fechaInicio = ((intent.getStringExtra("fechaInicio") == null) ? "" : intent.getStringExtra("fechaInicio"));
		fechaFin = ((intent.getStringExtra("fechaFin") == null) ? "" : intent.getStringExtra("fechaFin"));

		// Cargar la web para mostrar el gráfico
        cargarVistaWeb();
        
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
	public void onDestroy() 
	{ 
		super.onDestroy(); 
		ajustesDS.close();
	}	
	
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.actionbar_nav_btn:
				finish();
				break;				
		}
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	private void cargarVistaWeb() {
		
		String url = ""; 
		WebView wv = (WebView) findViewById(R.id.vista_web_graficos_wv);

		// JavaScript is enabled for the chart page; the annotation on the method silences the lint
		// warning this call raises.
		wv.getSettings().setJavaScriptEnabled(true);
		// Setting a plain WebViewClient keeps link navigation inside this WebView instead of
		// handing it to an external browser.
		wv.setWebViewClient(new WebViewClient());
		
		switch(vistaId) {
			case GRAFICO_RESUMEN_EGRESO:
				((TextView)findViewById(R.id.actionbar_title)).setText(R.string.grafico_egresos_titulo);
				url = WebServicesBase.direccion("http://www.billetera.example/recursos/codigos/apps/billetera/listado_fechas_grafico.php");
				
			    // For example, user 7 with no dates gives
			    // usuario_id=7&fecha_desde=&fecha_hasta=&tipo=egresos.
			    String postData = "usuario_id=" + ajustes.getIdUsuario() +
						"&fecha_desde=" + fechaInicio + "&fecha_hasta=" + fechaFin +
						"&tipo=" + "egresos";
				// postUrl sends the body as an HTTP POST and loads the reply into the WebView; the
				// body string is converted to ISO-8859-1 bytes first.
				wv.postUrl(url, EncodingUtils.getBytes(postData, "ISO-8859-1"));
				break;
		}
	}
}
