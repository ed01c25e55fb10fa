/*
 * Event without data that MovieLoader posts when the config's named package is installed.
 */
package galviren.free.yts.events;

public class NewVersionInstalledEvent {
}
