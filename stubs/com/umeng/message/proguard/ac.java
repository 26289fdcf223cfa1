/*
 * Stand-in for an obfuscated internal of the umeng push SDK that the app reads: the status of a
 * shown notification, whose field a is the notification id.
 */
package com.umeng.message.proguard;

public class ac {
    public int a;
}
