package com.valrerel.android.wallet.ui;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.valrerel.android.wallet.R;
import com.valrerel.android.wallet.db.Egreso;
import com.valrerel.android.wallet.db.Ingreso;
import com.valrerel.android.wallet.utils.Validadores;

import java.util.List;

/** Celda para los ingresos y egresos */
public class CeldaIngresoEgresoArrayAdapter<T> extends ArrayAdapter<T> {
    /**
     * La actividad que llama al Adapter
     */
    private final Activity context;
    /**
     * Lista de objetos a mostrar en la celda
     */
    private final List<T> lista;
    /**
     * Una flag para saber si estamos mostrando ingresos o egresos
     */
    private boolean esIngreso = false;
    /**
     * Color para usar en el campo monto cuando se trata de un ingreso
     */
    private int colorTVMontoIngreso = Color.BLACK;
    /**
     * Color para usar en el campo monto cuando se trata de un egreso
     */
    private int colorTVMontoEgreso = Color.BLACK;

    /**
     * Constructor
     *
     * @param context Referencia a la actividad en la que se usa el Adapter
     * @param lista   Lista de objectos a mostrar
     */
    public CeldaIngresoEgresoArrayAdapter(Activity context,
                                          List<T> lista,
                                          boolean esIngreso) {
        super(context, R.layout.celda_ingreso_egreso, lista);
        this.context = context;
        this.esIngreso = esIngreso;
        this.lista = lista;
    }

    /**
     * Seteo el color a usar en el campo monto cuando se trata de un ingreso
     *
     * @param color El código del color
     */
    public void setColorTVMontoIngreso(int color) {
        this.colorTVMontoIngreso = color;
    }

    /**
     * Seteo el color a usar en el campo monto cuando se trata de un egreso
     *
     * @param color El código del color
     */
    public void setColorTVMontoEgreso(int color) {
        this.colorTVMontoEgreso = color;
    }

    /**
     * Construir la vista en la celda de la lista
     */
    @Override
    public View getView(int posicion, View rowView, ViewGroup parent) {
        View vista = rowView;
        ViewHolder viewHolder;

        if (vista == null) {
            LayoutInflater inflator = context.getLayoutInflater();
            vista = inflator.inflate(R.layout.celda_ingreso_egreso, null);
            viewHolder = new ViewHolder();
            viewHolder.tvFecha = (TextView) vista.findViewById(R.id.celda_ingreso_egreso_fecha);
            viewHolder.tvCuenta = (TextView) vista.findViewById(R.id.celda_ingreso_egreso_cuenta);
            viewHolder.tvProveedor = (TextView) vista.findViewById(R.id.celda_ingreso_egreso_proveedor);
            viewHolder.tvMonto = (TextView) vista.findViewById(R.id.celda_ingreso_egreso_monto);

            vista.setTag(viewHolder);
        }

        viewHolder = (ViewHolder) vista.getTag();
        T o = lista.get(posicion);
        if ((o instanceof Ingreso) || esIngreso) {
            Ingreso ingreso = (Ingreso) o;
            viewHolder.tvFecha.setText(ingreso.getFecha());
            viewHolder.tvCuenta.setText(ingreso.getCuenta().getNombre());
            viewHolder.tvProveedor.setText("");
            viewHolder.tvProveedor.setVisibility(View.INVISIBLE);
            viewHolder.tvMonto.setText(Validadores.doubleAStringDosDecimales(ingreso.getMonto()));
            viewHolder.tvMonto.setTextColor(colorTVMontoIngreso);
        } else {
            Egreso egreso = (Egreso) o;
            viewHolder.tvFecha.setText(egreso.getFecha());
            viewHolder.tvCuenta.setText(egreso.getCuenta().getNombre());
            viewHolder.tvProveedor.setText(egreso.getProveedor().getNombre());
            viewHolder.tvProveedor.setVisibility(View.VISIBLE);
            viewHolder.tvMonto.setText(Validadores.doubleAStringDosDecimales(egreso.getMonto()));
            viewHolder.tvMonto.setTextColor(colorTVMontoEgreso);
        }

        return vista;
    }

    /**
     * Los objetos que estamos recogiendo para mostrar
     */
    static class ViewHolder {
        public TextView tvFecha;
        public TextView tvCuenta;
        public TextView tvProveedor;
        public TextView tvMonto;
    }
}
