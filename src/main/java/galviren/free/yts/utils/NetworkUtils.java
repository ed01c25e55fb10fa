/*
 * Answers whether a connected network exists, using the context stored by init; calling
 * isAvailable before init throws a NullPointerException.
 */
package galviren.free.yts.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {

    private static Context context;

    public static void init(Context applicationContext){
        context=applicationContext;
    }

    public static boolean isAvailable(){
        NetworkInfo info=((ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return info!=null && info.isConnected();
    }
}
