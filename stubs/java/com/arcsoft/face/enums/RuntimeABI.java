// Stand-in for the ArcSoft face SDK (com.arcsoft.face, not served by any registry): the processor
// ABI the engine's native part would run on.
package com.arcsoft.face.enums;

public enum RuntimeABI {
    ANDROID_RUNTIME_ABI_ARM32,
    ANDROID_RUNTIME_ABI_ARM64,
    ANDROID_RUNTIME_ABI_UNKNOWN
}
