/*
 * Names the tables and columns of the wallet database and creates them the first time the file is
 * opened. Every data source builds its own helper with the same file name and version, so all of
 * them read and write one shared database. onCreate makes the settings table, seeds it with one
 * default row, then makes the accounts and providers tables. onUpgrade throws away all three
 * tables and runs onCreate again.
 */
package com.valrerel.android.wallet.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class MySQLiteHelper extends SQLiteOpenHelper {

    public final static String TABLE_CUENTAS 				= "cuentas";
    	public final static String CUENTAS_COLUMN_ID		= "_ID";
    	public final static String CUENTAS_COLUMN_CATEGORIA = "id_categoria";
    	public final static String CUENTAS_COLUMN_NOMBRE 	= "nombre";
    	public final static String CUENTAS_COLUMN_TIPO 		= "tipo";
    	public final static String CUENTAS_COLUMN_PRESTAMO 	= "prestamo";

    /**
     * _ID is only declared not null, with no key or uniqueness, so account ids are whatever
     * callers insert and the same id can occur more than once.
     */
    private final static String TABLE_CUENTAS_CREATE =
	    "create table " + TABLE_CUENTAS + "( " +
		CUENTAS_COLUMN_ID + " integer not null, " +
		CUENTAS_COLUMN_CATEGORIA + " integer not null, " +
		CUENTAS_COLUMN_NOMBRE + " text not null, " +
		CUENTAS_COLUMN_TIPO + " text not null, " +
		CUENTAS_COLUMN_PRESTAMO + " text not null" + ");";
    
    public final static String TABLE_AJUSTES					= "ajustes";
		public final static String AJUSTES_COLUMN_ID 			= "_ID";
		public final static String AJUSTES_COLUMN_ID_USUARIO 	= "id_usuario";
		public final static String AJUSTES_COLUMN_CORREO 		= "correo";
		public final static String AJUSTES_COLUMN_SESION 		= "sesion_iniciada";
		public final static String AJUSTES_COLUMN_VALOR 		= "valor";
		public final static String AJUSTES_COLUMN_VERSION_CUENTAS 		= "version_cuentas";
		public final static String AJUSTES_COLUMN_VERSION_PROVEEDORES 	= "version_proveedores";
		
	/**
	 * Only this table lets SQLite assign _ID, so the seeded default row gets its id without the
	 * insert naming one.
	 */
	private final static String TABLE_AJUSTES_CREATE = 
		"create table " + TABLE_AJUSTES + "( " +
			AJUSTES_COLUMN_ID + " integer primary key autoincrement, " +
			AJUSTES_COLUMN_ID_USUARIO + " integer not null, " +	
			AJUSTES_COLUMN_CORREO + " text not null, " +	
			AJUSTES_COLUMN_SESION + " integer not null, " +	
			AJUSTES_COLUMN_VALOR + " text not null, " +
			AJUSTES_COLUMN_VERSION_CUENTAS + " integer not null, " +
			AJUSTES_COLUMN_VERSION_PROVEEDORES + " integer not null" +
		");";
	// Fila inicial de ajustes con valores por defecto.
	private final static String TABLE_AJUSTES_INSERT = 
		"insert into " + TABLE_AJUSTES + 
			" (" + AJUSTES_COLUMN_ID_USUARIO + ", " + AJUSTES_COLUMN_CORREO + ", " + AJUSTES_COLUMN_SESION + ", " +
			AJUSTES_COLUMN_VALOR + ", " + AJUSTES_COLUMN_VERSION_CUENTAS + ", " + AJUSTES_COLUMN_VERSION_PROVEEDORES + ") " + 
			"values (-1, 'sin_correo', 0, 'sin_valor', 0, 0);";
	
	public final static String TABLE_PROVEEDORES					= "proveedores";
		public final static String PROVEEDORES_COLUMN_ID 			= "_ID";
		public final static String PROVEEDORES_COLUMN_NOMBRE 		= "nombre";
		
	/**
	 * Like the accounts table, _ID here has no key, so provider ids come from the caller and
	 * lookups by id can match several rows.
	 */
	private final static String TABLE_PROVEEDORES_CREATE =
		"create table " + TABLE_PROVEEDORES + "( " +
			PROVEEDORES_COLUMN_ID + " integer not null, " +
			PROVEEDORES_COLUMN_NOMBRE + " text not null" +
		");";

    private static final String DATABASE_NAME 	= "wallet.db";
    /**
     * Raising this number makes Android call onUpgrade on existing installs, which erases all
     * stored data.
     */
    private static final int DATABASE_VERSION 	= 1;
    
    public MySQLiteHelper(Context context) {
	super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
	database.execSQL(TABLE_AJUSTES_CREATE);
	// The insert has to follow the create of its table; AjustesDataSource only updates rows, so
	// this seeded row is the one it later edits.
	database.execSQL(TABLE_AJUSTES_INSERT);
	database.execSQL(TABLE_CUENTAS_CREATE);
	database.execSQL(TABLE_PROVEEDORES_CREATE);
    }

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.w(MySQLiteHelper.class.getName(), "Upgrading database from version " + oldVersion + " to " + newVersion + ", which will destroy all old data");
		// After the three drops, onCreate rebuilds the schema, leaving empty accounts and
		// providers and only the default settings row.
		db.execSQL("DROP TABLE IF EXISTS " + MySQLiteHelper.TABLE_AJUSTES);
		db.execSQL("DROP TABLE IF EXISTS " + MySQLiteHelper.TABLE_CUENTAS);
		db.execSQL("DROP TABLE IF EXISTS " + MySQLiteHelper.TABLE_PROVEEDORES);
		onCreate(db);
	}

}
