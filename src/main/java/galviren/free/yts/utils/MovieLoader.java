/*
 * Fetches the remote config on an IO thread and turns it into EventBus events. An installed
 * package named by the config takes precedence over an update address, and a failure is posted as
 * a ThrowableFailureEvent.
 */
package galviren.free.yts.utils;

import android.app.Activity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.util.ThrowableFailureEvent;

import galviren.free.yts.events.DownloadUpdateEvent;
import galviren.free.yts.events.NewVersionInstalledEvent;
import galviren.free.yts.mApplication;
import galviren.free.yts.models.Config;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public class MovieLoader {

    public static Disposable load(final Activity activity){
        return ((mApplication)activity.getApplication()).getApiService().getConfig().subscribeOn(Schedulers.io()).subscribe(new Consumer<Config>() {
            @Override
            public void accept(Config config) {
                if(config.packageName!=null && PackageUtils.isInstalled(config.packageName,activity)){
                    // Sticky posts are kept by the bus, so a subscriber that registers after the
                    // background fetch still receives them.
                    EventBus.getDefault().postSticky(new NewVersionInstalledEvent());
                }
                else if(config.url!=null){
                    EventBus.getDefault().postSticky(new DownloadUpdateEvent(config.url));
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable t) {
                // Posted non-sticky, so only subscribers already registered see the failure.
                EventBus.getDefault().post(new ThrowableFailureEvent(t));
            }
        });
    }
}
