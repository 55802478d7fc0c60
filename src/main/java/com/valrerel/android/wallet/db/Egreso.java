/*
 * Adds a provider reference to the fields inherited from IngresoEgreso.
 */
package com.valrerel.android.wallet.db;

public class Egreso extends IngresoEgreso {
	
	protected Proveedor proveedor;

	public Proveedor getProveedor() {
		return proveedor;
	}

	public void setProveedor(Proveedor proveedor) {
		this.proveedor = proveedor;
	}

}
