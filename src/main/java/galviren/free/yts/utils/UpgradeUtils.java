/*
 * Opens the store listing of the upgrade package named in resources.
 */
package galviren.free.yts.utils;

import android.content.Context;

import galviren.free.yts.R;

public class UpgradeUtils {

    public static void upgrade(Context context){
        RateUtils.openStorePage(context,context.getString(R.string.upgrade_packagename));
    }
}
