package com.valrerel.android.wallet.db;

/**
 * Categoría de cuentas, leída del servidor. tipo es "i" (ingreso) o "e" (egreso); prestamo "s"
 * marca las categorías de préstamos, que son de solo lectura. Se ordena y se muestra por su nombre.
 */
public class Categoria implements Comparable<Categoria> {

	private long id;
	private String nombre;
	private String tipo;
	private String prestamo;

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

	public String getTipo() {
		return tipo;
	}

	public void setTipo(String tipo) {
		this.tipo = tipo;
	}

	public String getPrestamo() {
		return prestamo;
	}

	public void setPrestamo(String prestamo) {
		this.prestamo = prestamo;
	}

	public int compareTo(Categoria otra) {
		return nombre.compareToIgnoreCase(otra.nombre);
	}

	@Override
	public String toString() {
		return nombre;
	}

}
