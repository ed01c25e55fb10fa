/*
 * Prints what a user who has granted storage sees on launch: each tab title, with the first tab's
 * movie titles after it, using AppTest's server and helpers. It calls startServer itself because
 * AppTest's class setup does not run here, and it leaves the activity open.
 */
package galviren.free.yts;

import android.support.design.widget.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.robolectric.Shadows.shadowOf;

/** The start, not a test: the app as a user who allows storage sees it. */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void run() throws Exception {
        AppTest.startServer();
        shadowOf(new AppTest().app).grantPermissions(AppTest.STORAGE);
        MainActivity activity = AppTest.start();
        TabLayout tabs = activity.findViewById(R.id.sliding_tabs);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            System.out.println(tabs.getTabAt(i).getText() + (i == 0 ? ": " + AppTest.titles(AppTest.tab(activity, 0)) : ""));
        }
    }
}
