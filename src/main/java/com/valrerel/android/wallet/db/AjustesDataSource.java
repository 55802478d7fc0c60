/*
 * Reads and rewrites the settings rows of the local SQLite database through its own
 * MySQLiteHelper. open() must run before any other method, because the database field stays null
 * until then; close() closes the helper and the connection it handed out. seleccionarTodosAjustes
 * turns every row into an Ajuste through cursorAAjuste, and actualizarAjustes writes all columns
 * but the id back to the row with the same id.
 */
package com.valrerel.android.wallet.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class AjustesDataSource {

	private SQLiteDatabase database;
	private MySQLiteHelper dbHelper;
	/**
	 * The order of these columns fixes the cursor indexes read in cursorAAjuste, 0 for the id
	 * through 6 for the providers version, so any change here must be mirrored there.
	 */
	private String[] allColumns = { MySQLiteHelper.AJUSTES_COLUMN_ID, 
									MySQLiteHelper.AJUSTES_COLUMN_ID_USUARIO, 
									MySQLiteHelper.AJUSTES_COLUMN_CORREO, 
									MySQLiteHelper.AJUSTES_COLUMN_SESION, 
									MySQLiteHelper.AJUSTES_COLUMN_VALOR, 
									MySQLiteHelper.AJUSTES_COLUMN_VERSION_CUENTAS,
									MySQLiteHelper.AJUSTES_COLUMN_VERSION_PROVEEDORES };

	public AjustesDataSource(Context context) {
		dbHelper = new MySQLiteHelper(context);
	}

	public void open() throws SQLException {
		database = dbHelper.getWritableDatabase();
	}

	public void close() {
		dbHelper.close();
	}

	public List<Ajuste> seleccionarTodosAjustes() {
		List<Ajuste> ajustes = new ArrayList<Ajuste>();
		// No selection, arguments, grouping or ordering: every settings row is returned in
		// whatever order SQLite yields them.
		Cursor cursor = database.query(MySQLiteHelper.TABLE_AJUSTES, allColumns, null, null, null, null, null); // Selecciono todos los ajustes.
	    cursor.moveToFirst();
	    while (!cursor.isAfterLast()) {
	      Ajuste ajuste = cursorAAjuste(cursor);
	      ajustes.add(ajuste);
	      cursor.moveToNext();
	    }
	    // Lo siguiente asegura que cierro el cursor.
	    cursor.close();
	    return ajustes;
	}
	
	public void actualizarAjustes(Ajuste ajuste) {
		long id = ajuste.getId();
	    ContentValues valores = new ContentValues();
	    valores.put(MySQLiteHelper.AJUSTES_COLUMN_ID_USUARIO, ajuste.getIdUsuario());
	    valores.put(MySQLiteHelper.AJUSTES_COLUMN_CORREO, ajuste.getCorreo());
	    // The session flag is stored as an integer, 1 for true and 0 for false; cursorAAjuste
	    // reads it back as true only when it equals 1.
	    valores.put(MySQLiteHelper.AJUSTES_COLUMN_SESION, (ajuste.getSesionIniciada())? 1 : 0);
	    valores.put(MySQLiteHelper.AJUSTES_COLUMN_VALOR, ajuste.getValor());
	    valores.put(MySQLiteHelper.AJUSTES_COLUMN_VERSION_CUENTAS, ajuste.getVersionCuentas());
	    valores.put(MySQLiteHelper.AJUSTES_COLUMN_VERSION_PROVEEDORES, ajuste.getVersionProveedores());
		// Matches on the id alone; if no row has that id nothing changes and no error is raised.
		database.update(MySQLiteHelper.TABLE_AJUSTES, valores, MySQLiteHelper.AJUSTES_COLUMN_ID + " = " + id, null);
	}
	
	private Ajuste cursorAAjuste(Cursor cursor) {
		Ajuste ajuste = new Ajuste();
		ajuste.setId(cursor.getLong(0));
		ajuste.setIdUsuario(cursor.getLong(1));
		ajuste.setCorreo(cursor.getString(2));
		ajuste.setSesionIniciada(cursor.getInt(3) == 1);
		ajuste.setValor(cursor.getString(4));
		ajuste.setVersionCuentas(cursor.getInt(5));
		ajuste.setVersionProveedores(cursor.getInt(6));
		return ajuste;
	}
	
}
