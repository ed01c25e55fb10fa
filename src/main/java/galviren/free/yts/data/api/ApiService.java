/*
 * Fetches movie lists, a config document and a state text over HTTP and turns the JSON bodies into
 * Movie lists and Config objects. Every call is a cold Observable: nothing is read until
 * subscription, and the blocking read runs on the subscriber's scheduler, so callers must
 * subscribe off the main thread; network and JSON errors reach the error path.
 */
package galviren.free.yts.data.api;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;

import galviren.free.yts.models.Config;
import galviren.free.yts.models.Movie;
import io.reactivex.Observable;
import io.reactivex.functions.Function;

public class ApiService {

    /**
     * Read once when the instance is built, so a later change to the property does not reach this
     * service.
     */
    private final String baseUrl=System.getProperty("api.url","https://yts.mx/api/v2/");

    public Observable<List<Movie>> getMovies(String parameters){
        return get("list_movies.json?"+parameters).map(new Function<String, List<Movie>>() {
            @Override
            public List<Movie> apply(String body) throws Exception {
                // optJSONArray gives null when there is no movies key, which the loop treats as an
                // empty list; a missing data object or movie field still throws.
                JSONArray movies=new JSONObject(body).getJSONObject("data").optJSONArray("movies");
                List<Movie> list=new ArrayList<>();
                for(int i=0; movies!=null && i<movies.length(); i++){
                    JSONObject m=movies.getJSONObject(i);
                    list.add(new Movie(m.getString("title"),m.getInt("year"),m.getDouble("rating"),m.getString("medium_cover_image")));
                }
                return list;
            }
        });
    }

    public Observable<String> getState(){
        return get("state");
    }

    public Observable<Config> getConfig(){
        return get("config.json").map(new Function<String, Config>() {
            @Override
            public Config apply(String body) throws Exception {
                JSONObject json=new JSONObject(body);
                Config config=new Config();
                // isNull is true for both a missing key and a JSON null, so either leaves the
                // field null.
                config.url=json.isNull("url") ? null : json.getString("url");
                config.packageName=json.isNull("packageName") ? null : json.getString("packageName");
                return config;
            }
        });
    }

    private Observable<String> get(final String path){
        return Observable.fromCallable(new Callable<String>() {
            @Override
            public String call() throws Exception {
                try (Scanner scanner=new Scanner(new URL(baseUrl+path).openStream(),"UTF-8")) {
                    // The \A delimiter matches only at the start of input, so next() returns the
                    // whole body as one token; an empty body makes next() throw.
                    return scanner.useDelimiter("\\A").next();
                }
            }
        });
    }
}
