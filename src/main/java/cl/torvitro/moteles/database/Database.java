/*
 * Creates and upgrades the schema shared by DBCalificar, DBFavoritos and DBTables, which all open
 * it as MotelNow, version 1. Android calls onCreate once, when the database file does not exist
 * yet.
 */
package cl.torvitro.moteles.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class Database extends SQLiteOpenHelper {

    String sqlCreate = "CREATE TABLE favoritos (id VARCHAR(100))";
    String SqlCreateTables = "CREATE TABLE tablas (tabla VARCHAR(100), date VARCHAR(100))";

    String calificarTable = "CREATE TABLE calificar (ejecucion integer, estado integer)";
    String insertar = "INSERT INTO calificar(ejecucion,estado) VALUES(0,1)";

    /**
     * Constructor de clase
     * @param context
     * @param name
     * @param factory
     * @param version
     */
    public Database(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    /**
     * Crear tablas
     */
    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL(sqlCreate);
        sqLiteDatabase.execSQL(SqlCreateTables);
        sqLiteDatabase.execSQL(calificarTable);
        // Seeds calificar with one row (ejecucion 0, estado 1) so its readers find a value from
        // the start.
        sqLiteDatabase.execSQL(insertar);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only favoritos is rebuilt on a version change, which drops its stored ids; tablas and
        // calificar are kept.
        db.execSQL("DROP TABLE IF EXISTS favoritos");
        db.execSQL(sqlCreate);
    }
}
