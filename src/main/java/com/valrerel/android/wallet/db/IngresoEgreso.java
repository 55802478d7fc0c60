/*
 * Shared base of incomes and expenses, with protected fields so subclasses set them directly.
 * compareTo parses both date strings on every comparison. A date that fails to parse sorts as the
 * epoch, before every real date.
 */
package com.valrerel.android.wallet.db;

import com.valrerel.android.wallet.utils.Validadores;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Base de Ingreso y Egreso. Se ordenan por fecha ("dd-MM-yyyy") y, en el mismo día, por id, de modo
 * que el orden inverso muestra primero los más nuevos.
 */
public class IngresoEgreso implements Comparable<IngresoEgreso> {

	protected long id;
	protected String fecha;
	protected Cuenta cuenta;
	protected double monto;
	protected String comentario;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getFecha() {
		return fecha;
	}

	public void setFecha(String fecha) {
		this.fecha = fecha;
	}

	public Cuenta getCuenta() {
		return cuenta;
	}

	public void setCuenta(Cuenta cuenta) {
		this.cuenta = cuenta;
	}

	public double getMonto() {
		return monto;
	}

	public void setMonto(double monto) {
		this.monto = monto;
	}

	public String getComentario() {
		return comentario;
	}

	public void setComentario(String comentario) {
		this.comentario = comentario;
	}

	public int compareTo(IngresoEgreso otro) {
		// Example: 10-01-2026 against 20-01-2026 is negative; two rows of the same day fall back
		// to id, so id 4 sorts before id 9.
		int porFecha = fechaComoDate().compareTo(otro.fechaComoDate());
		return (porFecha != 0) ? porFecha : Long.valueOf(id).compareTo(otro.id);
	}

	private Date fechaComoDate() {
		try {
			// The day needs no leading zero: "1-01-2026" parses the same as "01-01-2026".
			return new SimpleDateFormat("dd-MM-yyyy").parse(fecha);
		} catch (ParseException e) {
			return new Date(0);
		}
	}

	@Override
	public String toString() {
		// cuenta must be set before this is called.
		return fecha + " " + cuenta.getNombre() + " " + Validadores.doubleAStringDosDecimales(monto);
	}

}
