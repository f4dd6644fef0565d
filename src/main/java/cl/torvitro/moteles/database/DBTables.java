/*
 * Keeps one date string per table name in the tablas table of the MotelNow SQLite database. Each
 * public method opens its own connection, runs one statement and closes it again, so callers never
 * call open or close themselves. db only holds a connection for the length of one such call. Table
 * names are passed as bound arguments rather than joined into the SQL text.
 */
package cl.torvitro.moteles.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import cl.torvitro.moteles.objeto.Change;

public class DBTables {

    // Instancia de tabla
    private Database database;
    /**
     * Current connection, set by openWrite or openRead and used by close, so close must always
     * follow an open.
     */
    private SQLiteDatabase db;
    private Context context;

    /**
     * Constructor
     */
    public DBTables(Context context) {
        this.context = context;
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
     * Agregar tabla con su fecha
     *
     * @param tabla
     * @param date
     */
    public void insertTable(String tabla, String date) {
        openWrite();
        Log.d("Insertar", tabla);
        ContentValues nuevoRegistro = new ContentValues();
        nuevoRegistro.put("tabla", tabla);
        nuevoRegistro.put("date", date);
        // No uniqueness is enforced, so inserting the same name twice leaves two rows with that
        // name.
        db.insert("tablas", null, nuevoRegistro);
        close();
    }

    /**
     * Actualizar tablas
     *
     * @param tabla
     * @param date
     */
    public void updateTable(String tabla, String date) {
        openWrite();
        Log.d("Actualizar", tabla);
        ContentValues nuevoRegistro = new ContentValues();
        nuevoRegistro.put("date", date);
        // Changes the date of every row with this name; when no row has the name, nothing changes
        // and nothing is inserted.
        db.update("tablas", nuevoRegistro, "tabla=?", new String[]{tabla});
        close();
    }

    /**
     * Borrar tabla
     *
     * @param tabla
     */
    public void deleteTable(String tabla) {
        openWrite();
        Log.d("Borrar", tabla);
        db.delete("tablas", "tabla=?", new String[]{tabla});
        close();
    }

    /**
     * Obtener Tablas
     *
     * @return Change
     */
    public Change obtenerTable(String tablas) {
        Change tabla = new Change();
        openRead();
        Log.d("Obtener", tablas);
        Cursor cursor = db.rawQuery("SELECT tabla,date FROM tablas WHERE tabla=?", new String[]{tablas});
        // With several matching rows the last one read wins; with none, the Change is returned
        // just as it was constructed.
        if (cursor.moveToFirst()) {
            do {
                String name = cursor.getString(0);
                String date = cursor.getString(1);
                tabla.setTable(name);
                tabla.setDate(date);
            } while (cursor.moveToNext());
        }
        cursor.close();
        close();
        return tabla;
    }

    /**
     * Verificar si existe tabla
     * return true si existe y falso si no existe
     *
     * @param tabla
     * @return boolean
     */
    public boolean existeTable(String tabla) {
        openRead();
        Log.d("Tabla", tabla);
        boolean resultado = false;
        Cursor cursor = db.rawQuery("SELECT tabla,date FROM tablas WHERE tabla = ?", new String[]{tabla});
        // getCount runs the query, and any row with this name makes the result true.
        if (cursor.getCount() > 0) {
            resultado = true;
        }
        cursor.close();
        close();
        return resultado;
    }
}
