/*
 * Builds the main screen, or only the empty layout when the network is unavailable. When online,
 * it counts launches in the "yts" preferences and sets up the toolbar, drawer, tabbed movie pager,
 * share button, rate prompt and banner ad, and it offers the subtitles app on every second launch.
 * Update, permission and event handling come from UpdateActivity, whose onCreate must run first.
 * Drawer items route to the search, share, rate, upgrade and subtitles helpers, and a back press
 * closes the drawer first, then needs a second tap within two seconds to exit.
 */
package galviren.free.yts;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import galviren.free.yts.utils.LaunchHelper;
import galviren.free.yts.utils.NetworkUtils;
import galviren.free.yts.utils.PackageUtils;
import galviren.free.yts.utils.RateUtils;
import galviren.free.yts.utils.ShareUtils;
import galviren.free.yts.utils.SubtitlesUtils;
import galviren.free.yts.utils.UpgradeUtils;
import galviren.free.yts.ui.adapters.MoviePagerAdapter;

public class MainActivity extends UpdateActivity implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Time in milliseconds of the last back press that showed the exit toast; it is zero until
     * then, so the first press never exits.
     */
    private long lastBackPressTime;
    /**
     * Kept so that a confirming second back press can cancel the toast before leaving; it is set
     * only in the branch that also sets lastBackPressTime.
     */
    private Toast backToast;
    /**
     * Assigned only in setupAds, which runs only on the online path, so it stays null otherwise;
     * the lifecycle methods check it before use.
     */
    private AdView adView;

    /**
     * Stays null unless showSubtitlesDialog actually built a dialog; onDestroy dismisses it so it
     * doesn't outlive the activity.
     */
    private AlertDialog subtitlesDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must come first: UpdateActivity's onCreate fetches the API service and creates the b_2
        // helper used by requestStoragePermission.
        super.onCreate(savedInstanceState);
        // Offline: only the empty layout is set, and the launch count, ads and dialogs are all
        // skipped.
        if(!NetworkUtils.isAvailable()){
            setContentView(R.layout.empty);
        }
        else {
            // The count is stored before it is read back below, so the first launch sees 1.
            incrementLaunchCount();
            setContentView(R.layout.activity_main);
            initLaunchHelper();
            setupToolbar();
            setupViewPager();
            setupFab();
            setupRateDialog();
            setupAds();
            // Even counts show the offer: launches 2, 4 and 6 do, while 1, 3 and 5 don't.
            // showSubtitlesDialog still checks the opt-out flag and whether the app is installed.
            int mlaunches=getLaunchCount();
            if(mlaunches%2 == 0)
                showSubtitlesDialog();

        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart re-checks the network, so it can replace the full screen built in onCreate with
        // the empty layout.
        if(!NetworkUtils.isAvailable()){
            setContentView(R.layout.empty);
        }
        else {
            // These b_2 calls run only on the online path.
            com.d.a.b_2.b(this);
            com.d.a.b_2.c(this);
        }
    }

    /**
     * Read-modify-write of the "mlaunches" counter, where a missing key counts from 0; commit
     * writes synchronously, so getLaunchCount sees the new value right away.
     */
    private void incrementLaunchCount(){
        SharedPreferences sharedPreferences=this.getSharedPreferences("yts",
                Context.MODE_PRIVATE);
        int mlaunches=sharedPreferences.getInt("mlaunches",0);
        SharedPreferences.Editor editor=sharedPreferences.edit();
        editor.putInt("mlaunches",mlaunches+1);
        editor.commit();

    }

    private int getLaunchCount(){
        SharedPreferences sharedPreferences=this.getSharedPreferences("yts",
                Context.MODE_PRIVATE);
        int mlaunches=sharedPreferences.getInt("mlaunches",0);
        return mlaunches;

    }

    private void initLaunchHelper(){
        LaunchHelper launchHelper=new LaunchHelper(this);
        launchHelper.init();
    }

    /**
     * Callbacks a and b both call b_2.e with this activity and c does nothing; the config's
     * numbers and message resource are passed on as they stand.
     */
    private void setupRateDialog(){
        com.d.a.b_2.a(new com.d.a.b_2.a_2() {
            @Override
            public void a() {
                com.d.a.b_2.e(MainActivity.this);
            }

            @Override
            public void b() {
                com.d.a.b_2.e(MainActivity.this);
            }

            @Override
            public void c() {

            }
        });
        com.d.a.b_2.b_3 config=new com.d.a.b_2.b_3(2,10);
        config.a(R.string.rate_dialog_message);
        com.d.a.b_2.a(config);
    }

    private void setupToolbar(){
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar can return null; the exception is caught and printed so that the
        // drawer setup below still runs.
        try {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
        catch (NullPointerException npe){
            System.out.println(npe.toString());
        }

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The toggle links the toolbar's navigation button to the drawer, and syncState sets the
        // icon to match the drawer's current open state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
    }

    private void setupViewPager(){

        ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager);
        // Keeps two pages on each side of the current tab alive, so switching to a nearby tab
        // doesn't rebuild it.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(new MoviePagerAdapter(getSupportFragmentManager(),this));


        TabLayout tabLayout = (TabLayout) findViewById(R.id.sliding_tabs);
        // The tabs take their count and titles from the pager's adapter, so the adapter has to be
        // set before this call.
        tabLayout.setupWithViewPager(viewPager);
    }

    private void setupFab(){
        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ShareUtils.share(MainActivity.this);
            }
        });
    }

    private void setupAds(){
        adView=(AdView)findViewById(R.id.adView);
        AdRequest adRequest= new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    @Override
    public void onBackPressed() {
        // A null drawer means the current content has no drawer, so the press exits at once;
        // finishAffinity also closes the activities below this one that share its affinity.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if(drawer==null) {
            finishAffinity();
            super.onBackPressed();
        }else if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        }
        else if((lastBackPressTime + 2000) > System.currentTimeMillis()){
            backToast.cancel();
            super.onBackPressed();
        }else {
            backToast = Toast.makeText(getBaseContext(), "Tap back button in order to exit", Toast.LENGTH_SHORT);
            backToast.show();
            lastBackPressTime = System.currentTimeMillis();
        }
    }


    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Every item, including home, which does nothing else, ends by closing the drawer and
        // returning true so the item shows as selected.
        int id = item.getItemId();

        if (id == R.id.nav_home) {
            
        } else if (id == R.id.nav_search) {
            openAdvancedSearch();
        } else if (id == R.id.nav_share) {
            ShareUtils.share(MainActivity.this);
        } else if (id == R.id.nav_rate) {
            RateUtils.rate(MainActivity.this);
        } else if (id == R.id.nav_upgrade) {
            UpgradeUtils.upgrade(MainActivity.this);
        } else if(id == R.id.subtitles){
            SubtitlesUtils.open(MainActivity.this);
        }

        // Assumes the drawer exists; this listener is attached only in setupToolbar, on the full
        // layout.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    private void openAdvancedSearch(){
        Intent i=new Intent(this,AdvancedSearchActivity.class);
        startActivity(i);
    }

    /**
     * The offer appears only when the user hasn't opted out and the package named by
     * R.string.subtitles_packagename isn't installed.
     */
    private void showSubtitlesDialog(){
        SharedPreferences sharedPreferences=this.getSharedPreferences("yts", Context.MODE_PRIVATE);
        boolean neverShow=sharedPreferences.getBoolean("neverShowSubtitlesDialog",false);
        if(!neverShow && !PackageUtils.isInstalled(getString(R.string.subtitles_packagename),this)) {
           // The dialog can't be cancelled, so a button must be picked. OK and Never both store
           // neverShowSubtitlesDialog=true, while Not Now stores nothing, so the offer returns on
           // the next even launch.
           subtitlesDialog=new AlertDialog.Builder(this)
                    .setCancelable(false)
                    .setTitle("YIFY Subtitles")
                    .setMessage("Would you like to download YIFY Subtitles App for downloading subtitles exclusively for YIFY releases?")
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            SharedPreferences.Editor editor=MainActivity.this.getSharedPreferences("yts",Context.MODE_PRIVATE).edit();
                            editor.putBoolean("neverShowSubtitlesDialog",true);
                            editor.commit();
                            SubtitlesUtils.open(MainActivity.this);
                            dialog.dismiss();
                        }
                    })
                   .setNeutralButton("Not Now", new DialogInterface.OnClickListener() {
                       @Override
                       public void onClick(DialogInterface dialog, int which) {
                           dialog.dismiss();
                       }
                   }).setNegativeButton("Never", new DialogInterface.OnClickListener() {
               @Override
               public void onClick(DialogInterface dialog, int which) {
                   SharedPreferences.Editor editor=MainActivity.this.getSharedPreferences("yts",Context.MODE_PRIVATE).edit();
                   editor.putBoolean("neverShowSubtitlesDialog",true);
                   editor.commit();
                   dialog.dismiss();
               }
           }).show();
        }
    }

    /**
     * The ad is paused before the superclass's onPause and resumed after its onResume, so it runs
     * only while the activity is in the foreground.
     */
    @Override
    public void onPause() {
        if (adView != null) {
            adView.pause();
        }

        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
    }

    /**
     * Releases the ad and closes the subtitles dialog before the activity goes away; both can be
     * null on the offline path.
     */
    @Override
    public void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }
        if(subtitlesDialog!=null){
            subtitlesDialog.dismiss();
        }
        super.onDestroy();

    }
}
