/*
 * Keeps a local copy of each movie list in one SQLite table, keyed by the request parameters
 * string, so a list can be shown again when a fetch fails. saveMovies replaces a list as a whole
 * and getMovies reads it back in saved order.
 */
package galviren.free.yts.data.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

import galviren.free.yts.models.Movie;

public class AppDatabase extends SQLiteOpenHelper {

    public AppDatabase(Context context){
        super(context,"movies.db",null,1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE movies (list TEXT, title TEXT, year INTEGER, rating REAL, cover TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void saveMovies(String list, List<Movie> movies){
        SQLiteDatabase db=getWritableDatabase();
        db.beginTransaction();
        try {
            // The delete and the inserts share one transaction, so a failure midway keeps the
            // previous copy instead of a partial list.
            db.execSQL("DELETE FROM movies WHERE list = ?",new Object[]{list});
            for(Movie m : movies){
                db.execSQL("INSERT INTO movies VALUES (?, ?, ?, ?, ?)",new Object[]{list,m.title,m.year,m.rating,m.cover});
            }
            db.setTransactionSuccessful();
        }
        finally {
            db.endTransaction();
        }
    }

    public List<Movie> getMovies(String list){
        List<Movie> movies=new ArrayList<>();
        // rowid grows with each insert here, so rows come back in the order the server sent them;
        // an unknown key gives an empty list.
        Cursor c=getReadableDatabase().rawQuery("SELECT title, year, rating, cover FROM movies WHERE list = ? ORDER BY rowid",new String[]{list});
        while(c.moveToNext()){
            movies.add(new Movie(c.getString(0),c.getInt(1),c.getDouble(2),c.getString(3)));
        }
        c.close();
        return movies;
    }
}
