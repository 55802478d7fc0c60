package com.valrerel.android.wallet.db;

/**
 * Proveedor de los egresos. Se ordena y se muestra por su nombre.
 */
public class Proveedor implements Comparable<Proveedor> {

	private long id;
	private String nombre;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getNombre() {
		return nombre;
	}

	public void setNombre(String nombre) {
		this.nombre = nombre;
	}

	public int compareTo(Proveedor otro) {
		return nombre.compareToIgnoreCase(otro.nombre);
	}

	@Override
	public String toString() {
		return nombre;
	}

}
