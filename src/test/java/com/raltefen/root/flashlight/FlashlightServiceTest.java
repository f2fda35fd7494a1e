/*
 * Checks under Robolectric that FlashlightService lights the torch of the camera with a flash
 * while it exists. Also checks that isMyServiceRunning follows the running-services list that
 * MainActivityTest.setServiceRunning writes into the shadow ActivityManager.
 */
package com.raltefen.root.flashlight;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowCameraCharacteristics;

@RunWith(RobolectricTestRunner.class)
public class FlashlightServiceTest {

    /**
     * Characteristics whose flash flag is the given value, so each test decides which camera
     * findCameraWithFlash picks.
     */
    private static CameraCharacteristics camera(boolean hasFlash) {
        CameraCharacteristics characteristics=ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(characteristics).set(CameraCharacteristics.FLASH_INFO_AVAILABLE,hasFlash);
        return characteristics;
    }

    @Test
    public void torchOfTheCameraWithFlashIsOnWhileTheServiceRuns() {
        Application app=RuntimeEnvironment.getApplication();
        CameraManager cameraManager=app.getSystemService(CameraManager.class);
        // Camera 0 is listed first without a flash, so a pass shows the search skips it instead of
        // taking the first id.
        shadowOf(cameraManager).addCamera("0",camera(false));
        shadowOf(cameraManager).addCamera("1",camera(true));
        ServiceController<FlashlightService> service=Robolectric.buildService(FlashlightService.class).create();
        assertTrue(shadowOf(cameraManager).getTorchMode("1"));
        // destroy runs onDestroy, whose off call must reach the same camera.
        service.destroy();
        assertFalse(shadowOf(cameraManager).getTorchMode("1"));
    }

    @Test
    public void isMyServiceRunningReadsAndroidsListOfRunningServices() {
        Application app=RuntimeEnvironment.getApplication();
        assertFalse(FlashlightService.isMyServiceRunning(FlashlightService.class,app));
        MainActivityTest.setServiceRunning(app,true);
        assertTrue(FlashlightService.isMyServiceRunning(FlashlightService.class,app));
        // The match is by class name, so another class is not found even while the service is
        // listed.
        assertFalse(FlashlightService.isMyServiceRunning(MainActivity.class,app));
    }
}
