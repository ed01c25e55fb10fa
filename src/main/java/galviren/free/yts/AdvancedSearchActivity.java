/*
 * Reads a free-text query and three spinner choices, and on each tap of the search button shows a
 * new movie list, sorted by date added, in the results container.
 */
package galviren.free.yts;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import galviren.free.yts.ui.fragments.MoviesFragment;

public class AdvancedSearchActivity extends AppCompatActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        findViewById(R.id.search).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        String query=((EditText)findViewById(R.id.query)).getText().toString();
        // replace rather than add, so each search removes the previous results fragment, whose
        // onDestroyView disposes its running fetch; only the query is URL-encoded by newInstance.
        getSupportFragmentManager().beginTransaction().replace(R.id.results,MoviesFragment.newInstance("date_added",
                query,selected(R.id.genre),selected(R.id.quality),selected(R.id.rating))).commit();
    }

    private String selected(int spinnerId){
        // The selected item's display string becomes the API value as is, so spinner entries must
        // be values the API accepts.
        return ((Spinner)findViewById(spinnerId)).getSelectedItem().toString();
    }
}
