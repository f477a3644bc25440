/*
 * Sends the user to an app's Play Store details page, either at once or through a notification
 * they tap. Both paths build the same market details intent and use the Unity player's current
 * activity as the context.
 */
package co.brivalix.sdk;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.unity3d.player.UnityPlayer;

public class AppInstaller {

    public AppInstaller() {

    }

    public void openMarketPage(final String appID) {
        final Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("market://details?id=" + appID));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        UnityPlayer.currentActivity.startActivity(intent);
    }

    public void showInstallNotification(final String appID) {
        final Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("market://details?id=" + appID));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        final Activity activity = UnityPlayer.currentActivity;
        final NotificationManager mgr = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);

        // Request code and flags are both 0, so an existing PendingIntent for an equal intent
        // (same action and market URI) is reused as it stands.
        final PendingIntent pendingIntent = PendingIntent.getActivity(activity, 0, intent, 0);
        final Notification.Builder builder = new Notification.Builder(activity);
        // Auto-cancel is off, so tapping opens the store page but leaves the notification showing.
        // The icon is looked up by the drawable name generic in the app's own package.
        builder
                .setContentIntent(pendingIntent)
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(false)
                .setSmallIcon(activity.getResources().getIdentifier("generic", "drawable", activity.getPackageName()))
                .setContentTitle("VrAds")
                .setContentText("Install app <App Name>");

        final Notification n = builder.build();

        // The fixed id 0 means each call replaces the previous install notification instead of
        // adding another one.
        mgr.notify(0, n);
    }

    public void openMarketPageIfReady(final String appID) {
        // Until the SDK reports itself initialised, this call does nothing.
        if (BrivalixSDK.GetIsInit())
            openMarketPage(appID);
    }
}
