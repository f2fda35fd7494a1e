/*
 * Serves as the base provider for the flashlight widgets. A SharedPreferences counter of widget
 * types on screen is raised in onEnabled and lowered in onDisabled. Subclasses ignore broadcasts
 * while the counter is zero. Toggling flips FlashlightService by its running state, then sends
 * ACTION_APPWIDGET_UPDATE to both providers so every widget redraws its image.
 */
package com.raltefen.root.flashlight;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Vibrator;

public class WidgetsCommunicateClass extends AppWidgetProvider {

    protected void saveToSharedPreferencesHowManyTypesOfWidgetExists(Context localContext,int howManyTypesOfWidgetsExists) {
        SharedPreferences sharedPref = localContext.getSharedPreferences(
                localContext.getString(R.string.SHARED_PREFERENCES_DEFAULT_KEY), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor=sharedPref.edit();
        editor.putInt(localContext.getString(R.string.HOW_MANY_WIDGET_TYPES_IN_USE),howManyTypesOfWidgetsExists);
        // apply() updates the in-memory value at once and writes to disk in the background.
        editor.apply();
    }

    protected boolean ifAnyAppWidgetCurrentlyOnTheScreen(Context localContext) {
        // Only exactly zero counts as no widgets; any other value, including a negative one,
        // returns true.
        if(howManyWidgetTypes(localContext)==0) {
            return false;
        }
        return true;
    }

    protected int howManyWidgetTypes(Context localContext) {
        SharedPreferences sharedPref = localContext.getSharedPreferences(
                localContext.getString(R.string.SHARED_PREFERENCES_DEFAULT_KEY), Context.MODE_PRIVATE);
        // A missing key reads as 0, so the first onEnabled writes 1.
        return sharedPref.getInt(localContext.getString(R.string.HOW_MANY_WIDGET_TYPES_IN_USE), 0);
    }

    protected void turnOnOrOffFlashlightBackgroundService(Context myContext) {
        Intent flashServiceIntent=new Intent(myContext, FlashlightService.class);
        if(FlashlightService.isMyServiceRunning(FlashlightService.class,myContext)==true)
            myContext.stopService(flashServiceIntent);
        else
            myContext.startService(flashServiceIntent);
        // The broadcast goes out after the start or stop request, so the receivers redraw from the
        // new running state.
        updateAllWidgetsState(myContext);
    }

    public static void updateAllWidgetsState(Context context) {
        updateSpecificWidgetState(Widget_1_button.class,context);
        updateSpecificWidgetState(Widget_2_torch.class,context);
    }

    private static void updateSpecificWidgetState(Class widgetClass,Context context){
        Intent intent = new Intent(context,widgetClass);
        intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        // If no instance of that provider is placed, this is an empty array and the broadcast is
        // still sent.
        int ids[] = AppWidgetManager.getInstance(context.getApplicationContext())
                .getAppWidgetIds(new ComponentName(context.getApplicationContext(), widgetClass));
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
        context.sendBroadcast(intent);
    }

    protected boolean checkIfWeArePermittedToUseFlashlight(Context myContext) {
        return  FlashlightClassHandle.checkForFlashlightPermissions(myContext);
    }

    protected void performVibration(Context myContext) {
        Vibrator v = (Vibrator) myContext.getSystemService(Context.VIBRATOR_SERVICE);
        v.vibrate(StaticValues.getVibrationLengthButton());
    }

    @Override
    public void onEnabled(Context context) {
        // onEnabled fires when the first instance of a provider is added, so each widget type
        // counts once however many copies exist; with both types placed the value is 2.
        saveToSharedPreferencesHowManyTypesOfWidgetExists(context,howManyWidgetTypes(context)+1);
    }

    @Override
    public void onDisabled(Context context) {
        // onDisabled fires when a provider's last instance is removed; for example, removing every
        // torch widget while button widgets remain takes the count from 2 to 1.
        saveToSharedPreferencesHowManyTypesOfWidgetExists(context,howManyWidgetTypes(context)-1);
    }
}
