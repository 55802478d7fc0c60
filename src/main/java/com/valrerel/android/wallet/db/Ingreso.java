/*
 * Declares no members beyond those it inherits from IngresoEgreso.
 */
package com.valrerel.android.wallet.db;

public class Ingreso extends IngresoEgreso {

}
