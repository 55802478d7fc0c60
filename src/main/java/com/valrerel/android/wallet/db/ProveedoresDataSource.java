/*
 * Lists, inserts, updates and deletes rows of the providers table through its own MySQLiteHelper.
 * open() must be called first, as every other method uses the database it assigns. The transaction
 * methods forward to that connection so a run of inserts or updates can be committed together:
 * begin, mark successful once every write has worked, then end, which rolls back if the mark was
 * never set. Both select methods walk the cursor the same way and convert rows with
 * cursorAProveedor.
 */
package com.valrerel.android.wallet.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class ProveedoresDataSource {

	private SQLiteDatabase database;
	private MySQLiteHelper dbHelper;
	/**
	 * Index 0 is the id and index 1 the name; cursorAProveedor relies on this order.
	 */
	private String[] allColumns = { MySQLiteHelper.PROVEEDORES_COLUMN_ID, 
									MySQLiteHelper.PROVEEDORES_COLUMN_NOMBRE };

	public ProveedoresDataSource(Context context) {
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
	
	public List<Proveedor> seleccionarProveedores() {
		List<Proveedor> listaProveedores = new ArrayList<Proveedor>();
		Cursor cursor = database.query(MySQLiteHelper.TABLE_PROVEEDORES, allColumns, null, null, null, null, null); // Selecciono todos los proveedores.
	    cursor.moveToFirst();
	    while (!cursor.isAfterLast()) {
	      Proveedor p = cursorAProveedor(cursor);
	      listaProveedores.add(p);
	      cursor.moveToNext();
	    }
	    // Lo siguiente asegura que cierro el cursor.
	    cursor.close();
	    return listaProveedores;
	}
	
	/**
	 * Returns a list rather than one provider because _ID is not unique; it is empty when no row
	 * has that id.
	 */
	public List<Proveedor> seleccionarProveedores(long argIDProveedor) {
		List<Proveedor> listaProveedores = new ArrayList<Proveedor>();
		String criterio = MySQLiteHelper.PROVEEDORES_COLUMN_ID + " = " + argIDProveedor;
		Cursor cursor = database.query(MySQLiteHelper.TABLE_PROVEEDORES, allColumns, criterio, null, null, null, null); // Selecciono los proveedores con ese ID.
	    cursor.moveToFirst();
	    while (!cursor.isAfterLast()) {
	      Proveedor p = cursorAProveedor(cursor);
	      listaProveedores.add(p);
	      cursor.moveToNext();
	    }
	    // Lo siguiente asegura que cierro el cursor.
	    cursor.close();
	    return listaProveedores;
	}
	
	public void insertarProveedor(Proveedor p) {
		ContentValues valores = new ContentValues(); // Como actualizar/insertar datos en SQLite.
	    // The caller supplies the id, since the table assigns none.
	    valores.put(MySQLiteHelper.PROVEEDORES_COLUMN_ID, p.getId());
	    valores.put(MySQLiteHelper.PROVEEDORES_COLUMN_NOMBRE, p.getNombre());
	    database.insert(MySQLiteHelper.TABLE_PROVEEDORES, null, valores);
	}
	
	public void actualizarProveedor(Proveedor p) {
	    ContentValues valores = new ContentValues(); // Como actualizar/insertar datos en SQLite.
	    valores.put(MySQLiteHelper.PROVEEDORES_COLUMN_NOMBRE, p.getNombre());
		// Only the name is rewritten; rows are matched by the id written into the clause.
		String criterio = MySQLiteHelper.PROVEEDORES_COLUMN_ID + " = "	+ p.getId();
		database.update(MySQLiteHelper.TABLE_PROVEEDORES, valores, criterio, null);
	}
	
	public void borrarProveedor(Proveedor p) {
		String criterio = null;
		// A null provider leaves the clause null, which deletes all providers.
		if (p != null) { criterio = MySQLiteHelper.PROVEEDORES_COLUMN_ID + " = " + p.getId(); }
	    database.delete(MySQLiteHelper.TABLE_PROVEEDORES, criterio, null);
	}

	/**
	 * Both select methods build each provider from the current cursor row, so the cursor must
	 * already be positioned on a row.
	 */
	private Proveedor cursorAProveedor(Cursor cursor) {
		Proveedor p = new Proveedor();
		p.setId(cursor.getLong(0));
		p.setNombre(cursor.getString(1));
		return p;
	}
	
}
