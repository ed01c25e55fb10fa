/*
 * Drives the whole app under Robolectric against the local ApiServer, checking the launch drawer
 * and dialogs, the three sorted tabs and their offline fallback, advanced search, and the
 * storage-permission and update flows. The server and the api.url property are set once per class,
 * and the IO scheduler is replaced by trampoline so fetches finish inside subscribe. After each
 * test, every activity opened by start is closed and the server's switches are reset, so each test
 * begins with the same server state.
 */
package galviren.free.yts;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.*;
import android.content.pm.*;
import android.net.ConnectivityManager;
import android.os.*;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.support.v4.widget.DrawerLayout;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.widget.*;

import com.liulishuo.filedownloader.services.FileDownloadService.SeparateProcessService;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.*;

import api.ApiServer;
import galviren.free.yts.models.Movie;
import io.reactivex.internal.functions.Functions;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

    static final String STORAGE = "android.permission.WRITE_EXTERNAL_STORAGE";
    static ApiServer server;
    /**
     * Every controller opened by start, so that leaveTheApp can close them all even after a failed
     * assertion.
     */
    static List<ActivityController<MainActivity>> started = new ArrayList<>();
    Application app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startServer() throws Exception {
        // Port 0 lets the system pick a free port; url() then reports the one actually bound.
        server = new ApiServer(0);
        System.setProperty("api.url", server.url());
        // background loads run at once; idling the main looper shows their results
        RxJavaPlugins.setIoSchedulerHandler(Functions.justFunction(Schedulers.trampoline()));
    }

    @After
    public void leaveTheApp() {
        for (ActivityController<MainActivity> activity : started) activity.close();
        started.clear();
        // Restores the server's starting values, since several tests change them.
        server.state = "n";
        server.update = server.newPackage = null;
    }

    static MainActivity start() {
        // setup() runs create, start, postCreate, resume and visible, so the activity is fully
        // shown before the test inspects it.
        started.add(Robolectric.buildActivity(MainActivity.class).setup());
        return started.get(started.size() - 1).get();
    }

    static void idle() {
        // Runs every task queued on the main looper, which is where observeOn delivers fetched
        // lists.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String titles(Fragment fragment) {
        ListAdapter list = ((ListFragment) fragment).getListAdapter();
        String titles = "";
        // Joins the titles in adapter order with ", ", for example "Storm, Orbit"; an empty
        // adapter gives an empty string.
        for (int i = 0; i < list.getCount(); i++) titles += (i == 0 ? "" : ", ") + ((Movie) list.getItem(i)).title;
        return titles;
    }

    static Fragment tab(MainActivity activity, int position) {
        // FragmentPagerAdapter tags its fragments android:switcher:<pager id>:<position>, so this
        // finds a tab only after the pager has created it.
        return activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + position);
    }

    static Dialog click(int button) {
        // Acts on the newest dialog, so call it only after the intended dialog has appeared.
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(button).performClick();
        idle();
        return dialog;
    }

    /** Lets the drawer's slide end, as the next frames would. */
    static boolean drawerOpen(MainActivity activity) {
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        // Moves the clock a second ahead so the drawer's scroller counts as finished;
        // computeScroll then sets its end position and idle runs the callbacks that follow, so
        // isDrawerOpen reads the settled state.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        drawer.computeScroll();
        idle();
        return drawer.isDrawerOpen(Gravity.START);
    }

    static Intent select(MainActivity activity, int item) {
        // Fires the menu item as a tap would, then takes the activity it started, or null if none;
        // getNextStartedActivity also removes it from the queue.
        activity.<NavigationView>findViewById(R.id.nav_view).getMenu().performIdentifierAction(item, 0);
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void launchesShowTheDrawerLinksBackSubtitlesAndRateDialogsThenOfflineOrSwitchedOffTheEmptyLayout() {
        // Sets the rate counters to 7 launches with the first launch two days back, so that the
        // third start below counts as launch 10.
        app.getSharedPreferences("rate_dialog", Context.MODE_PRIVATE).edit().putLong("first", System.currentTimeMillis() - 2 * DateUtils.DAY_IN_MILLIS)
                .putInt("launches", 7).commit();
        MainActivity activity = start();
        // The drawer is expected open on the first launch, and back is expected to close it before
        // doing anything else.
        assertTrue(drawerOpen(activity));
        activity.onBackPressed();
        assertFalse(drawerOpen(activity));
        // The market: URI is what gets recorded, because under Robolectric starting it does not
        // fail and the web fallback is never reached.
        assertEquals("market://details?id=galviren.free.yts", select(activity, R.id.nav_rate).getDataString());
        assertEquals("market://details?id=galviren.pro.yts", select(activity, R.id.nav_upgrade).getDataString());
        assertEquals("market://details?id=galviren.yify.subtitles", select(activity, R.id.subtitles).getDataString());
        assertEquals(AdvancedSearchActivity.class.getName(), select(activity, R.id.nav_search).getComponent().getClassName());
        activity.findViewById(R.id.fab).performClick();
        // The chooser wraps the share intent as its EXTRA_INTENT, so the text is read from the
        // inner intent.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("https://play.google.com/store/apps/details?id=galviren.free.yts", share.getStringExtra(Intent.EXTRA_TEXT));
        activity.onBackPressed();
        assertEquals("Tap back button in order to exit", ShadowToast.getTextOfLatestToast());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        // No dialog of any kind is expected on the first launch.
        assertNull(ShadowDialog.getLatestDialog());
        start(); // the second launch shows the subtitles dialog; the rate dialog waits for 10 launches
        Dialog never = click(android.R.id.button2);
        start();
        // At launch 10 the rate dialog appears and its negative button is pressed; it is a new
        // dialog, so it is not the subtitles dialog dismissed before.
        Dialog no = click(android.R.id.button2);
        assertNotSame(never, no);
        start();
        // A fourth start shows no new dialog, so after the negative answer the rate dialog is
        // expected to stay away.
        assertSame(no, ShadowDialog.getLatestDialog());
        // When the server switches the app off, and then when there is no active network, the
        // activity is expected to show the empty layout instead of the tabs.
        server.state = "y";
        assertNotNull(start().findViewById(R.id.empty));
        server.state = "n";
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        assertNotNull(start().findViewById(R.id.empty));
    }

    @Test
    public void tabsListTheMoviesByDateDownloadsAndRatingWithPostersAndKeepThemWhenTheServerIsDown() throws Exception {
        MainActivity activity = start();
        // The orders follow the server's date-added, download-count and rating columns, highest
        // first, so editing movies.tsv changes these strings.
        assertEquals("Storm, Orbit, Harbor, Fort Fun, Fields", titles(tab(activity, 0)));
        assertEquals("Fort Fun, Harbor, Storm, Orbit, Fields", titles(tab(activity, 1)));
        assertEquals("Fields, Orbit, Harbor, Fort Fun, Storm", titles(tab(activity, 2)));
        ImageView poster = ((ListFragment) tab(activity, 0)).getListAdapter().getView(0, null, null).findViewById(android.R.id.icon);
        // The loader's key for a view adds the target size to the URI, hence startsWith rather
        // than equals.
        assertTrue(ImageLoader.getInstance().getLoadingUriForView(poster).startsWith(server.url() + "files/cover.png"));
        // With the server stopped, the new activity's fetch fails, so the rating tab must come
        // from the copy saved in the database above; startServer in finally brings up a new server
        // on a new port and resets api.url for later tests.
        server.server.stop(0);
        try {
            assertEquals("Fields, Orbit, Harbor, Fort Fun, Storm", titles(tab(start(), 2)));
        } finally {
            startServer();
        }
    }

    @Test
    public void advancedSearchListsOnlyMatchingMoviesOrTheNoMoviesText() {
        AdvancedSearchActivity activity = Robolectric.setupActivity(AdvancedSearchActivity.class);
        activity.<TextView>findViewById(R.id.query).setText("or");
        activity.<Spinner>findViewById(R.id.genre).setSelection(3);   // Drama
        activity.<Spinner>findViewById(R.id.quality).setSelection(1); // 720p
        activity.<Spinner>findViewById(R.id.rating).setSelection(2);  // 7
        // Of the server's movies, only Harbor has "or" in its title, the chosen genre and quality,
        // and a rating of at least 7.
        assertEquals("Harbor", titles(search(activity)));
        activity.<TextView>findViewById(R.id.query).setText("no such movie");
        // With no match the adapter is empty, so ListFragment shows its empty view with the text
        // set in onViewCreated.
        TextView empty = (TextView) search(activity).getListView().getEmptyView();
        assertTrue(empty.isShown());
        assertEquals("No movies", empty.getText().toString());
    }

    static ListFragment search(AdvancedSearchActivity activity) {
        activity.findViewById(R.id.search).performClick();
        // The click only queues the fragment transaction; executing it creates the fragment and
        // starts its fetch, and idle then delivers the result.
        activity.getSupportFragmentManager().executePendingTransactions();
        idle();
        return (ListFragment) activity.getSupportFragmentManager().findFragmentById(R.id.results);
    }

    @Test
    public void deniedStorageAsksAgainOrLeadsToTheSettingsThenGrantedFindsTheInstalledNewVersion() {
        PackageInfo newVersion = new PackageInfo();
        // Installing the package the config names is expected, once storage is granted, to lead to
        // the uninstall request for this app.
        newVersion.packageName = server.newPackage = "galviren.free.yts.v2";
        shadowOf(app.getPackageManager()).installPackage(newVersion);
        MainActivity activity = start();
        // A denial with a rationale should bring a dialog whose positive button asks again; a
        // denial without one should bring a dialog whose positive button opens the app's settings,
        // addressed by its package: URI.
        deny(activity, true);
        click(android.R.id.button1);
        deny(activity, false);
        click(android.R.id.button1);
        assertEquals("package:galviren.free.yts", shadowOf(activity).getNextStartedActivity().getDataString());
        shadowOf(app).grantPermissions(STORAGE);
        activity = start();
        click(android.R.id.button1);
        assertEquals(Intent.ACTION_DELETE, shadowOf(activity).getNextStartedActivity().getAction());
    }

    static void deny(MainActivity activity, boolean showRationale) {
        // Decides whether the app is told to show a rationale, and so which dialog follows the
        // denial.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE, showRationale);
        // The permission request appears as the next started activity; answering it with these
        // extras is delivered to the activity as a denial.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, new String[]{STORAGE})
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{PackageManager.PERMISSION_DENIED}));
        idle();
    }

    @Test
    public void grantedStoragePermissionDownloadsTheUpdateAndStartsItsInstall() throws Exception {
        server.update = "update.apk";
        // The download library reaches its service through bindService, so binding is answered
        // with a real service instance built here, letting the download run inside the test.
        Intent service = new Intent(app, SeparateProcessService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(service.getComponent(),
                Robolectric.buildService(SeparateProcessService.class, service).create().get().onBind(service));
        shadowOf(app).grantPermissions(STORAGE);
        ShadowActivity activity = shadowOf(start());
        // The download runs on other threads, so this polls up to 500 times at 20 ms, about 10
        // seconds, idling the main looper each round until the install intent appears.
        for (int i = 0; i < 500 && activity.peekNextStartedActivity() == null; i++) {
            Thread.sleep(20);
            idle();
        }
        Intent install = activity.getNextStartedActivity();
        // The install intent is expected to pass the file through a content URI under the app's
        // provider authority.
        assertEquals("galviren.free.yts.provider", install.getData().getAuthority());
        // The saved file must match, byte for byte, the one the server served.
        assertArrayEquals(Files.readAllBytes(new File("stubs/api/update.apk").toPath()),
                Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), "YIFY/update/latest.apk").toPath()));
    }
}
