/*
 * Holds one lazily created shared instance and has no state or behaviour beyond getInstance.
 */
package com.cm.sjy.data.source.local;

public class ActionLocalDS {

    private static ActionLocalDS instance;

    private ActionLocalDS() {
    }

    public static ActionLocalDS getInstance() {

        if (instance == null) {

            synchronized (ActionLocalDS.class) {

                // Rechecking under the lock keeps concurrent first calls from creating two
                // instances.
                if (instance == null) {

                    instance = new ActionLocalDS();
                }
            }

        }

        return instance;
    }
}
