/*
 * Contract pairing an update action with a matching cancel action.
 */
package com.cm.sjy.dao;

public interface UpdateData {
    void update();

    void cancel();
}
