/*
 * Supplies one movie list fragment per tab, each with a different sort key and no search filters.
 */
package galviren.free.yts.ui.adapters;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import galviren.free.yts.R;
import galviren.free.yts.ui.fragments.MoviesFragment;

public class MoviePagerAdapter extends FragmentPagerAdapter {

    /**
     * Indexed by tab position together with the R.array.tabs titles; getCount uses the titles'
     * length, so that array must not hold more than three entries or getItem runs past SORTS.
     */
    private static final String[] SORTS={"date_added","download_count","rating"};
    private String[] titles;

    public MoviePagerAdapter(FragmentManager fm, Context context){
        super(fm);
        titles=context.getResources().getStringArray(R.array.tabs);
    }

    @Override
    public Fragment getItem(int position) {
        return MoviesFragment.newInstance(SORTS[position],"","all","all","0");
    }

    @Override
    public int getCount() {
        return titles.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }
}
