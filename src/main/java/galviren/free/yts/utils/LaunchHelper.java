/*
 * Opens the start-side navigation drawer when the mlaunches count in the yts preferences is
 * exactly 1; any other value, including a missing key read as 0, leaves it closed. init must run
 * after the layout holding drawer_layout is set.
 */
package galviren.free.yts.utils;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;

import galviren.free.yts.R;

public class LaunchHelper {

    private Activity activity;

    public LaunchHelper(Activity activity){
        this.activity=activity;
    }

    public void init(){
        if(activity.getSharedPreferences("yts",Context.MODE_PRIVATE).getInt("mlaunches",0)==1){
            ((DrawerLayout)activity.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START);
        }
    }
}
