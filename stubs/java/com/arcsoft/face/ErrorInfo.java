// Stand-in for the ArcSoft face SDK (com.arcsoft.face, not served by any registry): result codes of
// the engine calls.
package com.arcsoft.face;

public class ErrorInfo {
    /** Success. */
    public static final int MOK = 0;
    /** The licence server refused or could not be reached, so the device was not activated. */
    public static final int MERR_ASF_ACTIVATION_REFUSED = 90001;
    /** No activation file on the device: the engine is not active. */
    public static final int MERR_ASF_ACTIVE_FILE_NOT_EXIST = 90002;
}
