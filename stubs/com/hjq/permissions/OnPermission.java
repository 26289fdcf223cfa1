/*
 * Stand-in for XXPermissions, old API (com.hjq.permissions), which no registry here serves.
 */
package com.hjq.permissions;

import java.util.List;

public interface OnPermission {
    /**
     * Some or all of the asked permissions are granted.
     *
     * @param isAll true when every asked permission is granted
     */
    void hasPermission(List<String> granted, boolean isAll);

    /**
     * Some asked permissions were refused.
     *
     * @param quick true when the system will not ask again (denied for good)
     */
    void noPermission(List<String> denied, boolean quick);
}
