package com.raltefen.root.flashlight;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

/**
 * Widget with the plain on/off button image. Clicks come back to this same class as a SYNC_CLICKED
 * broadcast.
 */
public class Widget_1_button extends WidgetsCommunicateClass {

    AppWidgetManager appWidgetManager;
    private RemoteViews remoteViews;
    private static final String SYNC_CLICKED="automaticWidgetSyncButtonClick";

    @Override
    public void onUpdate(Context context,AppWidgetManager appWidgetManager, int[] appWidgetIds) {

        for(int appWidgetId: appWidgetIds){

            remoteViews=new RemoteViews(context.getPackageName(),R.layout.flashlight_widget_1);

            Intent intent=new Intent(context,Widget_1_button.class);
            intent.setAction(SYNC_CLICKED);//this is how we make custom action, and then below we call it - check below.
            // Request code 0 is shared with Widget_2_torch, but the target class differs, so the
            // two PendingIntents stay separate.
            PendingIntent pendingIntent=PendingIntent.getBroadcast(context,0,intent,0);
            remoteViews.setOnClickPendingIntent(R.id.widgetImageButtonId_1,pendingIntent);

            appWidgetManager.updateAppWidget(appWidgetId,remoteViews);//this is what making the changes on the widget happen

        }

    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // super dispatches to onUpdate/onEnabled/onDisabled first, so the type counter is already
        // updated before the check below.
        super.onReceive(context, intent);
        // When the stored type counter is 0, every broadcast is ignored, clicks included.
        if(ifAnyAppWidgetCurrentlyOnTheScreen(context)==true) {
            appWidgetManager=AppWidgetManager.getInstance(context);
            remoteViews=new RemoteViews(context.getPackageName(),R.layout.flashlight_widget_1);
            remoteViews.setOnClickPendingIntent(R.id.widgetImageButtonId_1,PendingIntent.getBroadcast(context,0,new Intent(context,Widget_1_button.class).setAction(SYNC_CLICKED),0));//these views replace the widget's, so they keep the click
            ComponentName watchWidget=new ComponentName(context,Widget_1_button.class);
            // The action string is the same in both widget classes. Each broadcast is explicit to
            // one class, so it only reaches that provider.
            if (SYNC_CLICKED.equals(intent.getAction())){//in this case here on click on the widget happened
                onClickWidgetAction(context,watchWidget);
            }else if (AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(intent.getAction())) {//in this case here the "update widget" broadcast send has been called
                /*we want to refresh here widget remoteViews and update it*/
                refreshButtonResource(context,remoteViews);
                appWidgetManager.updateAppWidget(watchWidget, remoteViews);
            }
        }
    }

    private void onClickWidgetAction(Context localContext, ComponentName localWatchWidget) {
        // Without permission, nothing toggles, but the image is still redrawn from the current
        // service state.
        if(checkIfWeArePermittedToUseFlashlight(localContext)==true) {//yes we are permitted
            //vibrations
            performVibration(localContext);
            //yes we can perform the work
            //here we should perform the thing that the button on widget doing
            turnOnOrOffFlashlightBackgroundService(localContext);
        }
        // This also runs after the service toggle, so the image matches the new state.
        refreshButtonResource(localContext,remoteViews);
        appWidgetManager.updateAppWidget(localWatchWidget, remoteViews);//this is what making the changes on the widget happen
    }

    private void refreshButtonResource(Context context, RemoteViews remoteViews){
        if(FlashlightService.isMyServiceRunning(FlashlightService.class,context)==true){
            remoteViews.setImageViewResource(R.id.widgetImageButtonId_1,R.drawable.button_on);
        }else {//service is not running, so button_off
            remoteViews.setImageViewResource(R.id.widgetImageButtonId_1, R.drawable.button_off);
        }
    }

}
