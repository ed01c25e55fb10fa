/*
 * Shows one movie list for a parameters string: it fetches the list on an IO thread, stores each
 * result in the database under that same string, falls back to the last stored copy on any error,
 * and fills the list on the main thread. The string built by newInstance is both the request query
 * and the database key. The fragment itself serves as the error fallback and the final consumer,
 * and the subscription is disposed when the view goes.
 */
package galviren.free.yts.ui.fragments;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import java.util.List;

import galviren.free.yts.data.db.AppDatabase;
import galviren.free.yts.mApplication;
import galviren.free.yts.models.Movie;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

public class MoviesFragment extends ListFragment implements Consumer<List<Movie>>, Function<Throwable, List<Movie>> {

    private Disposable subscription;
    private AppDatabase database;
    private String list;

    public static MoviesFragment newInstance(String sortBy, String query, String genre, String quality, String minimumRating){
        MoviesFragment fragment=new MoviesFragment();
        fragment.setArguments(new Bundle());
        // For example newInstance("rating", "fort fun", "all", "all", "0") gives
        // sort_by=rating&query_term=fort%20fun&genre=all&quality=all&minimum_rating=0.
        fragment.getArguments().putString("parameters","sort_by="+sortBy+"&query_term="+Uri.encode(query)+"&genre="+genre
                +"&quality="+quality+"&minimum_rating="+minimumRating);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view,savedInstanceState);
        setEmptyText("No movies");
        database=((mApplication)getActivity().getApplication()).getDatabase();
        list=getArguments().getString("parameters");
        subscription=((mApplication)getActivity().getApplication()).getApiService().getMovies(list).doOnNext(new Consumer<List<Movie>>() {
            @Override
            public void accept(List<Movie> movies) {
                // Runs on the IO thread before delivery, so only a successful fetch overwrites the
                // stored copy.
                database.saveMovies(list,movies);
            }
        }).onErrorReturn(this).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(this);
    }

    @Override
    public List<Movie> apply(Throwable t) {
        // Also runs on the IO thread, since it sits before observeOn; an empty stored copy makes
        // the list show its empty text.
        return database.getMovies(list);
    }

    @Override
    public void accept(List<Movie> movies) {
        // activity_list_item has an icon and text1, so each row shows the movie's toString text
        // beside its cover, which the shared image loader fills on every getView.
        setListAdapter(new ArrayAdapter<Movie>(getActivity(),android.R.layout.activity_list_item,android.R.id.text1,movies) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View row=super.getView(position,convertView,parent);
                ((mApplication)getActivity().getApplication()).getImageLoader().displayImage(getItem(position).cover,(ImageView)row.findViewById(android.R.id.icon));
                return row;
            }
        });
    }

    @Override
    public void onDestroyView() {
        subscription.dispose();
        super.onDestroyView();
    }
}
