/*
 * Carries the path of a saved file as a single public field.
 */
package wps.event;

public class SaveFileEvent {
    public String filePath;

    public SaveFileEvent(String filePath) {
        this.filePath = filePath;
    }
}
