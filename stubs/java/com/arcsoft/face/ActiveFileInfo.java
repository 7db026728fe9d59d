// Stand-in for the ArcSoft face SDK (com.arcsoft.face, not served by any registry): what the
// device's activation file says; FaceEngine.getActiveFileInfo fills it when the engine is active.
package com.arcsoft.face;

public class ActiveFileInfo {
    public String appId;
    public String sdkKey;
    public String startTime;
    public String endTime;

    @Override
    public String toString() {
        return "ActiveFileInfo{appId='" + appId + "', sdkKey='" + sdkKey + "', startTime='" + startTime
                + "', endTime='" + endTime + "'}";
    }
}
