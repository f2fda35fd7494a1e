package com.raltefen.root.flashlight;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

/**
 * Torch-image variant of Widget_1_button. It uses its own layout, view id and widget_on/widget_off
 * drawables.
 */
public class Widget_2_torch extends WidgetsCommunicateClass {

    AppWidgetManager appWidgetManager;
    private RemoteViews remoteViews;
    private static final String SYNC_CLICKED="automaticWidgetSyncButtonClick";

    @Override
    public void onUpdate(Context context,AppWidgetManager appWidgetManager, int[] appWidgetIds) {

        for(int appWidgetId: appWidgetIds){

            remoteViews=new RemoteViews(context.getPackageName(),R.layout.flashlight_widget_2);

            Intent intent=new Intent(context,Widget_2_torch.class);
            intent.setAction(SYNC_CLICKED);//this is how we make custom action, and then below we call it - check below.
            // Request code 0 is shared with Widget_1_button, but the target class differs, so the
            // PendingIntents do not collide.
            PendingIntent pendingIntent=PendingIntent.getBroadcast(context,0,intent,0);
            remoteViews.setOnClickPendingIntent(R.id.widgetImageButtonId_2,pendingIntent);

            appWidgetManager.updateAppWidget(appWidgetId,remoteViews);//this is what making the changes on the widget happen

        }

    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // super runs onEnabled/onDisabled before the counter check below, so the first or last
        // instance is already counted.
        super.onReceive(context, intent);
        // A counter of 0 makes this provider ignore all broadcasts.
        if(ifAnyAppWidgetCurrentlyOnTheScreen(context)==true) {
            appWidgetManager=AppWidgetManager.getInstance(context);
            remoteViews=new RemoteViews(context.getPackageName(),R.layout.flashlight_widget_2);
            remoteViews.setOnClickPendingIntent(R.id.widgetImageButtonId_2,PendingIntent.getBroadcast(context,0,new Intent(context,Widget_2_torch.class).setAction(SYNC_CLICKED),0));//these views replace the widget's, so they keep the click
            ComponentName watchWidget=new ComponentName(context,Widget_2_torch.class);
            // Clicks are matched only by action; the ComponentName targets every instance of this
            // widget type at once.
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
        // Without permission, the service is left as is and only the image is refreshed.
        if(checkIfWeArePermittedToUseFlashlight(localContext)==true) {//yes we are permitted
            //vibrations
            performVibration(localContext);
            //yes we can perform the work
            //here we should perform the thing that the button on widget doing
            turnOnOrOffFlashlightBackgroundService(localContext);
        }
        refreshButtonResource(localContext,remoteViews);
        appWidgetManager.updateAppWidget(localWatchWidget, remoteViews);//this is what making the changes on the widget happen
    }

    private boolean checkIfWePermittedToUseFlashlight(Context myContext) {
        return FlashlightClassHandle.checkForFlashlightPermissions(myContext);
    }

    /**
     * The drawables differ from Widget_1_button, but the rule is the same: running service means
     * the "on" image.
     */
    private void refreshButtonResource(Context context, RemoteViews remoteViews){
        if(FlashlightService.isMyServiceRunning(FlashlightService.class,context)==true){
            remoteViews.setImageViewResource(R.id.widgetImageButtonId_2,R.drawable.widget_on);
        }else {//service is not running, so widget_off
            remoteViews.setImageViewResource(R.id.widgetImageButtonId_2, R.drawable.widget_off);
        }
    }


}
