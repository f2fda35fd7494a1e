/*
 * Lights the camera torch in onCreate and darkens it in onDestroy, asking WidgetsCommunicateClass
 * to refresh the widgets after each change. setTorch picks its path by API level. From M on, it
 * switches torch mode on the camera that findCameraWithFlash returns. Below M, it opens the old
 * Camera, sets torch flash mode and starts a preview, keeping that Camera in a field until the off
 * call stops and releases it. isMyServiceRunning is static, so callers can check the state without
 * binding.
 */
package com.raltefen.root.flashlight;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Build;
import android.os.IBinder;

/**
 * Holds the camera torch on for as long as it runs. Whether the flashlight is on is always read
 * back from whether this service runs (isMyServiceRunning), never stored.
 */
public class FlashlightService extends Service {

    /**
     * Set only by a successful setTorch(true) below M and null otherwise, so the off branch skips
     * when opening failed or nothing was opened.
     */
    private Camera camera;//below M only

    @Override
    public void onCreate() {
        super.onCreate();
        setTorch(true);
        WidgetsCommunicateClass.updateAllWidgetsState(this);
    }

    @Override
    public void onDestroy() {
        setTorch(false);
        WidgetsCommunicateClass.updateAllWidgetsState(this);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void setTorch(boolean on) {
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M) {
            CameraManager cameraManager=(CameraManager)getSystemService(Context.CAMERA_SERVICE);
            try {
                String cameraId=findCameraWithFlash(cameraManager);
                // Null when no camera reports a flash; the torch is then left untouched and no
                // error is raised.
                if(cameraId!=null)
                    cameraManager.setTorchMode(cameraId,on);
            } catch (CameraAccessException e) {
                //the camera is in use or gone: the torch stays as it is
            }
        }else if(on) {//the old camera API, which needs the CAMERA permission
            try {
                camera=Camera.open();
                Camera.Parameters parameters=camera.getParameters();
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                camera.setParameters(parameters);
                camera.startPreview();
            } catch (RuntimeException e) {//no camera, or it is in use
                camera=null;
            }
        }else if(camera!=null) {
            camera.stopPreview();
            camera.release();
            // Cleared so a repeated off call does nothing.
            camera=null;
        }
    }

    /**
     * Returns the first id in list order whose FLASH_INFO_AVAILABLE is true; a missing (null)
     * value counts as no flash. With ids 0 without flash and 1 with flash, it returns 1.
     */
    private static String findCameraWithFlash(CameraManager cameraManager) throws CameraAccessException {
        for(String cameraId: cameraManager.getCameraIdList()) {
            Boolean hasFlash=cameraManager.getCameraCharacteristics(cameraId).get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
            if(Boolean.TRUE.equals(hasFlash))
                return cameraId;
        }
        return null;
    }

    /**
     * Whether a service of serviceClass is in Android's list of running services. That list already
     * reflects a startService or stopService that has just returned.
     */
    public static boolean isMyServiceRunning(Class<?> serviceClass, Context context) {
        ActivityManager activityManager=(ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
        for(ActivityManager.RunningServiceInfo service: activityManager.getRunningServices(Integer.MAX_VALUE)) {
            if(serviceClass.getName().equals(service.service.getClassName()))
                return true;
        }
        return false;
    }
}
