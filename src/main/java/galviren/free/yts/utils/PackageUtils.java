/*
 * Checks whether a package is installed by asking the package manager for its info, and opens the
 * system uninstall screen for this app.
 */
package galviren.free.yts.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class PackageUtils {

    public static boolean isInstalled(String packageName, Context context){
        try {
            context.getPackageManager().getPackageInfo(packageName,0);
            return true;
        }
        catch (Exception e){
            return false;
        }
    }

    public static void uninstall(Context context){
        context.startActivity(new Intent(Intent.ACTION_DELETE,Uri.parse("package:"+context.getPackageName())));
    }
}
