/*
 * Opens MainActivity under Robolectric with a flash reported and checks what the screen does. A
 * tap vibrates for 45 ms and sends a start or stop intent for FlashlightService, and the button's
 * image and tag follow the running-services list. The switch recolours the layout and hides the
 * button, no flash brings an alert, and below M the CAMERA grant ends in a start. No service
 * really runs here, so setServiceRunning sets that list by hand; the other tests reuse it and
 * imageOf.
 */
package com.raltefen.root.flashlight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Looper;
import android.os.Vibrator;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Switch;
import java.util.Collections;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Compared with the component of each queued start or stop intent; the package string must be
     * the app's own for those to be equal.
     */
    static final ComponentName SERVICE=new ComponentName("com.raltefen.root.flashlight",FlashlightService.class.getName());
    private Application app;

    @Before
    public void setUp() {
        app=RuntimeEnvironment.getApplication();
        // Every test starts with a flash reported; the no-flash test turns it off before opening
        // the screen.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH,true);
    }

    /** What Android's list of running services says: the host's part of startService/stopService. */
    static void setServiceRunning(Context context,boolean running) {
        // Replaces the whole list, so false leaves no running service at all.
        ActivityManager.RunningServiceInfo info=new ActivityManager.RunningServiceInfo();
        info.service=new ComponentName(context,FlashlightService.class);
        shadowOf((ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE))
                .setServices(running ? Collections.singletonList(info) : Collections.<ActivityManager.RunningServiceInfo>emptyList());
    }

    static int imageOf(ImageButton button) {
        // The resource the drawable was inflated from, so a test can compare it with an R.drawable
        // id.
        return shadowOf(button.getDrawable()).getCreatedFromResId();
    }

    private MainActivity open() {
        // setup runs create, start and resume, so the resume sync has already read the list.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void opensWithButtonOffAndSwitch() {
        MainActivity activity=open();
        ImageButton button=activity.findViewById(R.id.imageButtonId);
        assertEquals(R.drawable.button_off,imageOf(button));
        assertEquals("off",button.getTag());
        assertTrue(activity.findViewById(R.id.switchId) instanceof Switch);
        assertTrue(activity.findViewById(R.id.mainConstraintLayoutId) instanceof android.support.constraint.ConstraintLayout);
    }

    @Test
    public void tapStartsAndStopsTheService() {
        MainActivity activity=open();
        ImageButton button=activity.findViewById(R.id.imageButtonId);
        // Set before the tap because the button takes its state from this list, not from the tap;
        // without it the button would stay off.
        setServiceRunning(app,true);//what Android's list shows once startService has returned
        button.performClick();
        assertEquals(45L,shadowOf(activity.getSystemService(Vibrator.class)).getMilliseconds());
        // getNextStartedService takes the intent off the queue, so each check sees only intents
        // sent after the last one.
        assertEquals(SERVICE,shadowOf(app).getNextStartedService().getComponent());
        assertEquals("on",button.getTag());
        assertEquals(R.drawable.button_on,imageOf(button));

        setServiceRunning(app,false);
        button.performClick();
        assertEquals(SERVICE,shadowOf(app).getNextStoppedService().getComponent());
        assertEquals("off",button.getTag());
        assertEquals(R.drawable.button_off,imageOf(button));
    }

    @Test
    public void resumeShowsTheStateAWidgetSet() {
        ActivityController<MainActivity> controller=Robolectric.buildActivity(MainActivity.class).setup();
        // Paused first, so the list changes while the screen is away and only onResume can pick it
        // up.
        controller.pause();
        setServiceRunning(app,true);
        controller.resume();
        assertEquals("on",controller.get().findViewById(R.id.imageButtonId).getTag());
    }

    @Test
    public void tapWithoutFlashShowsAlertAndStartsNothing() {
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH,false);
        MainActivity activity=open();
        activity.findViewById(R.id.imageButtonId).performClick();
        AlertDialog alert=(AlertDialog)ShadowAlertDialog.getLatestDialog();
        assertEquals(app.getString(R.string.error),shadowOf(alert).getTitle().toString());
        assertEquals(app.getString(R.string.device_doesnt_support_flashlight_message),shadowOf(alert).getMessage().toString());
        assertEquals(app.getString(R.string.ok_button),alert.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        // Null means no start intent was queued: the alert comes instead of a start.
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void switchLightsTheScreenAndHidesTheButton() {
        MainActivity activity=open();
        Switch screenLight=activity.findViewById(R.id.switchId);
        View layout=activity.findViewById(R.id.mainConstraintLayoutId);
        View button=activity.findViewById(R.id.imageButtonId);
        // setChecked fires the switch's change listener just as a user toggle would.
        screenLight.setChecked(true);
        assertEquals(45L,shadowOf(activity.getSystemService(Vibrator.class)).getMilliseconds());
        assertEquals(app.getColor(R.color.backgroundEnabled),((ColorDrawable)layout.getBackground()).getColor());
        assertEquals(View.INVISIBLE,button.getVisibility());
        screenLight.setChecked(false);
        assertEquals(app.getColor(R.color.backgroundDisabled),((ColorDrawable)layout.getBackground()).getColor());
        assertEquals(View.VISIBLE,button.getVisibility());
    }

    @Test
    public void belowMarshmallowTheTapAsksForCameraAndTheGrantTurnsTheFlashlightOn() {
        MainActivity activity=open();
        int sdk=Build.VERSION.SDK_INT;
        // SDK_INT is static, so code run during this test sees the change; the activity was opened
        // before it, at the real level.
        ReflectionHelpers.setStaticField(Build.VERSION.class,"SDK_INT",Build.VERSION_CODES.LOLLIPOP_MR1);
        try {
            activity.findViewById(R.id.imageButtonId).performClick();
            // Below M the tap starts nothing before the permission is granted.
            assertNull(shadowOf(app).getNextStartedService());
            shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            // Restored in finally so other tests in the same run see the real level even when an
            // assertion above fails.
            ReflectionHelpers.setStaticField(Build.VERSION.class,"SDK_INT",sdk);
        }
        // Checked after the restore; the start comes from the grant path, as nothing was started
        // before the grant.
        assertEquals(SERVICE,shadowOf(app).getNextStartedService().getComponent());
    }

    @Test
    public void onlyAGrantedCameraAnswerTurnsTheFlashlightOn() {
        MainActivity activity=open();
        String[] camera={Manifest.permission.CAMERA};
        activity.onRequestPermissionsResult(StaticValues.getMyPermissionsRequestUseCameraFlashlight(),camera,new int[]{PackageManager.PERMISSION_DENIED});
        // A grant under another request code is ignored just like the denial above, so nothing is
        // queued yet.
        activity.onRequestPermissionsResult(StaticValues.getMyPermissionsRequestUseCameraFlashlight()+1,camera,new int[]{PackageManager.PERMISSION_GRANTED});
        assertNull(shadowOf(app).getNextStartedService());
        activity.onRequestPermissionsResult(StaticValues.getMyPermissionsRequestUseCameraFlashlight(),camera,new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(SERVICE,shadowOf(app).getNextStartedService().getComponent());
    }
}
