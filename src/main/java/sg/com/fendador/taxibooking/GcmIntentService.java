/*
 * Handles Google Cloud Messaging intents on the IntentService worker thread. Send-error and
 * deleted-messages messages become a local notification. Regular "gcm" messages become a PushData
 * holding only the fields their numeric type carries, which is then broadcast to
 * NotificationBroadcastReceiver. Both paths act only while AppPrefs.isMainPage returns true. When
 * handling ends, the same intent is passed to GcmBroadcastReceiver.completeWakefulIntent.
 */
package sg.com.fendador.taxibooking;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import sg.com.fendador.taxibooking.parser.PushData;
import sg.com.fendador.taxibooking.util.AppPrefs;

/**
 * As an IntentService, it handles queued intents one at a time on a single background thread, and
 * it stops itself when the queue is empty.
 */
public class GcmIntentService extends IntentService {
    /**
     * Fixed ID used by showNotification, so each new send-error or deleted-messages notice
     * replaces the previous one instead of adding another.
     */
    public static final int NOTIFICATION_ID = 10;

    private String taxiTag = "TAXI";

    /**
     * Looked up again on every showNotification call; nothing else in this class reads it.
     */
    private NotificationManager notificationManager;

    /**
     * IntentService needs a no-argument constructor so the system can create it; the string names
     * its worker thread.
     */
    public GcmIntentService() {
        super("GcmIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        // The type string is compared with three literals below; any other value, null included,
        // falls through and nothing is done.
        String messageType = gcm.getMessageType(intent);

        // An intent whose extras are empty skips all handling and goes straight to the
        // completeWakefulIntent call.
        if (!extras.isEmpty()) {

            // Error notices use the same isMainPage condition that gates broadcasting further
            // down.
            if ("send_error".equals(messageType)) {
                if (AppPrefs.isMainPage(GcmIntentService.this)) {
                    showNotification("Send error: " + extras.toString());
                }
            }
            else if ("deleted_messages".equals(messageType)) {
                if (AppPrefs.isMainPage(GcmIntentService.this)) {
                    showNotification("Deleted messages on server: " + extras.toString());
                }
            }
            else if ("gcm".equals(messageType)) {
                // Each field starts as an empty string and keeps that value unless its type's
                // branch reads it; a read sets null when the extra is absent.
                String refId = "", surveyId = "", type = "", alert = "", sound = "",
                        contentAvailable = "", id = "", surveyType = "";

                PushData data = null;

                // A missing or unlisted type leaves data null, and such a push is not broadcast.
                type = intent.getStringExtra("type");
                if (type != null) {
                    if (type.equals("1")) {
                        //When a 'Reference Confirm' push is received
                        alert = intent.getStringExtra("alert");
                        sound = intent.getStringExtra("sound");
                        contentAvailable = intent.getStringExtra("content-available");
                        refId = intent.getStringExtra("refId");

                        // Fields a type does not carry are passed as a single space. The sixth
                        // argument takes refId, while types 5 and 6 put id in the fifth.
                        data = new PushData(type, alert, sound, contentAvailable, " ", refId, " ", " ");
                    } else if (type.equals("2")) {
                        //When a 'Reference Failed' push is received
                        alert = intent.getStringExtra("alert");
                        sound = intent.getStringExtra("sound");
                        contentAvailable = intent.getStringExtra("content-available");
                        refId = intent.getStringExtra("refId");

                        data = new PushData(type, alert, sound, contentAvailable, " ", refId, " ", " ");
                    } else if (type.equals("3")) {
                        alert = intent.getStringExtra("alert");
                        sound = intent.getStringExtra("sound");
                        contentAvailable = intent.getStringExtra("content-available");

                        data = new PushData(type, alert, sound, contentAvailable, " ", " ", " ", " ");
                    } else if (type.equals("4")) {
                        //When a 'Survey' push is received
                        alert = intent.getStringExtra("alert");
                        sound = intent.getStringExtra("sound");
                        contentAvailable = intent.getStringExtra("content-available");
                        refId = intent.getStringExtra("refId");
                        surveyType = intent.getStringExtra("surveyType");
                        // The survey ID key is all lowercase, "surveyid", unlike "surveyType", so
                        // the sender must use these exact spellings.
                        surveyId = intent.getStringExtra("surveyid");

                        data = new PushData(type, alert, sound, contentAvailable, " ", refId, surveyType, surveyId);
                    } else if (type.equals("5")) {
                        alert = intent.getStringExtra("alert");
                        sound = intent.getStringExtra("sound");
                        contentAvailable = intent.getStringExtra("content-available");
                        id = intent.getStringExtra("id");

                        data = new PushData(type, alert, sound, contentAvailable, id, " ", " ", " ");
                    } else if (type.equals("6")) {
                        alert = intent.getStringExtra("alert");
                        sound = intent.getStringExtra("sound");
                        contentAvailable = intent.getStringExtra("content-available");
                        id = intent.getStringExtra("id");

                        data = new PushData(type, alert, sound, contentAvailable, id, " ", " ", " ");
                    }
                }

                // For a missing or unlisted type, these lines log empty strings for every field
                // except type itself.
                Log.d("Kestrel", "type: " + type);
                Log.d("Kestrel", "alert: " + alert);
                Log.d("Kestrel", "sound: " + sound);
                Log.d("Kestrel", "content: " + contentAvailable);
                Log.d("Kestrel", "alert: " + alert);
                Log.d("Kestrel", "refId: " + refId);
                Log.d("Kestrel", "id: " + id);
                Log.d("Kestrel", "surveyType: " + surveyType);
                Log.d("Kestrel", "surveyId: " + surveyId);

                //Send a Broadcast message to the Broadcast Receiver
                //when a message is received
                if (data != null && AppPrefs.isMainPage(GcmIntentService.this)) {
                    broadcastNotification(data);
                }
            }
        }

        //Mark this as the final step for the intent receiver (release the wakelock).
        GcmBroadcastReceiver.completeWakefulIntent(intent);
    }

    //Present a notification when a message is received
    private void showNotification(String push) {
        // Tapping the notification opens MainActivity, and setAutoCancel removes the notification
        // on that tap.
        notificationManager = (NotificationManager)
                this.getSystemService(Context.NOTIFICATION_SERVICE);

        // The intent carries no extras, so request code 0 serves every error notice.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
                new Intent(this, MainActivity.class), PendingIntent.FLAG_IMMUTABLE);

        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this)
                        .setSmallIcon(R.drawable.ic_launcher)
                        .setContentTitle("GCM Notification")
                        .setStyle(new NotificationCompat.BigTextStyle()
                                .bigText(push))
                        .setContentText(push);

        mBuilder.setAutoCancel(true);
        mBuilder.setContentIntent(contentIntent);
        notificationManager.notify(NOTIFICATION_ID, mBuilder.build());
    }

    //Send a broadcast intent to the NotificationBroadcastReceiver
    public void broadcastNotification(PushData data) {
        // An explicit component intent, so only NotificationBroadcastReceiver gets it. That
        // receiver checks the ACTION_VIEW action and reads the PushData under "NOTI".
        Intent notificationIntent = new Intent(this, NotificationBroadcastReceiver.class);

        Bundle bundle = new Bundle();
        bundle.putSerializable("NOTI", data);
        notificationIntent.putExtras(bundle);
        notificationIntent.setAction(Intent.ACTION_VIEW);

        sendBroadcast(notificationIntent);

        PendingIntent pendingIntent =
                PendingIntent.getBroadcast(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
}
