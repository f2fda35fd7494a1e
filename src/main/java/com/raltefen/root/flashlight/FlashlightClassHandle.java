/*
 * Wires MainActivity's flashlight image button and screen-colour switch to FlashlightService. A
 * button click vibrates and checks for a camera flash. It then starts or stops the service
 * according to the button's "on"/"off" tag, and redraws the button from the service's actual
 * running state. The switch swaps the layout background and hides the button. The static
 * camera-permission check is shared with the widget providers, and both it and the constructor
 * need a MainActivity context because they cast to it.
 */
package com.raltefen.root.flashlight;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Vibrator;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.Switch;

public class FlashlightClassHandle {

    /**
     * The button's tag ("on" or "off") is the only state the click handler reads to decide between
     * starting and stopping the service.
     */
    private ImageButton turnOnOffFlashlightImageButton;
    private ConstraintLayout constraintLayout;
    private Context ctx;

    /**
     * The order matters: ctx is stored first because both init methods cast it to MainActivity and
     * look up views in its current layout.
     */
    public FlashlightClassHandle(Context ctx) {
        this.ctx=ctx;
        initFlashlightOnOffButton();
        initSwitchButtonChangingScreenColor();
    }

    private void initFlashlightOnOffButton() {
        turnOnOffFlashlightImageButton=((MainActivity)ctx).findViewById(R.id.imageButtonId);
        turnOnOffFlashlightImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //vibrations
                Vibrator vibrator = (Vibrator)ctx.getSystemService(Context.VIBRATOR_SERVICE);
                // Devices without a vibrator skip the buzz but still toggle the light.
                if(vibrator.hasVibrator())
                    vibrator.vibrate(StaticValues.getVibrationLengthButton());
                // Without the FEATURE_CAMERA_FLASH system feature, the service is never touched
                // and only the error dialog is shown.
                if(deviceHasFlashlight()==true)
                    startOrStopFlashlightService(v);
                else
                    showAlertThatDeviceDoesNotSupportFlashlight();
            }
        });
    }

    private void showAlertThatDeviceDoesNotSupportFlashlight() {
        AlertDialog.Builder builder=new AlertDialog.Builder(ctx);
        builder.setTitle(R.string.error);
        builder.setMessage(R.string.device_doesnt_support_flashlight_message);
        builder.setPositiveButton(R.string.ok_button,new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                //do nothing
            }
        });
        builder.show();
    }

    private void startOrStopFlashlightService(View v) {
        // The tag must already be set before the first click; any value other than "off" takes the
        // stop branch.
        if(v.getTag().equals("off")==true) {
            //start the flashlight service
            //we have this "if" statement in order to make sure that we might launch the service after having permissions for it
            if(checkForFlashlightPermissions(ctx)==true) {
                // This runs only when permission is already granted or treated as granted. When a
                // request has just been sent, nothing starts, the button stays off, and the user
                // must tap again after granting.
                startFlashlightService();
                // The button is refreshed from isMyServiceRunning rather than assumed on, so the
                // image and tag follow whether the service really runs.
                setButtonFlashlightOnOrOff();
            }
        }else{
            //stop the flashlight service
            stopFlashlightService();
            setButtonFlashlightOnOrOff();
        }
    }

    private boolean deviceHasFlashlight(){
        return ctx.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
    }

    /**
     * The result reflects the state at call time. A request made here is answered later in the
     * activity's permission callback, so the method returns false even if the user then grants.
     */
    public static boolean checkForFlashlightPermissions(Context context){
        boolean permissionCameraGranted;
        // When SDK_INT is at least M (API 23), the camera permission is reported as granted
        // without checking or requesting it.
        if(ifAndroidAPI_IsHigherThan23_ThenNoNeedFlashlightPermission()==true)
            permissionCameraGranted=true;
        else {//then we need to ask for permissions
            if(ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA)==PackageManager.PERMISSION_GRANTED)
                permissionCameraGranted=true;
            else
                permissionCameraGranted=false;
            if(permissionCameraGranted==false){
                // This is true when the user previously denied the request, so an explanation
                // dialog is shown before asking again.
                if(ActivityCompat.shouldShowRequestPermissionRationale((MainActivity)context,Manifest.permission.CAMERA)){
                    AlertDialog.Builder builder=new AlertDialog.Builder(context);
                    builder.setTitle(R.string.permission_request);
                    builder.setMessage(R.string.camera_access_permission_explanation);
                    builder.setPositiveButton(R.string.ok_button, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            // The request is sent only when the user taps OK; dismissing the
                            // dialog any other way sends nothing.
                            ActivityCompat.requestPermissions((MainActivity) context, new String[]{Manifest.permission.CAMERA}, StaticValues.getMyPermissionsRequestUseCameraFlashlight());
                        }
                    });
                    builder.show();
                }else {
                    ActivityCompat.requestPermissions((MainActivity) context, new String[]{Manifest.permission.CAMERA}, StaticValues.getMyPermissionsRequestUseCameraFlashlight());
                }
            }
        }

        return permissionCameraGranted;
    }

    private static boolean ifAndroidAPI_IsHigherThan23_ThenNoNeedFlashlightPermission() {
        // For example, API 23 returns true and API 22 returns false.
        return Build.VERSION.SDK_INT>=Build.VERSION_CODES.M;
    }

    private void startFlashlightService() {
        Intent flashServiceIntent=new Intent(ctx, FlashlightService.class);
        ctx.startService(flashServiceIntent);
    }

    private void stopFlashlightService() {
        Intent flashServiceIntent=new Intent(ctx, FlashlightService.class);
        ctx.stopService(flashServiceIntent);
    }

    /**
     * This is public so callers can resync the button after the service changes state elsewhere;
     * the tag written here is what startOrStopFlashlightService reads.
     */
    public void setButtonFlashlightOnOrOff() {
        if(FlashlightService.isMyServiceRunning(FlashlightService.class,ctx)==true) {
            turnOnOffFlashlightImageButton.setImageResource(R.drawable.button_on);
            turnOnOffFlashlightImageButton.setTag("on");
        }
        else {
            turnOnOffFlashlightImageButton.setImageResource(R.drawable.button_off);
            turnOnOffFlashlightImageButton.setTag("off");
        }
    }

    private void initSwitchButtonChangingScreenColor() {
        // The layout is kept in a field so the switch listener can recolour it later.
        constraintLayout=((MainActivity)ctx).findViewById(R.id.mainConstraintLayoutId);
        Switch switchScreenColorToWhiteBlack=((MainActivity)ctx).findViewById(R.id.switchId);
        switchScreenColorToWhiteBlack.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Vibrator vibrator = (Vibrator)ctx.getSystemService(Context.VIBRATOR_SERVICE);
                // Unlike the button handler, this vibrates without first checking hasVibrator.
                vibrator.vibrate(StaticValues.getVibrationLengthButton());
                // When checked, the background is set to backgroundEnabled and the button is made
                // invisible, so it cannot be tapped. When unchecked, both are restored.
                if(isChecked==true) {
                    constraintLayout.setBackgroundColor(ContextCompat.getColor(ctx,R.color.backgroundEnabled));
                    turnOnOffFlashlightImageButton.setVisibility(View.INVISIBLE);
                }else {
                    constraintLayout.setBackgroundColor(ContextCompat.getColor(ctx, R.color.backgroundDisabled));
                    turnOnOffFlashlightImageButton.setVisibility(View.VISIBLE);
                }
            }
        });
    }

}
