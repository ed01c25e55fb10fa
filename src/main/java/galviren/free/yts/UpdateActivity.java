/*
 * Base activity that runs the startup checks and self-update for its subclasses. On start it
 * registers with EventBus and requests storage write permission, then loads the movie data once
 * the result allows it; on resume it subscribes to the API state and switches between the empty
 * layout and a recreated screen. A sticky DownloadUpdateEvent shows a progress dialog and
 * downloads the APK to a fixed external-storage path, then opens the installer through a
 * FileProvider URI, while a NewVersionInstalledEvent shows an uninstall dialog. Whatever onStart
 * and onResume start is disposed or dismissed in onStop and onPause.
 */
package galviren.free.yts;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.firebase.FirebaseApp;
import com.google.firebase.crash.FirebaseCrash;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.FileDownloadListener;

import java.io.File;

import galviren.free.yts.events.DownloadUpdateEvent;
import galviren.free.yts.events.NewVersionInstalledEvent;
import galviren.free.yts.data.api.ApiService;
import galviren.free.yts.utils.MovieLoader;
import galviren.free.yts.utils.NetworkUtils;
import galviren.free.yts.utils.PackageUtils;
import galviren.free.yts.models.Config;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.util.ThrowableFailureEvent;

public class UpdateActivity extends AppCompatActivity {

    /**
     * Taken from the application in onCreate, so the instance is shared with the rest of the app
     * rather than owned here.
     */
    ApiService apiService;
    /**
     * Subscription to the API state; it is created in every onResume and disposed in onPause.
     */
    Disposable subscription;
    /**
     * Set only by downloadUpdate; onStop cancels it if it is still running.
     */
    private DeleteFolderTask deleteTask;
    /**
     * Replaced each time showProgressDialog runs; the download listener writes to whichever dialog
     * is current.
     */
    private MaterialDialog progressDialog;
    /**
     * Holds whichever permission dialog was shown last, so that onStop can dismiss it.
     */
    private AlertDialog permissionDialog;
    private com.g.a.b_2 rxPermissions;
    /**
     * Returned by MovieLoader.load once the permission result allows it, and disposed in onStop.
     */
    private Disposable dataSubscription;

    private AlertDialog updateDialog;
    private AlertDialog uninstallDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Firebase is initialized here, before the permission and download error handlers can
        // report crashes.
        FirebaseApp.initializeApp(this);
        apiService=((mApplication)getApplication()).getApiService();
        rxPermissions = new com.g.a.b_2(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
        requestStoragePermission();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // getState runs on the io scheduler and delivers on the main thread, because handleState
        // touches the views.
        subscription=apiService.getState()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .unsubscribeOn(Schedulers.io())
                .subscribe(new Consumer() {
                    @Override
                    public void accept(Object o) throws Exception {
                        handleState((String)o);
                    }

                    public void handleState(String data) throws Exception{
                        // When online and the state is anything other than "y", a screen showing
                        // the empty layout is rebuilt with recreate and a full screen is left as
                        // it is; in every other case the empty layout replaces the content.
                        if(NetworkUtils.isAvailable() && !data.equals("y")){
                            if(findViewById(R.id.empty)!=null) {
                                recreate();
                            }
                        }
                        else {
                            setContentView(R.layout.empty);
                        }
                    }
                }, new Consumer() {
                    @Override
                    public void accept(Object o) throws Exception {
                        handleError((Throwable)o);
                    }

                    public void handleError(Throwable t)  throws Exception{
                        // Errors are only printed; nothing is retried until the next onResume
                        // subscribes again.
                        t.printStackTrace();
                    }
                });
    }

    /**
     * The dialog can't be cancelled, and its one button opens this app's details page in system
     * settings; coming back to the activity runs onStart, which asks again.
     */
    private void showSettingsDialog(){
        permissionDialog=new AlertDialog.Builder(this)
                .setTitle("Permission Needed")
                .setMessage("This permission is required to save the updates to disk.")
                .setPositiveButton("Settings", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent();
                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.fromParts("package", getPackageName(), null);
                        intent.setData(uri);
                        startActivity(intent);
                    }
                }).setCancelable(false).show();
    }

    /**
     * Its OK button simply asks again, restarting the flow in requestStoragePermission.
     */
    private void showPermissionDialog(){
        permissionDialog=new AlertDialog.Builder(this).
                setTitle("Permission Needed").
                setMessage("This permission is required to save the updates to disk.")
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        requestStoragePermission();
                    }
                }).setCancelable(false)
                .show();
    }

    /**
     * Called on every onStart, so the answer is re-checked each time the activity returns. A
     * result with its b flag set loads the movies; otherwise a set c flag leads to the explanation
     * dialog with a retry, and anything else leads to the settings dialog.
     */
    private void requestStoragePermission(){
        rxPermissions.b(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}).subscribe(new Consumer() {
            @Override
            public void accept(Object o) throws Exception {
                handlePermission((com.g.a.a_2)o);
            }

            public void handlePermission(com.g.a.a_2 permission) throws Exception{
                if (permission.b) {
                    System.out.println("permission granted");
                    // The returned disposable is kept so that onStop can stop the load.
                    dataSubscription= MovieLoader.load(UpdateActivity.this);
                } else if (permission.c) {
                    showPermissionDialog();
                } else {
                    showSettingsDialog();
                }
            }
        }, new Consumer() {
            @Override
            public void accept(Object o) throws Exception {
                handleError((Throwable)o);
            }

            public void handleError(Throwable t)  throws Exception{
                // Errors from the request are reported to Firebase Crash as well as printed.
                FirebaseCrash.report(t);
                t.printStackTrace();
            }
        });
    }

    /**
     * Sticky, so an event posted before registration in onStart is delivered when this activity
     * registers, and removing it afterwards keeps it from firing again at the next onStart.
     * event.url goes straight to downloadApk, without the file deletion that downloadUpdate does
     * first.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEvent(DownloadUpdateEvent event){
        showProgressDialog();
        downloadApk(event.url);
        DownloadUpdateEvent stickyEvent = EventBus.getDefault().getStickyEvent(DownloadUpdateEvent.class);
        // Better check that an event was actually posted before
        if(stickyEvent != null) {
            // "Consume" the sticky event
            EventBus.getDefault().removeStickyEvent(stickyEvent);
        }
    }

    /**
     * Same sticky pattern: the uninstall dialog is shown once, then the event is removed so later
     * onStart calls don't show it again.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEvent(NewVersionInstalledEvent event){
        showUninstallDialog();
        NewVersionInstalledEvent stickyEvent = EventBus.getDefault().getStickyEvent(NewVersionInstalledEvent.class);
        // Better check that an event was actually posted before
        if(stickyEvent != null) {
            // "Consume" the sticky event
            EventBus.getDefault().removeStickyEvent(stickyEvent);
        }
    }

    /**
     * Failure events are only printed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEvent(ThrowableFailureEvent event){
        event.getThrowable().printStackTrace();
    }

    /**
     * The builder's positive listener does nothing. The real listener is set on the button after
     * show(), because the button exists only then; it replaces the default handling that would
     * close the dialog, so UNINSTALL calls PackageUtils.uninstall and the dialog stays up.
     */
    private void showUninstallDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("New Version is installed")
                .setMessage("Uninstall this app version")
                .setCancelable(false)
                .setPositiveButton("UNINSTALL", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                       ;
                    }
                });
        uninstallDialog = builder.create();
        uninstallDialog.show();
        uninstallDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PackageUtils.uninstall(UpdateActivity.this);
            }
        });
    }

    /**
     * The INSTALL button hands the config to downloadUpdate; the dialog is stored so that onStop
     * can dismiss it.
     */
    private void showUpdateDialog(final Config config){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("New Version is available")
                .setTitle("Update Available")
                .setCancelable(false)
                .setPositiveButton("INSTALL", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        downloadUpdate(config);
                    }
                });
        updateDialog=builder.create();
        updateDialog.show();
    }

    /**
     * This path must match apkPath in downloadApk: the task deletes that file first, and its
     * onPostExecute then passes config.url on to downloadApk.
     */
    private void downloadUpdate(Config config){
        showProgressDialog();
        String apkFolderPath=Environment.getExternalStorageDirectory().getAbsolutePath() + "/YIFY/update/latest.apk";
        deleteTask=new DeleteFolderTask(this);
        deleteTask.execute(new String[]{apkFolderPath,config.url});
    }

    /**
     * A determinate bar from 0 to 100, matching the percentage that the download listener sets.
     */
    private void showProgressDialog(){
        progressDialog=new MaterialDialog.Builder(this)
                .title("Downloading")
                .progress(false, 100, false)
                .widgetColorRes(R.color.colorPrimary)
                .show();
        progressDialog.setCancelable(false);
        progressDialog.setProgress(0);
    }

    /**
     * Package-private so that DeleteFolderTask can call it. The file is saved as
     * YIFY/update/latest.apk under external storage, and progress, completion and errors arrive
     * through the listener below.
     */
    void downloadApk(String url) {
        String apkPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/YIFY/update/latest.apk";
        // FileDownloader must be set up with a context before getImpl is used; here that happens
        // on every call.
        FileDownloader.setup(this);
        FileDownloader.getImpl()
                .create(url)
                .setPath(apkPath)
                .setListener(new FileDownloadListener()
                {
                    @Override
                    protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                        System.out.println("pending");
                    }

                    @Override
                    protected void started(BaseDownloadTask task) {

                    }

                    @Override
                    protected void connected(BaseDownloadTask task, String etag, boolean isContinue, int soFarBytes, int totalBytes) {

                    }

                    @Override
                    protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                        // Percentage from byte counts: 512 of 2048 bytes gives 0.25 × 100 = 25.0,
                        // shown as 25. The int cast drops the fraction, so 99.9 shows as 99.
                        float progress = (float) (soFarBytes) / totalBytes * 100;
                        progressDialog.setProgress((int) progress);
                        System.out.println(progress+ "%");
                    }

                    @Override
                    protected void blockComplete(BaseDownloadTask task) {
                    }

                    @Override
                    protected void retry(BaseDownloadTask task, Throwable e, int soFarBytes, int totalBytes) {
                    }

                    @Override
                    protected void completed(BaseDownloadTask task) {
                        System.out.println("done");
                        // The bar is set to 100 and closed before the installer opens.
                        progressDialog.setProgress(100);
                        progressDialog.dismiss();

                        try {
                            Intent promptInstall = new Intent(Intent.ACTION_VIEW).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            // The APK is exposed through a FileProvider with authority
                            // "<package>.provider", which must match a provider declared for this
                            // app whose paths cover the update file.
                            Uri contentUri = FileProvider.getUriForFile(UpdateActivity.this, getApplicationContext().getPackageName() + ".provider", new File(apkPath));
                            // The grant flags let the installer read the content URI; any failure
                            // to build or start the intent is only printed.
                            promptInstall.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                            promptInstall.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            promptInstall.setDataAndType(contentUri, "application/vnd.android.package-archive");
                            startActivity(promptInstall);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                    }

                    @Override
                    protected void error(BaseDownloadTask task, Throwable e) {
                        // On failure the progress dialog is closed and the error is reported to
                        // Firebase Crash.
                        progressDialog.dismiss();
                        FirebaseCrash.report(e);
                        e.printStackTrace();
                    }

                    @Override
                    protected void warn(BaseDownloadTask task) {
                    }
                }).start();
    }

    /**
     * Pairs with onResume, so the state subscription lives only while the activity is in the
     * foreground.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if(subscription!=null){
            subscription.dispose();
        }
    }

    @Override
    protected void onStop() {
        // cancel(true) stops the delete task; a cancelled AsyncTask doesn't run onPostExecute, so
        // no download starts from it.
        if(deleteTask!=null){
            deleteTask.cancel(true);
        }
        if(dataSubscription!=null){
            dataSubscription.dispose();
        }
        if(progressDialog!=null){
            progressDialog.dismiss();
        }
        if(permissionDialog!=null){
            permissionDialog.dismiss();
        }
        if(updateDialog!=null){
            updateDialog.dismiss();
        }
        if(uninstallDialog!=null){
            uninstallDialog.dismiss();
        }


        // Unregistering matches the registration in onStart, so events, sticky ones included, are
        // handled only while the activity is started.
        EventBus.getDefault().unregister(this);
        super.onStop();
    }
}
