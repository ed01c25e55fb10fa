/*
 * Initializes the shared image loader singleton with default settings for the given context and
 * returns that same instance.
 */
package galviren.free.yts.utils;

import android.content.Context;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class ImageLoaderFactory {

    public static ImageLoader create(Context context){
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(context));
        return ImageLoader.getInstance();
    }
}
