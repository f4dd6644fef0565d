/*
 * Exercises the app's SQLite helpers: a rating-prompt counter, a favourites list and a table of
 * per-table dates, each built on the app context. The last test opens Database itself at version
 * 2, so SQLiteOpenHelper's upgrade runs over rows the other helpers wrote, and then counts what
 * survives in each table.
 */
package cl.torvitro.moteles.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.Arrays;

import org.junit.Test;

import cl.torvitro.moteles.database.DBCalificar;
import cl.torvitro.moteles.database.DBFavoritos;
import cl.torvitro.moteles.database.DBTables;
import cl.torvitro.moteles.database.Database;

/** The SQLite helpers of database/, which share one file. */
public class SqliteHelpersTest extends DataTest {

    @Test
    public void ratingPromptCounterReadsTheLastRow() {
        DBCalificar calificar = new DBCalificar(app());
        // With no rows, the state reads 1 and the count reads 0.
        assertEquals(1, calificar.obtenerEstado());
        assertEquals(0, calificar.obtenerCantidad());
        // agregar stores count 3 with state 0, and both come back from the last row.
        calificar.agregar(3, 0);
        assertEquals(0, calificar.obtenerEstado());
        assertEquals(3, calificar.obtenerCantidad());
        // After delete, both values read 1, so the count differs from a fresh start, where it is
        // 0.
        calificar.delete();
        assertEquals(1, calificar.obtenerEstado());
        assertEquals(1, calificar.obtenerCantidad());
    }

    @Test
    public void favouritesAreAddedCheckedAndDeleted() {
        DBFavoritos favoritos = new DBFavoritos(app());
        favoritos.insertFavorito(5);
        favoritos.insertFavorito(7);
        // Duplicates are kept: inserting 5 twice gives two rows, in insertion order.
        favoritos.insertFavorito(5);
        assertEquals(Arrays.asList(5, 7, 5), favoritos.obtenerFavoritos());
        assertTrue(favoritos.existeMotel(7));
        // deleteFavorito removes every row with that id, both 5s at once.
        favoritos.deleteFavorito(5);
        assertFalse(favoritos.existeMotel(5));
        assertEquals(Arrays.asList(7), favoritos.obtenerFavoritos());
    }

    @Test
    public void tableDatesAreInsertedUpdatedAndDeleted() {
        DBTables tables = new DBTables(app());
        assertFalse(tables.existeTable("Motel"));
        // A missing table yields an object with a null date, not null itself.
        assertNull(tables.obtenerTable("Motel").getDate());
        tables.insertTable("Motel", "2024-05-01 10:00:00");
        tables.insertTable("RoomType", "2024-05-01 11:00:00");
        // updateTable replaces the stored date for that name only.
        tables.updateTable("Motel", "2024-05-02 09:00:00");
        assertTrue(tables.existeTable("Motel"));
        assertEquals("2024-05-02 09:00:00", tables.obtenerTable("Motel").getDate());
        assertEquals("RoomType", tables.obtenerTable("RoomType").getTable());
        // Deleting one name leaves the other table's row in place.
        tables.deleteTable("Motel");
        assertFalse(tables.existeTable("Motel"));
        assertTrue(tables.existeTable("RoomType"));
    }

    @Test
    public void upgradeEmptiesOnlyTheFavourites() {
        new DBFavoritos(app()).insertFavorito(5);
        new DBTables(app()).insertTable("Motel", "2024-05-01 10:00:00");
        // Opening with version 2 lets SQLiteOpenHelper run the upgrade when the file's stored
        // version is lower. The test expects the favourites to be emptied and the table dates
        // kept.
        SQLiteDatabase db = new Database(app(), "MotelNow", null, 2).getWritableDatabase();
        try (Cursor favourites = db.rawQuery("SELECT id FROM favoritos", null);
             Cursor tables = db.rawQuery("SELECT tabla FROM tablas", null)) {
            assertEquals(0, favourites.getCount());
            assertEquals(1, tables.getCount());
        }
        db.close();
    }
}
