package galviren.free.yts;

import android.app.Application;

import com.e.a.b.d_2;

import galviren.free.yts.data.api.ApiService;
import galviren.free.yts.data.db.AppDatabase;
import galviren.free.yts.utils.ImageLoaderFactory;

public class mApplication extends Application {

    private ApiService apiService;
    private AppDatabase database;
    private d_2 imageLoader;

    @Override
    public void onCreate() {
        super.onCreate();
    }

    public d_2 getImageLoader(){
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
