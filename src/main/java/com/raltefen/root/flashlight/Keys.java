/*
 * Exposes one constant string key through a static getter.
 */
package com.raltefen.root.flashlight;

public class Keys {
    private static final String IS_FLASHLIGHT_ACTIVE_KEY="com.example.root.flashlight.IS_FLASHLIGHT_ACTIVE_KEY";

    public static String getIsFlashlightActiveKey() {
        return IS_FLASHLIGHT_ACTIVE_KEY;
    }
}
