/*
 * Opens a package's store listing, first through the market: URI and, when no activity handles
 * that, through the store's web page; rate does this for this app.
 */
package galviren.free.yts.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class RateUtils {

    /**
     * Package-private so that ShareUtils can build its shared text from it.
     */
    static final String STORE_PAGE="https://play.google.com/store/apps/details?id=";

    public static void rate(Context context){
        openStorePage(context,context.getPackageName());
    }

    static void openStorePage(Context context,String packageName){
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse("market://details?id="+packageName)));
        }
        catch (ActivityNotFoundException e){
            context.startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse(STORE_PAGE+packageName)));
        }
    }
}
