/*
 * Empty marker object with no fields; only its type carries meaning.
 */
package com.cm.sjy.event.sticky;

public class AddDirSuccessEvent {

    public AddDirSuccessEvent() {
    }
}
