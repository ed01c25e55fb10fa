/*
 * Opens a share chooser whose plain-text message is this app's store web address.
 */
package galviren.free.yts.utils;

import android.content.Context;
import android.content.Intent;

public class ShareUtils {

    public static void share(Context context){
        Intent intent=new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT,RateUtils.STORE_PAGE+context.getPackageName());
        context.startActivity(Intent.createChooser(intent,"Share via"));
    }
}
