package com.valrerel.android.wallet;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.valrerel.android.wallet.db.Ajuste;
import com.valrerel.android.wallet.db.AjustesDataSource;
import com.valrerel.android.wallet.db.Categoria;
import com.valrerel.android.wallet.db.CuentasDataSource;
import com.valrerel.android.wallet.utils.Validadores;
import com.valrerel.android.wallet.ws.CategoriasWebServices;
import com.valrerel.android.wallet.ws.CategoriasXMLParser;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

import org.apache.http.client.ClientProtocolException;

public class CategoriasListActivity extends ListActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	// Atributos
	Context context;
	ProgressDialog progreso;
	List<Categoria> lista;
	int seleccionado;
	Ajuste ajustes;
	// DS
	AjustesDataSource ajustesDS;

	// Constantes
	final int CREAR = 0;
	final int EDITAR = 1;
	final int ELIMINAR_VALIDACION = 2;

	// EVENTO : Cuando se crea la actividad por primera vez
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.categorias_list);

		// Configura el action bar
		TextView titulo = (TextView) findViewById(R.id.actionbar_title);
		titulo.setText(R.string.categorias_titulo);

		Button btnAtras = (Button) findViewById(R.id.actionbar_nav_btn);
		btnAtras.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.home));
		btnAtras.setOnClickListener(this);

		Button btnNuevo = (Button) findViewById(R.id.actionbar_det_btn);
		btnNuevo.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.nuevo_derecha));
		btnNuevo.setOnClickListener(this);

		// Asigna el evento del click en un item del listado
		getListView().setOnItemClickListener(this);

		// Crear el contexto
		context = this;

		// Seleccionar el DS y obtener los ajustes
		ajustesDS = new AjustesDataSource(context);
		ajustesDS.open();
		ajustes = ajustesDS.seleccionarTodosAjustes().get(0);

		// Obtiene la información del servidor
		new WebServiceSeleccionar().execute(ajustes.getIdUsuario());

		// Lista flotante
		registerForContextMenu(getListView());

		// Banner
		ImageView banner = (ImageView) findViewById(R.id.adViewImage);
		banner.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri
						.parse("http://m.walletapp.example"));

				startActivity(browserIntent);
			}
		});
	}

	// EVENTO : Cuando se destruye la actividad
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cerrar DS
		ajustesDS.close();
	}

	// EVENTO : Cuando se selecciona un item de la lista flotante
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		// Identifica la categoría que seleccionó el usuario
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		Categoria c = (Categoria) getListAdapter().getItem(info.position);

		if (TextUtils.equals(c.getPrestamo(), "s")) {
			Toast.makeText(context,
					context.getString(R.string.categorias_solo_lectura),
					Toast.LENGTH_LONG).show();
		} else {
			// Crear el menu flotante
			MenuInflater inflater = getMenuInflater();
			inflater.inflate(R.menu.menu_abm, menu);
			menu.setHeaderTitle(c.getNombre());
		}
	}

	// EVENTO : Cuando se selecciona un item del menu de opciones (Editar /
	// Eliminar)
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		boolean resultado = true;

		// Identifica la categoría que seleccionó el usuario
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();
		seleccionado = info.position;

		// Lee la categoría seleccionada
		Categoria o = (Categoria) getListAdapter().getItem(seleccionado);

		// Valida si no es un mensaje
		if (o.getId() > 0) {
			switch (item.getItemId()) {

			case R.id.menu_abm_editar:
				showDialog(EDITAR);
				break;
			case R.id.menu_abm_eliminar:
				showDialog(ELIMINAR_VALIDACION);
				break;
			default:
				resultado = super.onContextItemSelected(item);
			}
		} else {
			resultado = super.onContextItemSelected(item);
		}

		return resultado;
	}

	// EVENTO : Obtiene y crea el modal dialog solicitado
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;

		// Contruye el dialog segun el id recibido
		switch (id) {
		default:
			dialog = null;
			break;

		case ELIMINAR_VALIDACION:

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(context.getString(R.string.mensaje_eliminar_esta_seguro))
					.setCancelable(false)
					.setPositiveButton(
							context.getString(R.string.mensaje_si),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									Categoria c = (Categoria) getListAdapter()
											.getItem(seleccionado);
									new WebServiceEliminar().execute(
											String.valueOf(c.getId()),
											String.valueOf(ajustes
													.getIdUsuario()));
								}
							})
					.setNegativeButton(
							context.getString(R.string.mensaje_no),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									dialog.cancel();
								}
							});
			dialog = builder.create();
			break;

		case CREAR:
			dialog = new Dialog(context);
			dialog.setContentView(R.layout.categorias_detalle);
			dialog.setTitle(R.string.categorias_nuevo);
			final Dialog dialogoCrear = dialog;

			Button botonCrear = (Button) dialog.findViewById(R.id.categorias_detalle_btn);
			botonCrear.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					EditText e = (EditText) dialogoCrear
							.findViewById(R.id.categorias_detalle_nombre);

					if (!TextUtils.isEmpty(e.getText().toString())) {
						// Validó que la cajita no estuviera vacía
						// Recupera los valores del resto de los controles

						RadioButton ingreso = (RadioButton) dialogoCrear
								.findViewById(R.id.categorias_detalle_ingreso);

						// Invoca el WS
						new WebServiceInsertar().execute(e.getText()
								.toString(), (ingreso.isChecked()) ? "i" : "e",
								"n", String.valueOf(ajustes.getIdUsuario()));

						// Cerrar dialog
						dismissDialog(CREAR);
					} else {
						Toast.makeText(
								context,
								context.getString(R.string.validacion_vacio)
										+ " " + context.getString(R.string.categorias_nombre),
								Toast.LENGTH_LONG).show();
					}
				}
			});

			break;
		case EDITAR:
			dialog = new Dialog(context);
			dialog.setContentView(R.layout.categorias_detalle);
			dialog.setTitle(R.string.menu_abm_editar);
			final Dialog dialogoEditar = dialog;

			Button botonEditar = (Button) dialog.findViewById(R.id.categorias_detalle_btn);
			botonEditar.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					EditText e = (EditText) dialogoEditar
							.findViewById(R.id.categorias_detalle_nombre);

					if (!TextUtils.isEmpty(e.getText().toString())) {
						// Validó que la cajita no estuviera vacía
						Categoria c = (Categoria) getListAdapter().getItem(
								seleccionado);

						// Recupera los valores del resto de los controles

						RadioButton ingreso = (RadioButton) dialogoEditar
								.findViewById(R.id.categorias_detalle_ingreso);

						// Invoca el WS
						new WebServiceEditar().execute(String.valueOf(c
								.getId()), e.getText().toString(),
								(ingreso.isChecked()) ? "i" : "e", "n",
								String.valueOf(ajustes.getIdUsuario()));

						// Cerrar dialog
						dismissDialog(EDITAR);
					} else {
						Toast.makeText(
								context,
								context.getString(R.string.validacion_vacio)
										+ " " + context.getString(R.string.categorias_nombre),
								Toast.LENGTH_LONG).show();
					}
				}
			});

			break;
		}

		return dialog;
	}

	// EVENTO : Abre el modal segun el ID solicitado
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		// Prepara el dialog segun el id recibido
		switch (id) {
		case ELIMINAR_VALIDACION:
			break;
		case CREAR:
			//Limpia los valores anteriores por si tenían algo
			TextView nombreNuevo = (TextView) dialog.findViewById(R.id.categorias_detalle_nombre);
			nombreNuevo.setText("");
			
			RadioButton ingresoNuevo = (RadioButton) dialog.findViewById(R.id.categorias_detalle_ingreso);
			ingresoNuevo.setChecked(false);
			
			RadioButton egresoNuevo = (RadioButton) dialog.findViewById(R.id.categorias_detalle_egreso);
			egresoNuevo.setChecked(true);
			
			break;
		case EDITAR:
			Categoria c = (Categoria) getListAdapter().getItem(seleccionado);

			TextView t = (TextView) dialog.findViewById(R.id.categorias_detalle_nombre);
			t.setText(c.getNombre());
			RadioButton ingreso = (RadioButton) dialog.findViewById(R.id.categorias_detalle_ingreso);
			ingreso.setChecked(TextUtils.equals(c.getTipo(), "i"));
			RadioButton egreso = (RadioButton) dialog.findViewById(R.id.categorias_detalle_egreso);
			egreso.setChecked(TextUtils.equals(c.getTipo(), "e"));

			break;
		}
	}

	// EVENTO : Click en los botones del action bar
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.actionbar_nav_btn:
			finish();
			break;

		case R.id.actionbar_det_btn:
			showDialog(CREAR);
			break;
		}

	}

	// EVENTO : Cuando se selecciona un elemento del listado
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Recupera el item seleccionado
		Categoria c = (Categoria) getListAdapter().getItem(position);

		// Valida si no es un mensaje
		if (c.getId() < 0) {
			return;
		}

		// Lanza siguiente activity
		Intent i = new Intent(context, CuentasListActivity.class);
		i.putExtra("categoria_id", c.getId());
		i.putExtra("nombre", c.getNombre());
		i.putExtra("tipo", c.getTipo());
		i.putExtra("prestamo", c.getPrestamo());
		startActivity(i);
	}

	// FUNCION : Recarga la información en el listado, según la operación
	// solicitada
	protected void recargarDatos(int operacion, Categoria nuevaCategoria) {
		// nuevaCategoria puede venir nulo cuando se refresca el listado o se
		// elimina una categoría

		ArrayAdapter<Categoria> adaptador = (ArrayAdapter<Categoria>) getListAdapter();

		// Verifica la operación
		switch (operacion) {
		case CREAR:
			// Borra si tiene un elemento vacío
			Categoria sinItems = adaptador.getItem(0);
			if (TextUtils.equals(
					getString(R.string.mensaje_lista_sin_items),
					sinItems.getNombre())) {
				adaptador.clear();
			}

			// Agrega y ordena
			adaptador.add(nuevaCategoria);
			adaptador.sort(null);
			break;
		case EDITAR:
			adaptador.getItem(seleccionado).setId(nuevaCategoria.getId());
			adaptador.getItem(seleccionado).setNombre(nuevaCategoria.getNombre());
			adaptador.getItem(seleccionado).setTipo(nuevaCategoria.getTipo());
			adaptador.getItem(seleccionado).setPrestamo(nuevaCategoria.getPrestamo());
			adaptador.sort(null);
			break;
		case ELIMINAR_VALIDACION:
			// Elimina el id del listado
			lista.remove(seleccionado);
			break;
		}

		// Si la lista se quedó vacía, agrega un item que indica que la lista
		// se quedó vacía

		if (adaptador.getCount() == 0) {
			Categoria c = new Categoria();
			c.setId(-1);
			c.setNombre(getString(R.string.mensaje_lista_sin_items));
			adaptador.add(c);
		}

		// Refresca la vista de la lista
		adaptador.notifyDataSetChanged();
	}

	// WS : Ejecuta petición de Borrar Categoría contra el servidor
	private class WebServiceEliminar extends AsyncTask<String, Void, Boolean> {
		@Override
		protected Boolean doInBackground(String... params) {
			Boolean resultado;
			try {
				// Instancia el WS
				CategoriasWebServices ws = new CategoriasWebServices();

				// Carga los datos de la categoría a eliminar
				Categoria c = new Categoria();
				c.setId(Long.valueOf(params[0]));

				// Llama al WS
				String resultadoWS = ws.eliminar(c,
						Long.valueOf(params[1]));

				// Verifica si no hubo error con la conexión
				if (Validadores.tryParseLong(resultadoWS)) {
					resultado = true;
				} else {
					resultado = false;
				}
			} catch (ClientProtocolException e) {
				resultado = false;
			} catch (IOException e) {
				resultado = false;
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
				recargarDatos(ELIMINAR_VALIDACION, null);
			} else {
				// Si hubo errores
				Toast.makeText(context,
						context.getString(R.string.mensaje_error_servidor_proceso),
						Toast.LENGTH_LONG).show();
			}
		}
	};

	// WS : Ejecuta petición de Insertar Categoría contra el servidor
	private class WebServiceInsertar extends AsyncTask<String, Void, Categoria> {
		@Override
		protected Categoria doInBackground(String... params) {
			Categoria resultado;
			try {
				// Instancia el WS
				CategoriasWebServices ws = new CategoriasWebServices();

				// Carga los datos de la categoria a insertar
				Categoria c = new Categoria();
				c.setNombre(params[0]);
				c.setTipo(params[1]);
				c.setPrestamo(params[2]);

				// Llama al WS
				String resultadoWS = ws.insertar(c, Long.valueOf(params[3]));

				// Verifica si no hubo error con la conexión
				if (Validadores.tryParseLong(resultadoWS)) {
					// Carga el id asignado por el WS a la categoria
					c.setId(Long.valueOf(resultadoWS));
					resultado = c;
				} else {
					resultado = null;
				}
			} catch (ClientProtocolException e) {
				resultado = null;
			} catch (IOException e) {
				resultado = null;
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
		protected void onPostExecute(Categoria resultado) {
			// Cerrar el Progress Dialog
			progreso.dismiss();

			if (resultado != null) {
				recargarDatos(CREAR, resultado);
			} else {
				// Si hubo errores
				Toast.makeText(context,
						context.getString(R.string.mensaje_error_servidor_proceso),
						Toast.LENGTH_LONG).show();
			}
		}
	};

	// WS : Ejecuta petición de Editar Categoría contra el servidor
	private class WebServiceEditar extends AsyncTask<String, Void, Categoria> {
		@Override
		protected Categoria doInBackground(String... params) {
			Categoria resultado;
			try {
				// Instancia el WS
				CategoriasWebServices ws = new CategoriasWebServices();

				// Carga los datos de la categoria a editar
				Categoria c = new Categoria();
				c.setId(Long.valueOf(params[0]));
				c.setNombre(params[1]);
				c.setTipo(params[2]);
				c.setPrestamo(params[3]);

				// Llama al WS
				String resultadoWS = ws.editar(c, Long.valueOf(params[4]));

				// Verifica si no hubo error con la conexión
				if (Validadores.tryParseLong(resultadoWS)) {
					resultado = c;
					
					// Cambia el tipo de las cuentas relacionadas
					CuentasDataSource cuentasDS = new CuentasDataSource(context);
					cuentasDS.open();
					cuentasDS.actualizarTipoPorCategoria(resultado.getId(), resultado.getTipo());
					cuentasDS.close();
				} else {
					resultado = null;
				}
			} catch (ClientProtocolException e) {
				resultado = null;
			} catch (IOException e) {
				resultado = null;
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
		protected void onPostExecute(Categoria resultado) {
			// Cerrar el Progress Dialog
			progreso.dismiss();

			if (resultado != null) {
				recargarDatos(EDITAR, resultado);
			} else {
				// Si hubo errores
				Toast.makeText(context,
						context.getString(R.string.mensaje_error_servidor_proceso),
						Toast.LENGTH_LONG).show();
			}
		}
	};

	// WS : Ejecuta petición de Seleccionar Categorias contra el servidor
	private class WebServiceSeleccionar extends
			AsyncTask<Long, Void, Boolean> {

		ArrayAdapter<Categoria> adaptador;

		@Override
		protected Boolean doInBackground(Long... params) {
			boolean resultado;
			String resultadoWS;
			CategoriasXMLParser parser;

			try {
				// Instancia el WS
				CategoriasWebServices ws = new CategoriasWebServices();

				// Llama al WS
				resultadoWS = ws.llamarListado(params[0]);

				// Parsea el XML
				parser = new CategoriasXMLParser(resultadoWS);
				lista = parser
						.llamarListado(ajustes.getIdUsuario());

				// Ordena y configura el adaptador
				Collections.sort(lista);
				adaptador = new ArrayAdapter<Categoria>(context,
						R.layout.celda_simple_un_texto, R.id.texto, lista);

				resultado = true;
			} catch (ClientProtocolException e) {
				resultado = false;
			} catch (IOException e) {
				resultado = false;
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
				runOnUiThread(setListAdapter);
				recargarDatos(-1, null);
			} else {
				// Si hubo errores
				Toast.makeText(context,
						context.getString(R.string.mensaje_error_servidor_proceso),
						Toast.LENGTH_LONG).show();
				finish();
			}
		}

		// Asigna el adaptador a la lista en el hilo de UI
		private Runnable setListAdapter = new Runnable() {
			public void run() {
				setListAdapter(adaptador);
			}
		};
	};
}
