/*
 * An empty class with no fields or methods, so only its type carries meaning.
 */
package com.cm.sjy.ui.remote.classification;

public class BackChildEvent {
}
