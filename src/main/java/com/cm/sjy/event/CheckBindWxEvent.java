/*
 * Signal with no payload; creating and sending it is the whole message.
 */
package com.cm.sjy.event;

public class CheckBindWxEvent {
}
