/*
 * Holds the constants for registering a device for notifications and for passing messages to the
 * screen. displayMessage sends a broadcast whose action is DISPLAY_MESSAGE_ACTION and whose
 * EXTRA_MESSAGE extra carries the text, so any receiver registered for that action gets it.
 * SERVER_URL and SENDER_ID are only declared here.
 */
package it.sytetro.sytetro;

import android.content.Context;
import android.content.Intent;

/**
 * Helper class used to communicate data between activities.
 */
public final class CommonUtilities {

    /**
     * URL where the device registers for notifications.
     */
    static final String SERVER_URL = "http://server.example/notifications/register.php";

    /**
     * Google API project id registered to use GCM.
     */
    static final String SENDER_ID = "YOUR_SENDER_ID";

    /**
     * Tag used on log messages.
     */
    static final String TAG = "AndroidHive GCM";

    /**
     * Intent used to display a message in the screen.
     */
    static final String DISPLAY_MESSAGE_ACTION =
            "com.androidhive.pushnotifications.DISPLAY_MESSAGE";
    

    /**
     * Intent's extra that contains the message to be displayed.
     */
    static final String EXTRA_MESSAGE = "message";

    /**
     * Notifies UI to display a message.
     *
     * @param context application's context.
     * @param message message to be displayed; a welcome text is sent when null.
     */
    static void displayMessage(Context context, String message) {
        // Both branches build the same intent and differ only in the extra's value. For example,
        // displayMessage(ctx, "x") broadcasts "x", while null broadcasts the fixed default string.
        if(message != null){
            Intent intent = new Intent(DISPLAY_MESSAGE_ACTION);
            intent.putExtra(EXTRA_MESSAGE, message);
            context.sendBroadcast(intent);
        }else{
            Intent intent = new Intent(DISPLAY_MESSAGE_ACTION);
            intent.putExtra(EXTRA_MESSAGE, "Benvenuto");
            context.sendBroadcast(intent);
        }
    }
}
