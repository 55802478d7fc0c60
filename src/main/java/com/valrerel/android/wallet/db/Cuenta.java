package com.valrerel.android.wallet.db;

/**
 * Cuenta de una categoría. tipo ("i" ingreso, "e" egreso) y prestamo ("s"/"n") son los de su
 * categoría. Se ordena y se muestra por su nombre.
 */
public class Cuenta implements Comparable<Cuenta> {

	private long id;
	private long idCategoria;
	private String nombre;
	private String tipo;
	private String prestamo;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public long getIdCategoria() {
		return idCategoria;
	}

	public void setIdCategoria(long idCategoria) {
		this.idCategoria = idCategoria;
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

	public int compareTo(Cuenta otra) {
		return nombre.compareToIgnoreCase(otra.nombre);
	}

	@Override
	public String toString() {
		return nombre;
	}

}
