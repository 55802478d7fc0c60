package com.valrerel.android.wallet.db;

/**
 * Total de ingresos o de egresos de una categoría en un rango de fechas. Los ingresos van antes
 * que los egresos y, dentro de cada grupo, por nombre.
 */
public class VistaCategoriaMonto implements Comparable<VistaCategoriaMonto> {

	private long idCategoria;
	private String nombre;
	private boolean esIngreso;
	private double monto;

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

	public boolean isEsIngreso() {
		return esIngreso;
	}

	public void setEsIngreso(boolean esIngreso) {
		this.esIngreso = esIngreso;
	}

	public double getMonto() {
		return monto;
	}

	public void setMonto(double monto) {
		this.monto = monto;
	}

	public int compareTo(VistaCategoriaMonto otra) {
		if (esIngreso != otra.esIngreso) {
			return esIngreso ? -1 : 1;
		}
		return nombre.compareToIgnoreCase(otra.nombre);
	}

	/**
	 * El nombre de la fila del listado: "+" para los ingresos y "-" para los egresos.
	 */
	@Override
	public String toString() {
		return (esIngreso ? "+ " : "- ") + nombre;
	}

}
