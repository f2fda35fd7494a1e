/*
 * Supplies two shared constants through static getters: the vibration length in milliseconds for
 * button taps and the camera-permission request code.
 */
package com.raltefen.root.flashlight;

public class StaticValues {

    private static final int VIBRATION_LENGTH_BUTTON=45;
    private static final int MY_PERMISSIONS_REQUEST_USE_CAMERA_FLASHLIGHT=1;

    public static int getVibrationLengthButton() {
        return VIBRATION_LENGTH_BUTTON;
    }

    public static int getMyPermissionsRequestUseCameraFlashlight() {
        return MY_PERMISSIONS_REQUEST_USE_CAMERA_FLASHLIGHT;
    }
}
