/*
 * Empty event type with no fields; subscribers can only react to its arrival.
 */
package com.cm.sjy.ui.users.v3;

public class RefreshGroupEvent {
}
