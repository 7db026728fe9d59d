// Stand-in for the NetEase IM UIKit: what setToolBar puts on an activity's toolbar.
package com.netease.nim.uikit.common.activity;

public class ToolBarOptions {
    /** Title string resource, used when titleString is not set. */
    public int titleId = 0;
    public String titleString;
    /** Navigation (back) icon drawable. */
    public int navigateId = 0;
    /** Whether the toolbar shows the back navigation. */
    public boolean isNeedNavigate = true;
    /** Background colour resource; 0 keeps the layout's background. */
    public int bgColor = 0;
}
