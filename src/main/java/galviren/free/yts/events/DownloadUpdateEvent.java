/*
 * Event carrying the update file address that MovieLoader posts when the config has one.
 */
package galviren.free.yts.events;

public class DownloadUpdateEvent {
    public final String url;

    public DownloadUpdateEvent(String url){
        this.url=url;
    }
}
