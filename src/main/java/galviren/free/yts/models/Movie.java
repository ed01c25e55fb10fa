/*
 * One movie, shared by the API parser, the database and the list adapter, which shows its toString
 * text.
 */
package galviren.free.yts.models;

public class Movie {
    public String title, cover;
    public int year;
    public double rating;

    public Movie(String title, int year, double rating, String cover){
        this.title=title;
        this.year=year;
        this.rating=rating;
        this.cover=cover;
    }

    @Override
    public String toString() {
        return title+"\n"+year+"  \u2605 "+rating;
    }
}
