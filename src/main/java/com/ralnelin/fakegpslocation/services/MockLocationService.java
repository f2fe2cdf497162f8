/*
 * Runs a service that keeps feeding one saved location into the platform GPS test provider and,
 * when location permission is granted, into the fused location client in mock mode. Once location
 * availability has been queried, it reloads the item kept in Hawk and resumes only if
 * fine-location permission is granted. Resuming registers the test provider, re-reads the item
 * from the Room database and starts a 500 ms ticker that pushes the location on each tick. A
 * notification with id 909 shows the item's name or position and has a Stop action, and local
 * broadcasts restart or stop mocking.
 */
package com.ralnelin.fakegpslocation.services;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Build;
import android.os.IBinder;
import android.os.SystemClock;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

import com.ralnelin.fakegpslocation.MainActivity;
import com.ralnelin.fakegpslocation.NotificationBroadcastReceiver;
import com.ralnelin.fakegpslocation.R;
import com.ralnelin.fakegpslocation.room.AppDatabase;
import com.ralnelin.fakegpslocation.room.LocationItem;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.Task;

import app.broadcast.LocalBroadcasts;
import app.permissions.Permissions;
import app.services.ServiceRegistry;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import com.orhanobut.hawk.Hawk;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

public class MockLocationService extends Service implements Permissions.Listener {
    private static final String TAG = MockLocationService.class.getSimpleName();

    private Permissions permissions;
    private NotificationManager notificationManager;
    private FusedLocationProviderClient fusedLocationClient;
    private LocationManager locationManager;
    private AppDatabase database;
    private LocationItem currentItem;
    private NotificationCompat.Builder notificationBuilder;
    /**
     * The running tick observer; it is also held in disposables, so clearing them cancels it.
     */
    private LocationObserver ticker;
    /**
     * Badge number of the notification, reset to 0 in showNotification and raised by one on every
     * updateNotification.
     */
    private int progress;

    /**
     * clear() cancels the ticker and database load but leaves the container usable; dispose() in
     * stopMockLocation makes it dispose anything added later at once.
     */
    private CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Key of the last location shown in the notification; starting as null makes the first tick
     * always refresh it.
     */
    private String lastLocationKey = null;

    public MockLocationService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service can only be started, never bound.
        return null;
    }

    /**
     * Deletes the saved item so a later start does not resume it, then stops the service; the
     * provider teardown happens in onDestroy.
     */
    private void stopMockService() {
        if (Hawk.contains(LocationItem.class.getSimpleName()))
            Hawk.delete(LocationItem.class.getSimpleName());

        stopService(new Intent(getApplication(), MockLocationService.class));
    }

    /**
     * Requires notificationBuilder and currentItem to be set, which showNotification and
     * loadSavedItem do before the ticker or database callbacks run.
     */
    private void updateNotification() {
        progress++;
        notificationBuilder.setContentText(getNotificationText()).setNumber(progress);
        showForegroundNotification(notificationBuilder.build());
    }

    /**
     * With no saved item or no fine-location permission, nothing is mocked and no notification is
     * posted.
     */
    private void loadSavedItem() {
        currentItem = Hawk.get(LocationItem.class.getSimpleName());
        if (permissions.isGranted(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
            if (currentItem != null) {
                //Resume current item
                resumeMocking();
            }
        }
    }

    private void showNotification() {
        // Stays null below Oreo, where notification channels do not exist, so the builder keeps
        // its default channel.
        String channelId = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            channelId = "mocklation_channel";
            NotificationChannel channel = new NotificationChannel(channelId,
                    "Mocklation Channel", NotificationManager.IMPORTANCE_HIGH);
            channel.enableLights(true);
            channel.setLightColor(Color.RED);
            channel.enableVibration(false);
            channel.setSound(null,null);

            notificationManager.createNotificationChannel(channel);
        }

        progress = 0;

        // The channel id passed here is replaced by setChannelId below on Oreo and later.
        notificationBuilder =
                new NotificationCompat.Builder(this, "MOCK_LOCATION_NOTIFICATION")
                        .setContentText(getNotificationText())
                        .setSmallIcon(R.drawable.ic_stat_placeholder)
                        .setContentTitle(getString(R.string.fake_location_notification_title));


        Intent intent = new Intent(this, MainActivity.class);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
        stackBuilder.addParentStack(MainActivity.class);
        stackBuilder.addNextIntent(intent);
        // Android S needs an explicit mutability flag; FLAG_UPDATE_CURRENT reuses the single
        // pending intent with request code 0.
        int flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT : PendingIntent.FLAG_UPDATE_CURRENT;
        PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, flags);

        notificationBuilder.setContentIntent(resultPendingIntent);
        notificationBuilder.setColor(getResources().getColor(R.color.dark_green));
        notificationBuilder.addAction(createStopAction());
        notificationBuilder.setOngoing(true);
        notificationBuilder.setVibrate(new long[]{0});
        if (channelId != null) {
            notificationBuilder.setChannelId(channelId);
        } else {
            notificationBuilder.setAutoCancel(false);
        }
        Notification notification = notificationBuilder.build();
        // Clearing defaults removes the default sound, vibration and lights.
        notification.defaults = 0;
        showForegroundNotification(notification);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The shared Permissions object is looked up by key and this service listens to it until
        // onDestroy removes the listener.
        permissions = (Permissions) ServiceRegistry.get("PERMISSIONS");
        permissions.addListener(this);

        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
        this.database = AppDatabase.Companion.getInstance(getApplicationContext());
    }

    @Override
    public void onDestroy() {
        // Removes the notification before tearing down the test provider and subscriptions.
        cancelNotification();
        stopMockLocation();
        permissions.removeListener(this);
        LocalBroadcasts.unregister(getApplicationContext(), actionReceiver);
        super.onDestroy();
    }

    @SuppressLint("MissingPermission")
    private void stopMockLocation() {

        fusedLocationClient.flushLocations();
        // setMockMode needs location permission, so mock mode is turned off only when it is
        // granted.
        if (permissions.isLocationGranted(this))
            fusedLocationClient.setMockMode(false);
        // Any of these calls may throw, for example when the provider was never added; catching
        // keeps onDestroy going.
        try {
            locationManager.clearTestProviderStatus(LocationManager.GPS_PROVIDER);
            locationManager.clearTestProviderEnabled(LocationManager.GPS_PROVIDER);
            locationManager.clearTestProviderLocation(LocationManager.GPS_PROVIDER);
            locationManager.removeTestProvider(LocationManager.GPS_PROVIDER);
        } catch (Exception e) {
            e.printStackTrace();
        }

        disposables.dispose();
    }


    private void cancelNotification() {
        if (notificationManager != null) {
            // 909 is the id shared by startForeground and every notify call, so one notification
            // is replaced rather than stacked.
            notificationManager.cancel(909);
        }
    }

    private NotificationCompat.Action createStopAction() {
        Intent buttonIntent = new Intent(getApplicationContext(), NotificationBroadcastReceiver.class);
        buttonIntent.setAction("NOTIFICATION_ACTION_STOP");
        // FLAG_CANCEL_CURRENT replaces any earlier stop intent, so only the latest one is live.
        int flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_CANCEL_CURRENT : PendingIntent.FLAG_CANCEL_CURRENT;
        PendingIntent exitIntent = PendingIntent.getBroadcast(getApplicationContext(), 0, buttonIntent, flags);

        return new NotificationCompat.Action.Builder(R.drawable.ic_stat_stop, getString(R.string.action_stop), exitIntent).build();
    }

    /**
     * Registered for EVENT_PAUSE, EVENT_PLAY and EVENT_STOP, but only play and stop have cases;
     * pause falls through and does nothing.
     */
    private final BroadcastReceiver actionReceiver = new BroadcastReceiver() {
        @SuppressLint("MissingPermission")
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action == null) {
                return;
            }
            switch (action) {
                case "EVENT_PLAY":
                    // Removing the existing actions first keeps the Stop action from being added
                    // twice.
                    notificationBuilder.mActions.clear();
                    notificationBuilder.setColor(getResources().getColor(R.color.dark_green));
                    notificationBuilder.addAction(createStopAction());
                    // The old ticker is cancelled before setupMockProvider starts a new one, so
                    // only one ticker pushes locations.
                    clearSubscriptions();
                    setupMockProvider();
                    notificationManager.notify(909, notificationBuilder.build());
                    break;
                case "EVENT_STOP":
                    // Also reached when setupMockProvider fails to add the test provider and sends
                    // EVENT_STOP.
                    stopMockService();
                    break;
            }
        }
    };

    /**
     * Replaces the Hawk copy with the database copy, so later ticks and the notification text use
     * the stored values.
     */
    private void onItemLoaded(LocationItem item) throws Exception {
        currentItem = item;
        updateNotification();
    }

    @SuppressLint("MissingPermission")
    private void setupMockProvider() {
        if (permissions.isLocationGranted(this)) {
            fusedLocationClient.setMockMode(true);
        }
        // Registers GPS_PROVIDER as a test provider; this throws SecurityException unless the app
        // is the selected mock location app, and then mocking stops as the Stop action does.
        // currentItem must be non-null because the reload below reads its code.
        try {
            locationManager.addTestProvider(LocationManager.GPS_PROVIDER, false, false, false, false, true, true, true, Criteria.POWER_HIGH, Criteria.ACCURACY_COARSE);
        } catch (SecurityException e) {
            e.printStackTrace();
            LocalBroadcasts.send(getApplicationContext(), "EVENT_STOP");
            return;
        }
        // retry(1) resubscribes once after an error; a second failure is only printed and the Hawk
        // copy stays in use.
        Disposable disposable = database.locationItemDao().getItemByCode(currentItem.getCode()).retry(1L).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(this::onItemLoaded, Throwable::printStackTrace);
        // Started after the provider is added, since each tick calls the test-provider setters on
        // GPS_PROVIDER.
        ticker = this.createTicker();
        disposables.add(ticker);
        disposables.add(disposable);
    }

    /**
     * Clears subscriptions first, starts the provider and ticker, then posts the notification,
     * which resets the badge count.
     */
    private void startMocking() {
        clearSubscriptions();
        setupMockProvider();
        showNotification();
    }

    @Override
    @SuppressLint("MissingPermission")
    public int onStartCommand(Intent intent, int flags, int startId) {

        // The availability result is not read; completion alone triggers loadSavedItem, and
        // without permission nothing resumes.
        if (permissions.isLocationGranted(this))
            fusedLocationClient.getLocationAvailability().addOnCompleteListener(this::onLocationAvailability);

        // Runs on every start command, registering the receiver for the three local broadcast
        // actions.
        LocalBroadcasts.register(getApplicationContext(), actionReceiver, "EVENT_PAUSE", "EVENT_PLAY", "EVENT_STOP");

        return super.onStartCommand(intent, flags, startId);
    }

    public LocationObserver createTicker() {
        // Initial delay 0 makes the first tick fire at once, then one tick every 500 ms, about two
        // updates a second.
        return Observable.interval(0L, 500L, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io()) // Specify on which scheduler the interval is happening
                .observeOn(AndroidSchedulers.mainThread()) // Specify on which scheduler the final observable is called
                .subscribeWith(new LocationObserver());
    }

    private void resumeMocking() {
        startMocking();
    }

    private void clearSubscriptions() {
        disposables.clear();
    }


    /**
     * Builds a fresh GPS location from currentItem on each tick and sets it on the test provider
     * and, when permitted, the fused client.
     */
    private class LocationObserver extends DisposableObserver<Long> {

        LocationObserver() {
            super();
        }

        @SuppressLint("MissingPermission")
        @Override
        public void onNext(Long tick) {
            Location loc = new Location(LocationManager.GPS_PROVIDER);
            loc.setLatitude(currentItem.getLatitude());
            loc.setLongitude(currentItem.getLongitude());
            // Accuracy comes from the Hawk preference, defaulting to 10.0 metres when unset.
            loc.setAccuracy(Hawk.get(getString(R.string.PREFS_KEY_accuracy), 10.0F));
            loc.setTime(Calendar.getInstance().getTimeInMillis());
            // Elapsed-realtime nanos are needed for a complete location, which
            // setTestProviderLocation requires.
            loc.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());

            // For latitude 48.1, longitude 11.5, altitude 0.0 and accuracy 10.0 the key is
            // 48.1_11.5_0.0_10.0, so the notification refreshes only when one of these changes,
            // such as the accuracy preference.
            String locationKey = loc.getLatitude() + "_" + loc.getLongitude() + "_" + loc.getAltitude() + "_" + loc.getAccuracy();
            if (!locationKey.equals(lastLocationKey)) {
                lastLocationKey = locationKey;
                updateNotification();
            }
            // Enabled and status are set again on every tick before the location.
            locationManager.setTestProviderEnabled(LocationManager.GPS_PROVIDER, true);
            locationManager.setTestProviderStatus(LocationManager.GPS_PROVIDER, LocationProvider.AVAILABLE, null, System.currentTimeMillis());
            locationManager.setTestProviderLocation(LocationManager.GPS_PROVIDER, loc);

            // The fused client is fed only with location permission, as in setupMockProvider.
            if (permissions.isLocationGranted(getApplicationContext()))
                fusedLocationClient.setMockLocation(loc);
        }

        @Override
        public void onError(Throwable e) {
        }

        @Override
        public void onComplete() {

        }
    }

    private CharSequence getNotificationText() {
        // Uses the item's name when set, otherwise its position string.
        return currentItem.getName() == null ? currentItem.getStringPosition() : currentItem.getName();
    }

    private void onLocationAvailability(Task<LocationAvailability> task) {
        loadSavedItem();
    }


    private void showForegroundNotification(Notification notification) {
        // From Oreo the notification is posted through startForeground with the same id 909; older
        // versions post it with notify.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            startForeground(909, notification);
        else
            notificationManager.notify(909, notification);
    }
}
