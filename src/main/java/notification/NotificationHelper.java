package notification;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;

import androidx.core.app.NotificationCompat;

/**
 * Builds a notification through NotificationCompat from a title, a text, the small icon set in
 * notification.icon and a content intent.
 */
public class NotificationHelper {

	public static class Builder {

		/** Holds the small icon until build. */
		public final Notification notification = new Notification();
		public PendingIntent contentIntent;
		public final NotificationCompat.Builder builder;

		public Builder(Context context, String channelId) {
			builder = new NotificationCompat.Builder(context, channelId);
		}

		public Builder setTitle(CharSequence title) {
			builder.setContentTitle(title);
			return this;
		}

		public Builder setText(CharSequence text) {
			builder.setContentText(text);
			return this;
		}

		public Notification build() {
			return builder.setSmallIcon(notification.icon).setContentIntent(contentIntent).build();
		}
	}
}
