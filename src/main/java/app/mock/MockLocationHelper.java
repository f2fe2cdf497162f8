package app.mock;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.broadcast.LocalBroadcasts;

import com.orhanobut.hawk.Hawk;
import com.ralnelin.fakegpslocation.room.LocationItem;
import com.ralnelin.fakegpslocation.services.MockLocationService;

/**
 * Starts and stops MockLocationService. Its state is 1 while a location is mocked, else 0.
 */
public class MockLocationHelper {

  public interface Listener {
    void onStateChanged();

    void onStart();

    void onStop();
  }

  // MockLocationService loads the item to mock from Hawk under this key.
  private static final String ITEM_KEY = LocationItem.class.getSimpleName();

  private final Context context;
  private Listener listener;
  private int state;
  private boolean connected;

  // "EVENT_STOP" comes from stop() or from the notification's stop button.
  private final BroadcastReceiver stopReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      state = 0;
      if (listener != null) listener.onStop();
    }
  };

  public MockLocationHelper(Context context) {
    this.context = context.getApplicationContext();
    // The service deletes the item when it stops, so a stored item means it is mocking.
    state = Hawk.contains(ITEM_KEY) ? 1 : 0;
    LocalBroadcasts.register(this.context, stopReceiver, "EVENT_STOP");
    connected = true;
  }

  public void start(LocationItem item) {
    Hawk.put(ITEM_KEY, item);
    context.startService(new Intent(context, MockLocationService.class));
    state = 1;
    if (listener != null) listener.onStart();
  }

  public void stop() {
    LocalBroadcasts.send(context, "EVENT_STOP");
  }

  public int getState() {
    return state;
  }

  public boolean isConnected() {
    return connected;
  }

  public void disconnect() {
    if (!connected) return;
    LocalBroadcasts.unregister(context, stopReceiver);
    connected = false;
  }

  public void setListener(Listener listener) {
    this.listener = listener;
  }
}
