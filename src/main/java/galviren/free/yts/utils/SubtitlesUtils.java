/*
 * Launches the subtitles app named in resources when it is installed; otherwise sends the user to
 * its store listing.
 */
package galviren.free.yts.utils;

import android.content.Context;

import galviren.free.yts.R;

public class SubtitlesUtils {

    public static void open(Context context){
        String packageName=context.getString(R.string.subtitles_packagename);
        if(PackageUtils.isInstalled(packageName,context)){
            context.startActivity(context.getPackageManager().getLaunchIntentForPackage(packageName));
        }
        else {
            RateUtils.openStorePage(context,packageName);
        }
    }
}
