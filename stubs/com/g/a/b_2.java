// Stand-in for the runtime-permission library called under these names (not served): an a_2 for each permission,
// granted ones at once, the others once the user answers a headless fragment's request.
package com.g.a;

import android.content.pm.PackageManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

public class b_2 {

    private final FragmentActivity activity;

    public b_2(FragmentActivity activity) {
        this.activity = activity;
    }

    public Observable<a_2> b(final String... permissions) {
        return Observable.create(new ObservableOnSubscribe<a_2>() {
            public void subscribe(ObservableEmitter<a_2> emitter) {
                List<String> ask = new ArrayList<>();
                for (String permission : permissions) {
                    if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) emitter.onNext(new a_2(permission, true, false));
                    else ask.add(permission);
                }
                if (ask.isEmpty()) {
                    emitter.onComplete();
                    return;
                }
                RequestFragment fragment = (RequestFragment) activity.getSupportFragmentManager().findFragmentByTag("b_2");
                if (fragment == null) {
                    fragment = new RequestFragment();
                    activity.getSupportFragmentManager().beginTransaction().add(fragment, "b_2").commitNow();
                }
                fragment.emitter = emitter;
                fragment.requestPermissions(ask.toArray(new String[0]), 42);
            }
        });
    }

    public static class RequestFragment extends Fragment {
        ObservableEmitter<a_2> emitter;

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            for (int i = 0; i < permissions.length; i++) {
                emitter.onNext(new a_2(permissions[i], grantResults[i] == PackageManager.PERMISSION_GRANTED, shouldShowRequestPermissionRationale(permissions[i])));
            }
            emitter.onComplete();
        }
    }
}
