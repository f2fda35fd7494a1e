/*
 * Places the two widget providers on a Robolectric widget host, taps their views, and checks the
 * intents sent to FlashlightService and the images each widget shows. Images change only after
 * serviceStarted, which mimics Android once startService has returned; the service's create then
 * refreshes every widget. Each widget type counts itself in through ENABLED and out through
 * DISABLED, and once none is left a tap starts nothing.
 */
package com.raltefen.root.flashlight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.os.Vibrator;
import android.widget.RemoteViews;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

@RunWith(RobolectricTestRunner.class)
@Config(shadows=WidgetsTest.ShadowHostAppWidgetManager.class)
public class WidgetsTest {

    /**
     * The home screen's part: Robolectric's AppWidgetManager does nothing for
     * updateAppWidget(ComponentName, RemoteViews); Android applies the views to each widget of that
     * provider.
     */
    @Implements(AppWidgetManager.class)
    public static class ShadowHostAppWidgetManager extends ShadowAppWidgetManager {
        @Implementation
        protected void updateAppWidget(ComponentName provider,RemoteViews views) {
            // Passes every id of that provider to the per-id overload, so getViewFor returns the
            // new views of each widget.
            updateAppWidget(getAppWidgetIds(provider),views);
        }
    }

    private Application app;
    private ShadowAppWidgetManager widgetHost;

    @Before
    public void setUp() {
        app=RuntimeEnvironment.getApplication();
        widgetHost=shadowOf(AppWidgetManager.getInstance(app));
        widgetHost.setAlwaysRecreateViewsDuringUpdate(true);//a widget shows the last views it was given, as after a home-screen restart
        // Robolectric also hands an intent naming one provider to every receiver whose filter has
        // its action; Android hands it to the named one only.
        for(BroadcastReceiver provider: shadowOf(app).getReceiversForIntent(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE))) {
            app.unregisterReceiver(provider);
            // An empty filter matches no action, so the provider is reached only by an intent
            // naming its component.
            app.registerReceiver(provider,new IntentFilter());
        }
    }

    private int image(int widgetId,int viewId) {
        return MainActivityTest.imageOf(widgetHost.getViewFor(widgetId).findViewById(viewId));
    }

    private void tap(int widgetId,int viewId) {
        widgetHost.getViewFor(widgetId).findViewById(viewId).performClick();
        // Idling runs the work the click queued on the main looper before any assertion reads the
        // result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void broadcast(Class<? extends AppWidgetProvider> provider,String action) {
        // Names one provider, so only it receives the action.
        app.sendBroadcast(new Intent(action).setComponent(new ComponentName(app,provider)));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Android's part once startService has returned: the service is listed and created. */
    private void serviceStarted() {
        // Listed before creation because the refresh in onCreate reads this list; the other order
        // would leave the widgets showing off.
        MainActivityTest.setServiceRunning(app,true);
        Robolectric.buildService(FlashlightService.class).create();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void widget1TapTurnsTheFlashlightOnAndOffAndBothWidgetsFollow() {
        int button=widgetHost.createWidget(Widget_1_button.class,R.layout.flashlight_widget_1);//Robolectric sends the first ENABLED
        int torch=widgetHost.createWidget(Widget_2_torch.class,R.layout.flashlight_widget_2);
        // As the second widget placed, the torch widget got no ENABLED from Robolectric, so it is
        // sent by hand to count this type.
        broadcast(Widget_2_torch.class,AppWidgetManager.ACTION_APPWIDGET_ENABLED);
        assertEquals(R.drawable.button_off,image(button,R.id.widgetImageButtonId_1));

        tap(button,R.id.widgetImageButtonId_1);
        assertEquals(45L,shadowOf(app.getSystemService(Vibrator.class)).getMilliseconds());
        assertEquals(MainActivityTest.SERVICE,shadowOf(app).getNextStartedService().getComponent());
        serviceStarted();
        assertEquals(R.drawable.button_on,image(button,R.id.widgetImageButtonId_1));
        // Only widget 1 was tapped, yet the torch widget also switched: the refresh reaches every
        // widget of both types.
        assertEquals(R.drawable.widget_on,image(torch,R.id.widgetImageButtonId_2));

        tap(button,R.id.widgetImageButtonId_1);
        // The list still shows the service running, so this tap stops it.
        assertEquals(MainActivityTest.SERVICE,shadowOf(app).getNextStoppedService().getComponent());
    }

    @Test
    public void widget2TapTurnsTheFlashlightOnAndShowsTheTorchImage() {
        int torch=widgetHost.createWidget(Widget_2_torch.class,R.layout.flashlight_widget_2);
        // A newly placed torch widget shows the off image.
        assertEquals(R.drawable.widget_off,image(torch,R.id.widgetImageButtonId_2));
        tap(torch,R.id.widgetImageButtonId_2);
        assertEquals(MainActivityTest.SERVICE,shadowOf(app).getNextStartedService().getComponent());
        serviceStarted();
        assertEquals(R.drawable.widget_on,image(torch,R.id.widgetImageButtonId_2));
    }

    @Test
    public void broadcastsAreIgnoredOnceTheLastWidgetTypeIsRemoved() {
        int button=widgetHost.createWidget(Widget_1_button.class,R.layout.flashlight_widget_1);
        // The torch type is counted in and straight out again, with no torch widget ever placed.
        broadcast(Widget_2_torch.class,AppWidgetManager.ACTION_APPWIDGET_ENABLED);
        broadcast(Widget_2_torch.class,AppWidgetManager.ACTION_APPWIDGET_DISABLED);
        tap(button,R.id.widgetImageButtonId_1);//one type still counted
        assertEquals(MainActivityTest.SERVICE,shadowOf(app).getNextStartedService().getComponent());

        // The last type is out now, so the tap that follows starts nothing.
        broadcast(Widget_1_button.class,AppWidgetManager.ACTION_APPWIDGET_DISABLED);
        tap(button,R.id.widgetImageButtonId_1);
        assertNull(shadowOf(app).getNextStartedService());
    }
}
