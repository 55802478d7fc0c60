/*
 * Shows a pie chart of a CategorySeries that the caller passes in the launching Intent, drawn with
 * the AChartEngine library. onCreate loads the first settings row, reads the chart kind and
 * optional date strings from the Intent, then calls cargarGrafico. cargarGrafico builds one
 * colored renderer per category and, for the expense-summary kind, inserts the chart view into the
 * layout. Tapping a slice shows a toast with its category and value. The back button finishes the
 * activity, and onDestroy closes the settings data source that onCreate opened.
 */
package com.valrerel.android.wallet;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valrerel.android.wallet.db.Ajuste;
import com.valrerel.android.wallet.db.AjustesDataSource;
import com.valrerel.android.wallet.utils.Validadores;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.model.CategorySeries;
import org.achartengine.model.SeriesSelection;
import org.achartengine.renderer.DefaultRenderer;
import org.achartengine.renderer.SimpleSeriesRenderer;

public class VistaGraficos extends Activity implements View.OnClickListener {

	// Tipos de gráficos
	public static final int GRAFICO_RESUMEN_EGRESO = 0;
	
	/**
	 * Palette cycled by slice index: with 14 categories, slice 12 takes COLORS[0] again and slice
	 * 13 takes COLORS[1], since 12 % 12 = 0 and 13 % 12 = 1.
	 */
	private static int[] COLORS = new int[] {
		Color.parseColor("#3366CC"), Color.parseColor("#DC3911"), Color.parseColor("#FE9900"), 
		Color.parseColor("#109618"), Color.parseColor("#980098"), Color.parseColor("#0099C6"), 
		Color.parseColor("#DD4477"), Color.parseColor("#66AA00"), Color.parseColor("#B82E2E"), 
		Color.parseColor("#316395"), Color.parseColor("#994499"), Color.parseColor("#22AA99")
		};		
	
	Context context;
	Ajuste ajustes;
	 
	/**
	 * Holds the chart-wide settings plus one SimpleSeriesRenderer per category, all filled in
	 * cargarGrafico before the chart view is created from it.
	 */
	DefaultRenderer mRenderer;
	GraphicalView mChart;
	
	AjustesDataSource ajustesDS;

    // Gráfico
    CategorySeries valoresGraficador;
	
	/**
	 * Chart kind from the caller, defaulting to GRAFICO_RESUMEN_EGRESO when the Intent has no
	 * "vistaId" extra; any other value matches no case in cargarGrafico, so no chart is added.
	 */
	int vistaId; 
	
	String fechaInicio, fechaFin;
	
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vista_graficos);
        
        // ActionBar Atras
        Button btnAtras = (Button) findViewById(R.id.actionbar_nav_btn);
        btnAtras.setBackgroundDrawable(getResources().getDrawable(R.drawable.lista_izquierda));
        btnAtras.setOnClickListener(this);
        
        context = this;

		ajustesDS = new AjustesDataSource(context);
		ajustesDS.open();
		// Only the first settings row is used, and the call assumes the table holds at least one
		// row.
		ajustes = ajustesDS.seleccionarTodosAjustes().get(0);
		
		Intent intent = getIntent();
		vistaId	= intent.getIntExtra("vistaId", GRAFICO_RESUMEN_EGRESO);
		// Missing date extras are stored as empty strings rather than null.
		fechaInicio = ((intent.getStringExtra("fechaInicio") == null) ? "" : intent.getStringExtra("fechaInicio"));
		fechaFin = ((intent.getStringExtra("fechaFin") == null) ? "" : intent.getStringExtra("fechaFin"));
		
		// The series arrives serialized in the Intent and must be non-null, because cargarGrafico
		// calls getItemCount on it.
		valoresGraficador = (CategorySeries) intent.getSerializableExtra("valoresGraficador");

		// Cargar el gráfico
        cargarGrafico();
        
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
		// Pairs with the open() call in onCreate, so the data source stays open for the whole life
		// of the activity.
		ajustesDS.close();
	}	
	
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.actionbar_nav_btn:
				finish();
				break;				
		}
	}

    /**
     * Must run after valoresGraficador and vistaId are set, because it sizes the renderers from
     * the series and picks the chart by vistaId.
     */
    private void cargarGrafico() {
        LinearLayout chart = (LinearLayout) findViewById(R.id.vista_graficos_chart);
        
		mRenderer = new DefaultRenderer();
		mRenderer.setApplyBackgroundColor(false);
		mRenderer.setChartTitleTextSize(20);
		mRenderer.setLabelsTextSize(15);
		mRenderer.setLegendTextSize(15);
		// Margins in AChartEngine's top, left, bottom, right order.
		mRenderer.setMargins(new int[] { 20, 30, 15, 0 });
		mRenderer.setStartAngle(90);
		// With the legend hidden, a category name is only visible through the toast shown when its
		// slice is tapped.
		mRenderer.setShowLegend(false);
		mRenderer.setZoomEnabled(true);
		mRenderer.setZoomButtonsVisible(true);
		// Click handling is turned on so that the listener below can ask the chart which slice was
		// tapped.
		mRenderer.setClickEnabled(true);

		// Renderers are added in series order, so slice i is drawn with renderer i and its color.
		for (int i = 0; i < valoresGraficador.getItemCount(); i++) {
		  SimpleSeriesRenderer r = new SimpleSeriesRenderer();
		  r.setColor(COLORS[i % COLORS.length]);
		  r.setDisplayChartValues(true);
		  mRenderer.addSeriesRenderer(r);
		}
        
        switch(vistaId) {
        	case GRAFICO_RESUMEN_EGRESO:
        		
        		((TextView)findViewById(R.id.actionbar_title)).setText(R.string.grafico_egresos_titulo);
        		
        		 mChart = ChartFactory.getPieChartView(context, valoresGraficador, mRenderer);
		         mChart.setOnClickListener(new View.OnClickListener() {
		        	        @Override
		        	        public void onClick(View v) {
		        	          // Null means the tap hit no slice, so the toast is skipped in that
		        	          // case.
		        	          SeriesSelection seriesSelection = mChart.getCurrentSeriesAndPoint();
		        	          if (seriesSelection != null) {
		       	            // The point index doubles as the category index because the pie has
		       	            // one point per category; tapping the third slice shows the third
		       	            // category name, a colon, and its value formatted by
		       	            // Validadores.doubleAStringDosDecimales.
		       	            Toast.makeText(VistaGraficos.this, valoresGraficador.getCategory(seriesSelection.getPointIndex()) + ": " +
		        	            		Validadores.doubleAStringDosDecimales(seriesSelection.getValue()), Toast.LENGTH_SHORT).show();
		        	          }
		        	        }
		         });

		         chart.addView(mChart, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
        		break;
        }
    }
}
