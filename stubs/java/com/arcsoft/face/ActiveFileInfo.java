// Stand-in for the ArcSoft face SDK (com.arcsoft.face, not served by any registry): what the
// device's activation file says; there is none here, as activation never succeeds.
package com.arcsoft.face;

public class ActiveFileInfo {
}
