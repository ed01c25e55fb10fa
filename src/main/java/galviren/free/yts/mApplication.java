/*
 * Sets up the network helper when the process starts and lazily creates single shared instances of
 * the API service, database and image loader. Activities reach them by casting getApplication(),
 * as UpdateActivity does for the API service.
 */
package galviren.free.yts;

import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoader;

import galviren.free.yts.data.api.ApiService;
import galviren.free.yts.data.db.AppDatabase;
import galviren.free.yts.utils.ImageLoaderFactory;
import galviren.free.yts.utils.NetworkUtils;

public class mApplication extends Application {

    private ApiService apiService;
    private AppDatabase database;
    private ImageLoader imageLoader;

    @Override
    public void onCreate() {
        super.onCreate();
        NetworkUtils.init(getApplicationContext());
    }

    /**
     * Each getter builds its object on the first call and returns that same object afterwards.
     */
    public ImageLoader getImageLoader(){
        if(imageLoader==null){
            imageLoader= ImageLoaderFactory.create(this);
        }
        return imageLoader;
    }

    public ApiService getApiService(){
        if(apiService==null){
            apiService=new ApiService();
        }
        return apiService;
    }

    public AppDatabase getDatabase(){
        if(database==null){
            database=new AppDatabase(getApplicationContext());
        }
        return database;
    }
}
