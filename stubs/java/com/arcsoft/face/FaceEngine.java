// Stand-in for the ArcSoft face SDK (com.arcsoft.face, not served by any registry): the device and
// licence side of the engine. There is no licence server here, so online activation always
// refuses and the device never holds an activation file.
package com.arcsoft.face;

import android.content.Context;
import android.os.Build;

import com.arcsoft.face.enums.RuntimeABI;

public class FaceEngine {

    public static RuntimeABI getRuntimeABI() {
        String[] abis = Build.SUPPORTED_ABIS;
        if (abis != null) {
            for (String abi : abis) {
                if ("arm64-v8a".equals(abi)) {
                    return RuntimeABI.ANDROID_RUNTIME_ABI_ARM64;
                }
                if ("armeabi-v7a".equals(abi)) {
                    return RuntimeABI.ANDROID_RUNTIME_ABI_ARM32;
                }
            }
        }
        return RuntimeABI.ANDROID_RUNTIME_ABI_UNKNOWN;
    }

    /** Activates the device online with the app id and SDK key: always refused here. */
    public static int activeOnline(Context context, String appId, String sdkKey) {
        return ErrorInfo.MERR_ASF_ACTIVATION_REFUSED;
    }

    /** Reads the activation file into info; there is none, as activation never succeeds. */
    public static int getActiveFileInfo(Context context, ActiveFileInfo info) {
        return ErrorInfo.MERR_ASF_ACTIVE_FILE_NOT_EXIST;
    }
}
