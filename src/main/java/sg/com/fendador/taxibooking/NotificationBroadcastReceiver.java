/*
 * Takes the PushData broadcast by GcmIntentService and routes it one of two ways. Confirm and
 * failed pushes (types "1" and "2") go straight to the status screen with an in-app tone, but only
 * when AppPrefs reports the app running and both MainActivity and StatusFragment instances exist.
 * Anything else becomes a system notification whose tap opens PushActivity with the same PushData.
 * Notification IDs and request codes come from a counter kept in AppPrefs, which is advanced and
 * wrapped after each post; type 5 always reuses 111.
 */
package sg.com.fendador.taxibooking;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import sg.com.fendador.taxibooking.fragments.StatusFragment;
import sg.com.fendador.taxibooking.parser.PushData;
import sg.com.fendador.taxibooking.util.AppPrefs;

public class NotificationBroadcastReceiver extends BroadcastReceiver {
    // Releases each tone's player once it has played.
    private static final MediaPlayer.OnCompletionListener releaseWhenDone = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            mp.release();
        }
    };

    @Override
    public void onReceive(Context context, Intent intent) {

        // GcmIntentService sends with ACTION_VIEW; intents with any other action are ignored.
        if (intent.getAction().equals(android.content.Intent.ACTION_VIEW)) {
            Bundle extras = intent.getExtras();
            // Read under the "NOTI" key that GcmIntentService.broadcastNotification writes.
            PushData data = (PushData) extras.getSerializable("NOTI");

            //While the app is running and the status screen exists,
            //confirm and failed pushes are passed straight to it
            if (AppPrefs.isBgRunning(context) && (MainActivity.instance != null) && (StatusFragment.instance != null)
                    && ((data.getType().equals("1")) || (data.getType().equals("2")))) {
                // Here the status screen takes the push itself, and no system notification is
                // posted.
                StatusFragment.instance.onPushReceived(data, 0, 0);

                if (data.getType().equals("1")) {
                    //Confirm Push -> Play Confirmation Tone
                    MediaPlayer mp = MediaPlayer.create(context.getApplicationContext(), R.raw.confirm);
                    mp.setOnCompletionListener(releaseWhenDone);
                    mp.start();
                } else if (data.getType().equals("2")) {
                    //Failed Push -> Play Failed Tone
                    MediaPlayer mp = MediaPlayer.create(context.getApplicationContext(), R.raw.failed);
                    mp.setOnCompletionListener(releaseWhenDone);
                    mp.start();
                }
            } else {
                // Reached for every type other than 1 and 2, and for those two when the app is not
                // flagged as running or either screen instance is null.
                NotificationManager notificationManager = (NotificationManager)
                        context.getSystemService(Context.NOTIFICATION_SERVICE);

                Intent pushIntent = new Intent(context, PushActivity.class);

                Bundle bundle = new Bundle();
                bundle.putSerializable("Push", data);
                pushIntent.putExtras(bundle);

                // Used below as both the request code and the notification ID, so each posted
                // notification keeps its own tap intent carrying its own PushData.
                int push_id = AppPrefs.getPushId(context);

                PendingIntent contentIntent;

                // Type 5 always uses 111 for both the request code and the notification ID, so a
                // newer type 5 push replaces the older one, its data too (FLAG_UPDATE_CURRENT). 111
                // lies outside the 1 to 100 counter range.
                if (data.getType().equals("5")) {
                    //Type 5 pushes use a fixed ID
                    contentIntent = PendingIntent.getActivity(context, 111, pushIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                } else {
                    contentIntent = PendingIntent.getActivity(context, push_id, pushIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                }

                //Custom notification tones for confirm and failed pushes, default sound otherwise
                Uri notiSound;
                if (data.getType().equals("1")) {
                    notiSound = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.confirm);
                } else if (data.getType().equals("2")) {
                    notiSound = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.failed);
                } else {
                    notiSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                }

                // From API 26 a notification shows only on a channel, and the channel's sound plays.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // The channel ID is the sound URI string, giving one channel per distinct
                    // sound; creating a channel with an ID that already exists does not add a
                    // second one.
                    NotificationChannel channel = new NotificationChannel(notiSound.toString(), "Meridian", NotificationManager.IMPORTANCE_HIGH);
                    channel.setSound(notiSound, new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_NOTIFICATION).build());
                    notificationManager.createNotificationChannel(channel);
                }

                NotificationCompat.Builder mBuilder =
                        new NotificationCompat.Builder(context, notiSound.toString())
                                .setSmallIcon(R.drawable.ic_launcher)
                                .setContentTitle("Meridian")
                                .setStyle(new NotificationCompat.BigTextStyle()
                                        .bigText(data.getAlert()))
                                .setContentText(data.getAlert());

                mBuilder.setContentIntent(contentIntent);
                // Sound and vibration set on the builder take effect below API 26; from API 26 on,
                // the channel's settings are used instead.
                mBuilder.setSound(notiSound);
                // The pattern waits 100 ms, vibrates 250 ms, pauses 100 ms, then vibrates 500 ms.
                mBuilder.setVibrate(new long[]{100, 250, 100, 500});
                mBuilder.setAutoCancel(true);

                if (data.getType().equals("5")) {
                    notificationManager.notify(111, mBuilder.build());
                } else {
                    notificationManager.notify(push_id, mBuilder.build());
                }

                // Advanced after every post, type 5 included, then wrapped: for example 100
                // becomes 101, which resets to 1.
                push_id++;
                if (push_id > 100) {
                    push_id = 1;
                }

                // Saved so that the next push gets the next ID.
                AppPrefs.setPushId(context, push_id);
            }
        }
    }
}
