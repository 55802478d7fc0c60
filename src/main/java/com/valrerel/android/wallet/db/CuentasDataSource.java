/*
 * Queries and edits the accounts table through its own MySQLiteHelper, which open() must have
 * opened before any other call. The three transaction methods forward to that same connection, so
 * a caller can group several inserts and updates: beginTransaction, then setTransactionSuccessful
 * once every write has worked, then endTransaction in all cases; without the success mark,
 * endTransaction rolls the writes back. seleccionarCuentas builds its filter from whichever
 * arguments are non-null, and cursorACuenta maps each returned row.
 */
package com.valrerel.android.wallet.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class CuentasDataSource {

	private SQLiteDatabase database;
	private MySQLiteHelper dbHelper;
	/**
	 * The order here fixes the cursor indexes in cursorACuenta: 0 id, 1 category, 2 name, 3 type,
	 * 4 loan.
	 */
	private String[] allColumns = { MySQLiteHelper.CUENTAS_COLUMN_ID, 
									MySQLiteHelper.CUENTAS_COLUMN_CATEGORIA, 
									MySQLiteHelper.CUENTAS_COLUMN_NOMBRE, 
									MySQLiteHelper.CUENTAS_COLUMN_TIPO,
									MySQLiteHelper.CUENTAS_COLUMN_PRESTAMO};

	public CuentasDataSource(Context context) {
		dbHelper = new MySQLiteHelper(context);
	}

	public void open() {
		database = dbHelper.getWritableDatabase();
	}

	public void close() {
		dbHelper.close();
	}
	
	public void beginTransaction() {
		database.beginTransaction();
	}
	
	public void setTransactionSuccessful() {
		database.setTransactionSuccessful();
	}
	
	public void endTransaction() {
		database.endTransaction();
	}

	/**
	 * Es posible especificar los argumentos manualmente.<br> Si ningún argumento es no-nulo, entonces todas las cuentas son seleccionadas.
	 * 
	 * @param argID ID de la cuenta.
	 * @param argCategoria ID de la categoría.
	 * @param argTipo Tipo de cuenta: ingreso/egreso
	 * @param argPrestamo Validez de préstamo
	 * @return una lista de las cuentas seleccionadas
	 */
	public List<Cuenta> seleccionarCuentas(String argID, String argCategoria, String argTipo, String argPrestamo) {
		List<Cuenta> listaCuentas = new ArrayList<Cuenta>();
		String criterio = null;
		List<String> argumentos = new ArrayList<String>();
		// Each non-null argument adds one placeholder and one value, in the same order. For
		// argCategoria "3" and argTipo "egreso" the text becomes "id_categoria = ? AND tipo = ?
		// AND " with values ["3", "egreso"].
		if (argID != null || argCategoria != null || argTipo != null || argPrestamo != null) {
			criterio = "";
			if (argID != null) { criterio += MySQLiteHelper.CUENTAS_COLUMN_ID + " = ? AND "; argumentos.add(argID); }
			if (argCategoria != null) { criterio += MySQLiteHelper.CUENTAS_COLUMN_CATEGORIA + " = ? AND "; argumentos.add(argCategoria); }
			if (argTipo != null) { criterio += MySQLiteHelper.CUENTAS_COLUMN_TIPO + " = ? AND "; argumentos.add(argTipo); }
			if (argPrestamo != null) { criterio += MySQLiteHelper.CUENTAS_COLUMN_PRESTAMO + " = ? AND "; argumentos.add(argPrestamo); }
			int largo = criterio.length();
			// Cutting five characters drops the trailing " AND ", so the example above ends as
			// "id_categoria = ? AND tipo = ?".
			criterio = criterio.substring(0, largo - 5); // Quito el último 'AND'
		}
		// With no filter both criterio and the values stay null, so the query selects every
		// account.
		String[] valoresCriterio = argumentos.isEmpty() ? null : argumentos.toArray(new String[0]);
		Cursor cursor = database.query(MySQLiteHelper.TABLE_CUENTAS, allColumns, criterio, valoresCriterio, null, null, null); // Selecciono las cuentas según el criterio.
	    cursor.moveToFirst();
	    while (!cursor.isAfterLast()) {
	      Cuenta c = cursorACuenta(cursor);
	      listaCuentas.add(c);
	      cursor.moveToNext();
	    }
	    // Lo siguiente asegura que cierro el cursor.
	    cursor.close();
	    return listaCuentas;
	}
	
	public void insertarCuenta(Cuenta c) {
		ContentValues valores = new ContentValues(); // Como actualizar/insertar datos en SQLite.
	    // The id comes from the caller, since the accounts table gives _ID no automatic value.
	    valores.put(MySQLiteHelper.CUENTAS_COLUMN_ID, c.getId());
		valores.put(MySQLiteHelper.CUENTAS_COLUMN_CATEGORIA, c.getIdCategoria());
	    valores.put(MySQLiteHelper.CUENTAS_COLUMN_NOMBRE, c.getNombre());
	    valores.put(MySQLiteHelper.CUENTAS_COLUMN_TIPO, c.getTipo());
	    valores.put(MySQLiteHelper.CUENTAS_COLUMN_PRESTAMO, c.getPrestamo());
	    database.insert(MySQLiteHelper.TABLE_CUENTAS, null, valores);
	}
	
	public void actualizarCuenta(Cuenta c) {
	    ContentValues valores = new ContentValues(); // Como actualizar/insertar datos en SQLite.
	    valores.put(MySQLiteHelper.CUENTAS_COLUMN_CATEGORIA, c.getIdCategoria());
	    valores.put(MySQLiteHelper.CUENTAS_COLUMN_NOMBRE, c.getNombre());
	    valores.put(MySQLiteHelper.CUENTAS_COLUMN_TIPO, c.getTipo());
	    valores.put(MySQLiteHelper.CUENTAS_COLUMN_PRESTAMO, c.getPrestamo());
		// The id is written into the clause directly, so only the row or rows with that exact _ID
		// are updated; the id itself is never changed.
		String criterio = MySQLiteHelper.CUENTAS_COLUMN_ID + " = "	+ c.getId();
		database.update(MySQLiteHelper.TABLE_CUENTAS, valores, criterio, null);
	}
	
	public void borrarCuenta(Cuenta c) {
		String criterio = null;
		// With a null account the clause stays null and delete removes every row of the table.
		if (c != null) { criterio = MySQLiteHelper.CUENTAS_COLUMN_ID + " = " + c.getId(); }
	    database.delete(MySQLiteHelper.TABLE_CUENTAS, criterio, null);
	}
	
	public void actualizarTipoPorCategoria(long argIDCategoria, String tipo) {
		ContentValues valores = new ContentValues(); // Como actualizar/insertar datos en SQLite.
		valores.put(MySQLiteHelper.CUENTAS_COLUMN_TIPO, tipo);
		// Sets the type on all accounts of the given category, for example every row whose
		// id_categoria is 4.
		String criterio = MySQLiteHelper.CUENTAS_COLUMN_CATEGORIA + " = "	+ argIDCategoria;
		database.update(MySQLiteHelper.TABLE_CUENTAS, valores, criterio, null);
	}

	private Cuenta cursorACuenta(Cursor cursor) {
		Cuenta c = new Cuenta();
		c.setId(cursor.getLong(0));
		c.setIdCategoria(cursor.getLong(1));
		c.setNombre(cursor.getString(2));
		c.setTipo(cursor.getString(3));
		c.setPrestamo(cursor.getString(4));
		return c;
	}
	
}
