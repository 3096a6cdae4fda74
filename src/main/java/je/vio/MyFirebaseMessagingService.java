/*
 * Turns incoming Firebase data messages into system notifications whose tap opens an activity
 * chosen from the payload. onMessageReceived reads the data map, picks a broadcast or
 * single-device route from the map's string form, and hands message, title, type and action to
 * sendNotification. sendNotification resets the shared StartActivity.URLCalling, picks a
 * PendingIntent target, and posts the notification through NotificationManager.
 */
package je.vio;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.view.View;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONObject;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage)
    {
        // These lines only log; getData().get returns null for absent keys, so a missing key logs
        // as null rather than failing.
        Log.d("PKHUR", "Notif from is: " + remoteMessage.getFrom());
        Log.d("PKHUR", "Notif m type is: " + remoteMessage.getMessageType());
        Log.d("PKHUR", "Notif To is: " + remoteMessage.getTo());
        Log.d("PKHUR", "Notif TTL is: " + remoteMessage.getTtl());
        Log.d("PKHUR", "Notif GetData title is: " + remoteMessage.getData().get("Title"));
        Log.d("PKHUR", "Action Destination is: " + remoteMessage.getData().get("action_destination"));

        // A message with an empty data map produces no notification; only the log lines above run.
        if (remoteMessage.getData().size() > 0) {
            Log.d("PKHUR", "Data Payload: " + remoteMessage.getData().toString());
            // Payloads not wrapped in a "data" object are broadcasts; wrapped ones target a single device
            if(!remoteMessage.getData().toString().startsWith("{data="))
            {
                // Absent keys arrive here as null; a null action makes sendNotification fall back
                // to the ActivityInfo target.
                sendNotification(null,
                remoteMessage.getData().get("message") ,
                remoteMessage.getData().get("title") ,
                "BROADCAST",
                        remoteMessage.getData().get("action"),
                        remoteMessage.getData().get("action_destination")

                );
            }
            else
            {
                try {
                    // The map's string form is parsed as JSON and its nested "data" object is
                    // read. getString throws when "message" or "title" is absent, so the catch
                    // logs the error and no notification is shown. optString gives an empty string
                    // for a missing action.
                    JSONObject object = new JSONObject(remoteMessage.getData().toString()).getJSONObject("data");
                    sendNotification(null,
                        object.getString("message")  ,
                        object.getString("title") ,
                        "SINGLE",
                        object.optString("action"),
                        object.optString("action_destination")
                );
                }
                catch(Exception e)
                {
                    Log.e("PKHUR","Exception: "+ e.getMessage());
                }
            }
        }
    }


    /**
     * Create and show a simple notification containing the received message.
     *
     */

    public void sendNotification(View view ,String message,String title, String notificationType, String action, String pendingIntentActivity)

    {
        Uri mySound = Uri.parse("android.resource://" + getPackageName() + "/raw/notification");
        // URLCalling is a static shared with the activities, reset to the notifications page for
        // this parking code and SIM serial each time a notification is built.
        StartActivity.URLCalling= "https://portal.example/vioapp/shownotifications.php?parkingcode="
                +Uri.encode(StartActivity.RegisteredTo)+"&sim="+StartActivity.mSerial;

        // StartActivity is the default target, kept when a broadcast action is non-empty but
        // matches neither known name.
        PendingIntent contentIntent  = PendingIntent.getActivity(
                this,
                0,
                new Intent(this, StartActivity.class),
                0
        );
        if(notificationType.equals("BROADCAST"))
        {
            StartActivity.URLCalling= "https://portal.example/vioapp/shownotifications.php?parkingcode="
                    +Uri.encode(StartActivity.RegisteredTo)+"&sim="+StartActivity.mSerial;
            Log.d("PKHUR", "in broadcast");
            // Example: action "AdminAreaActivity" opens AdminArea, action "Other" keeps
            // StartActivity, and a null or empty action opens ActivityInfo.
            if(action != null && !action.contentEquals(""))
            {
                if(action.contentEquals("RequestSupportActivity"))
                    contentIntent  = PendingIntent.getActivity(
                            this,
                            0,
                            new Intent(this, RequestSupportActivity.class),
                            0
                    );
                else
                if(action.contentEquals("AdminAreaActivity"))
                    contentIntent  = PendingIntent.getActivity(
                            this,
                            0,
                            new Intent(this, AdminArea.class),
                            0
                    );

            }
            else
            {
                contentIntent  = PendingIntent.getActivity(
                        this,
                        0,
                        new Intent(this, ActivityInfo.class),
                        0
                );
            }
                }
                else
        if(notificationType.equals("SINGLE"))
        {
            contentIntent  = PendingIntent.getActivity(
                    this,
                    0,
                    new Intent(this, StartActivity.class),
                    0
            );
        }
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.pnotfier)
                .setLights(1, 1, 3)
                .setPriority(Notification.PRIORITY_HIGH)
                .setSound(mySound)
                .setShowWhen(true)

                .setContentTitle(title)
                .setContentIntent(contentIntent)
                .setContentText(message);



        // Only the lights default is set; sound keeps the custom URI given to the builder.
        mBuilder.setDefaults(Notification.DEFAULT_LIGHTS);
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // The millisecond time cast to int keeps its low 32 bits and gives each notification its
        // own id, so a new one does not replace an earlier one.
        int mNotificationId = (int) System.currentTimeMillis();

        mNotificationManager.notify(mNotificationId, mBuilder.build());


    }
}
