package cl.torvitro.moteles.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

/**
 * Favourite motel ids in the favoritos table. Each method opens and closes its own connection.
 */
public class DBFavoritos {

    // Instancia de tabla
    private Database database;
    private SQLiteDatabase db;
    private Context context;

    /**
     * Constructor
     */
    public DBFavoritos(Context context) {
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
     * Agregar motel a favoritos
     *
     * @param id
     */
    public void insertFavorito(int id) {
        // No existence check: inserting the same id twice stores two rows. Call existeMotel first
        // to keep ids unique.
        openWrite();
        ContentValues nuevoRegistro = new ContentValues();
        nuevoRegistro.put("id", id);
        db.insert("favoritos", null, nuevoRegistro);
        close();
    }

    /**
     * Borrar motel de favoritos
     *
     * @param id
     */
    public void deleteFavorito(int id) {
        openWrite();
        // Removes every row with this id, including duplicates.
        db.delete("favoritos", "id=" + id, null);
        close();
    }

    /**
     * Obtener motels favoritos
     *
     * @return ArrayList
     */
    public ArrayList<Integer> obtenerFavoritos() {
        // Returns an empty list, never null, when there are no favourites. The id column is
        // declared VARCHAR, and getInt converts the stored value back to int.
        ArrayList<Integer> lista = new ArrayList<Integer>();
        openRead();
        Cursor cursor = db.rawQuery("SELECT id FROM favoritos", null);
        if (cursor.moveToFirst()) {
            do {
                lista.add(cursor.getInt(0));
            } while (cursor.moveToNext());
        }
        cursor.close();
        close();
        return lista;
    }

    /**
     * Verificar si existe un registro
     * return true si existe y falso si no existe
     *
     * @param id
     * @return boolean
     */
    public boolean existeMotel(int id) {
        openRead();
        boolean resultado = false;
        Cursor cursor = db.rawQuery("SELECT id FROM favoritos WHERE id=" + id, null);
        // Any number of matching rows, duplicates included, counts as present.
        if (cursor.getCount() > 0) {
            resultado = true;
        }
        cursor.close();
        close();
        return resultado;
    }
}
