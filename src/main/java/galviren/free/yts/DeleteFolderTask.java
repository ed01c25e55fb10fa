/*
 * Deletes the update file at a given path on a background thread, then passes the second argument
 * to UpdateActivity.downloadApk on the main thread, so a download starts only after the delete has
 * been tried.
 */
package galviren.free.yts;

import android.os.AsyncTask;

import java.io.File;

class DeleteFolderTask extends AsyncTask {

    private UpdateActivity updateActivity;

    DeleteFolderTask(UpdateActivity updateActivity){
        this.updateActivity=updateActivity;
    }

    @Override
    protected void onPreExecute() {
    }
    @Override
    protected Object doInBackground(Object[] params) {
        return deleteFolder((String[]) params);

    }

    @Override
    protected void onPostExecute(Object o) {
        startDownload((String)o);
    }

    protected void startDownload(String version){
        this.updateActivity.downloadApk(version);
    }

    /**
     * values[0] is deleted if it exists and values[1] is returned unchanged; a failed delete is
     * only printed, so the download still goes ahead.
     */
    protected String deleteFolder(String... values) {
        String apkFolderPath=values[0];
        String version=values[1];
        System.out.println("deleting folder");
        File file=new File(apkFolderPath);
        if(file.exists()) {
            boolean d= file.delete();
            System.out.println("deleted="+d);
        }
        return version;
    }
}
