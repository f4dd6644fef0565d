package cl.torvitro.moteles.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * Access to the calificar table. Every method opens and closes its own connection, so
 * openWrite/openRead must come before close().
 */
public class DBCalificar {

    // Instancia de tabla
    private Database database;
    private SQLiteDatabase db;
    private Context context;

    /**
     * Constructor
     */
    public DBCalificar(Context context) {
        this.context = context;
        // All helpers use the same name and version, so they share one file and schema.
        database = new Database(context, "MotelNow", null, 1);
    }

    /**
     * Cerrar bd
     */
    public void close() {
        db.close();
    }

    /**
     * Abrir en modo escritura
     */
    public void openWrite(){
        db = database.getWritableDatabase();
    }

    /**
     * Abrir en modo lectura
     */
    public void openRead(){
        db = database.getReadableDatabase();
    }

    /**
     * Agregar un registro con la cantidad de ejecuciones y el estado
     * @param ejecucion
     */
    public void agregar(int ejecucion, int estado) {
        // Inserts a new row instead of updating, so the readers below take the last row returned.
        openWrite();
        ContentValues nuevoRegistro = new ContentValues();
        nuevoRegistro.put("ejecucion", ejecucion);
        nuevoRegistro.put("estado",estado);
        db.insert("calificar", null, nuevoRegistro);
        close();
    }

    /**
     * delete all
     */
    public void delete(){
        openWrite();
        db.delete("calificar", null, null);
        close();
    }

    /**
     * Obtener estado de calificar
     *
     * @return int
     */
    public int obtenerEstado() {
        openRead();
        // Defaults to 1 when the table is empty. The loop keeps the last row's value, so rows
        // (0,1) and (3,0) give 0.
        int estado=1;
        Cursor cursor = db.rawQuery("SELECT estado FROM calificar", null);
        if (cursor.moveToFirst()) {
            do {
                estado = cursor.getInt(0);
            } while (cursor.moveToNext());
        }
        cursor.close();
        close();
        return estado;
    }

    /**
     * Obtener cantidad de veces que abrio la app
     *
     * @return int
     */
    public int obtenerCantidad() {
        openRead();
        // Defaults to 1 with no rows; otherwise returns the last row's ejecucion.
        // Database.onCreate seeds a row with 0.
        int cantidad=1;
        Cursor cursor = db.rawQuery("SELECT ejecucion FROM calificar", null);
        if (cursor.moveToFirst()) {
            do {
                cantidad = cursor.getInt(0);
            } while (cursor.moveToNext());
        }
        cursor.close();
        close();
        return cantidad;
    }
}
