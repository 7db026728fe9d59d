// Stand-in for the NetEase IM UIKit: keeper of the unread-badge drop state; the stand-in has no drag-to-clear.
package com.netease.nim.uikit.common.ui.drop;

public class DropManager {

    private static DropManager instance;

    public static synchronized DropManager getInstance() {
        if (instance == null) {
            instance = new DropManager();
        }
        return instance;
    }

    /** Drops the manager's state (on logout). */
    public void destroy() {
        synchronized (DropManager.class) {
            instance = null;
        }
    }
}
