/*
 * Plain mutable holder for one settings row, with no logic of its own; the screens and tests read
 * it whole with ajuste() and write it back with guardar(). In the tests, one create, one edit and
 * one delete take versionCuentas from 0 to 3.
 */
package com.valrerel.android.wallet.db;

/**
 * Fila de la tabla ajustes: el usuario, su sesión y las versiones de las cuentas y los
 * proveedores guardados en el teléfono.
 */
public class Ajuste {

	private long id;
	/**
	 * The tests expect -1 here when no user is stored, after a failed sign-up or after choosing a
	 * new user from the log-in.
	 */
	private long idUsuario;
	private String correo;
	private boolean sesionIniciada;
	/**
	 * Sent with idUsuario to sesion_verificar.php; when the server rejects it, the splash goes to
	 * sign-up.
	 */
	private String valor;
	private int versionCuentas;
	private int versionProveedores;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public long getIdUsuario() {
		return idUsuario;
	}

	public void setIdUsuario(long idUsuario) {
		this.idUsuario = idUsuario;
	}

	public String getCorreo() {
		return correo;
	}

	public void setCorreo(String correo) {
		this.correo = correo;
	}

	public boolean getSesionIniciada() {
		return sesionIniciada;
	}

	public void setSesionIniciada(boolean sesionIniciada) {
		this.sesionIniciada = sesionIniciada;
	}

	public String getValor() {
		return valor;
	}

	public void setValor(String valor) {
		this.valor = valor;
	}

	public int getVersionCuentas() {
		return versionCuentas;
	}

	public void setVersionCuentas(int versionCuentas) {
		this.versionCuentas = versionCuentas;
	}

	public int getVersionProveedores() {
		return versionProveedores;
	}

	public void setVersionProveedores(int versionProveedores) {
		this.versionProveedores = versionProveedores;
	}

}
