package app.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * Broadcasts inside the app, such as "EVENT_STOP" from the notification's stop button.
 */
public final class LocalBroadcasts {

  private LocalBroadcasts() {}

  /** Registers the receiver for the given actions. */
  public static void register(Context context, BroadcastReceiver receiver, String... actions) {
    IntentFilter filter = new IntentFilter();
    for (String action : actions) {
      filter.addAction(action);
    }
    LocalBroadcastManager.getInstance(context).registerReceiver(receiver, filter);
  }

  /** Unregisters the receiver from every action it was registered for. */
  public static void unregister(Context context, BroadcastReceiver receiver) {
    LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
  }

  public static void send(Context context, String action) {
    LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(action));
  }
}
