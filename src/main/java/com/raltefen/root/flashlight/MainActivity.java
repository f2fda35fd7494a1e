/*
 * Sets the layout, builds a FlashlightClassHandle over its views, and has the handle re-sync the
 * flashlight button on every resume. A CAMERA answer replays a click on the flashlight button only
 * when the request code matches and the first result is a grant; a denial, another code or an
 * empty result array does nothing.
 */
package com.raltefen.root.flashlight;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;

/**
 * The main screen: the flashlight button and the screen-colour switch, both wired by
 * FlashlightClassHandle. Below M it also receives the answer to the CAMERA permission request.
 */
public class MainActivity extends Activity implements ActivityCompat.OnRequestPermissionsResultCallback {

    private FlashlightClassHandle flashlightClassHandle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // The handle looks up the views, so the layout must be set first.
        flashlightClassHandle=new FlashlightClassHandle(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A widget may have started or stopped the service while this screen was away.
        flashlightClassHandle.setButtonFlashlightOnOrOff();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Granted: do what the tap that asked for it would have done.
        if(requestCode==StaticValues.getMyPermissionsRequestUseCameraFlashlight()
                && grantResults.length>0 && grantResults[0]==PackageManager.PERMISSION_GRANTED)
            findViewById(R.id.imageButtonId).performClick();
    }
}
