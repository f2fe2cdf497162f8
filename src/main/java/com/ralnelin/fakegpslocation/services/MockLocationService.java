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

import androidx.core.app.k_2;
import androidx.core.app.r_2;

import com.ralnelin.fakegpslocation.MainActivity;
import com.ralnelin.fakegpslocation.NotificationBroadcastReceiver;
import com.ralnelin.fakegpslocation.R;
import com.ralnelin.fakegpslocation.room.AppDatabase;
import com.ralnelin.fakegpslocation.room.LocationItem;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.Task;

import e2.a_2;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import p4.m0_2;

import s6.g_2;

import t6.j_2;

import w6.c_2;

public class MockLocationService extends Service implements a_2.a_3 {
    private static final String TAG = MockLocationService.class.getSimpleName();

    private a_2 permissions;
    private NotificationManager notificationManager;
    private FusedLocationProviderClient fusedLocationClient;
    private LocationManager locationManager;
    private AppDatabase database;
    private LocationItem currentItem;
    private k_2.d_2 notificationBuilder;
    private LocationObserver ticker;
    private int progress;

    private w6.b_2 disposables = new w6.b_2();
    private String lastLocationKey = null;

    public MockLocationService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is only started.
        return null;
    }

    /**
     * Removing the saved item keeps the next start from resuming this location.
     */
    private void stopMockService() {
        if (g_2.b(LocationItem.class.getSimpleName()))
            g_2.c(LocationItem.class.getSimpleName());

        stopService(new Intent(getApplication(), MockLocationService.class));
    }

    private void updateNotification() {
        progress++;
        notificationBuilder.j(getNotificationText()).n(progress);
        showForegroundNotification(notificationBuilder.c());
    }

    /**
     * Mocking resumes only with fine location permission and a saved item; otherwise the service
     * runs without mocking.
     */
    private void loadSavedItem() {
        currentItem = (LocationItem) g_2.d(LocationItem.class.getSimpleName());
        if (permissions.b(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
            if (currentItem != null) {
                //Resume current item
                resumeMocking();
            }
        }
    }

    private void showNotification() {
        String channelId = null;
        // Channels exist only from O; below it channelId stays null and the else branch further
        // down is taken.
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

        notificationBuilder =
                new k_2.d_2(this, "MOCK_LOCATION_NOTIFICATION")
                        .j(getNotificationText())
                        .q(R.drawable.ic_stat_placeholder)
                        .k(getString(R.string.fake_location_notification_title));


        Intent intent = new Intent(this, MainActivity.class);
        r_2 stackBuilder = r_2.e(this);
        stackBuilder.d(MainActivity.class);
        stackBuilder.a(intent);
        // From level 31 a PendingIntent must declare mutability, so IMMUTABLE is added there.
        int flags = m0_2.a >= 31 ? PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT : PendingIntent.FLAG_UPDATE_CURRENT;
        PendingIntent resultPendingIntent = stackBuilder.f(0, flags);

        notificationBuilder.i(resultPendingIntent);
        notificationBuilder.h(getResources().getColor(R.color.dark_green));
        notificationBuilder.b(createStopAction());
        notificationBuilder.o(true);
        notificationBuilder.u(new long[]{0});
        if (channelId != null) {
            notificationBuilder.g(channelId);
        } else {
            notificationBuilder.f(false);
        }
        Notification notification = notificationBuilder.c();
        // Clears default sound, vibration and lights, which matter before O where no channel sets
        // them.
        notification.defaults = 0;
        showForegroundNotification(notification);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        permissions = (a_2) d2.a_2.a("PERMISSIONS");
        permissions.a(this);

        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
        this.database = AppDatabase.Companion.getInstance(getApplicationContext());
    }

    @Override
    public void onDestroy() {
        cancelNotification();
        stopMockLocation();
        permissions.c(this);
        h2.a_2.e(getApplicationContext(), actionReceiver);
        super.onDestroy();
    }

    @SuppressLint("MissingPermission")
    private void stopMockLocation() {

        fusedLocationClient.flushLocations();
        if (permissions.e(this))
            fusedLocationClient.setMockMode(false);
        try {
            // These calls throw when no test provider was added; catching lets the disposal below
            // still run.
            locationManager.clearTestProviderStatus(LocationManager.GPS_PROVIDER);
            locationManager.clearTestProviderEnabled(LocationManager.GPS_PROVIDER);
            locationManager.clearTestProviderLocation(LocationManager.GPS_PROVIDER);
            locationManager.removeTestProvider(LocationManager.GPS_PROVIDER);
        } catch (Exception e) {
            e.printStackTrace();
        }

        disposables.b();
    }


    private void cancelNotification() {
        if (notificationManager != null) {
            // 909 is the id used by startForeground and notify, so this removes that notification.
            notificationManager.cancel(909);
        }
    }

    private k_2.a_2 createStopAction() {
        Intent buttonIntent = new Intent(getApplicationContext(), NotificationBroadcastReceiver.class);
        buttonIntent.setAction("NOTIFICATION_ACTION_STOP");
        // CANCEL_CURRENT replaces any earlier stop intent, so each call yields a fresh one.
        int flags = m0_2.a >= 31 ? PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_CANCEL_CURRENT : PendingIntent.FLAG_CANCEL_CURRENT;
        PendingIntent exitIntent = PendingIntent.getBroadcast(getApplicationContext(), 0, buttonIntent, flags);

        return new k_2.a_2.a_3(R.drawable.ic_stat_stop, getString(R.string.action_stop), exitIntent).a();
    }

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
                    // Clearing first keeps repeated play events from adding another stop action
                    // each time.
                    notificationBuilder.b.clear();
                    notificationBuilder.h(getResources().getColor(R.color.dark_green));
                    notificationBuilder.b(createStopAction());
                    setupMockProvider();
                    notificationManager.notify(909, notificationBuilder.c());
                    break;
                case "EVENT_STOP":
                    stopMockService();
                    break;
            }
        }
    };

    private void onItemLoaded(LocationItem item) throws Exception {
        currentItem = item;
        updateNotification();
    }

    @SuppressLint("MissingPermission")
    private void setupMockProvider() {
        if (permissions.e(this)) {
            fusedLocationClient.setMockMode(true);
        }
        // Registers GPS_PROVIDER as a test provider; this throws SecurityException unless the app
        // is the selected mock location app. currentItem must be non-null because the next line
        // reads its code.
        locationManager.addTestProvider(LocationManager.GPS_PROVIDER, false, false, false, false, true, true, true, Criteria.POWER_HIGH, Criteria.ACCURACY_COARSE);
        c_2 disposable = database.locationItemDao().getItemByCode(currentItem.getCode()).h(1L).m(n7.a_2.c()).f(v6.a_2.a()).i(this::onItemLoaded, Throwable::printStackTrace);
        ticker = this.createTicker();
        // Ticker and reload share one container so clearSubscriptions and stopMockLocation dispose
        // both together.
        disposables.e(ticker);
        disposables.e(disposable);
    }

    private void startMocking() {
        // Disposes earlier subscriptions first so a second start doesn't leave two tickers pushing
        // locations.
        clearSubscriptions();
        setupMockProvider();
        showNotification();
    }

    @Override
    @SuppressLint("MissingPermission")
    public int onStartCommand(Intent intent, int flags, int startId) {

        // The availability result itself is ignored; its completion only triggers loadSavedItem.
        if (permissions.e(this))
            fusedLocationClient.getLocationAvailability().addOnCompleteListener(this::onLocationAvailability);

        // Receiver is unregistered in onDestroy.
        h2.a_2.b(getApplicationContext(), actionReceiver, "EVENT_PAUSE", "EVENT_PLAY", "EVENT_STOP");

        return super.onStartCommand(intent, flags, startId);
    }

    public LocationObserver createTicker() {
        // Fires immediately and then every 500 ms, re-sending the same position with fresh
        // timestamps.
        return j_2.n(0L, 500L, TimeUnit.MILLISECONDS)
                .x(n7.a_2.c()) // Specify on which scheduler the interval is happening
                .q(v6.a_2.a()) // Specify on which scheduler the final observable is called
                .y(new LocationObserver());
    }

    private void resumeMocking() {
        startMocking();
    }

    private void clearSubscriptions() {
        disposables.f();
    }


    private class LocationObserver extends l7.a_2<Long> {

        LocationObserver() {
            super();
        }

        @SuppressLint("MissingPermission")
        @Override
        public void onNext(Long aLong) {
            // currentItem is read on every tick, so a reload in onItemLoaded takes effect on the
            // next emission.
            final LatLng newPosition = (new LatLng(currentItem.getLatitude(), currentItem.getLongitude()));
            Location loc = new Location(LocationManager.GPS_PROVIDER);
            loc.setLatitude(newPosition.latitude);
            loc.setLongitude(newPosition.longitude);
            // Accuracy in meters comes from preferences, with 10 as the default.
            loc.setAccuracy(g_2.e(getString(R.string.PREFS_KEY_accuracy), 10.0F));
            loc.setTime(Calendar.getInstance().getTimeInMillis());
            // Location managers reject a test location without elapsed realtime nanos as
            // incomplete, so this must be set along with time and accuracy.
            loc.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());

            // Compared as text so the notification is rebuilt only when position or accuracy
            // changes, not on every 500 ms tick.
            String locationKey = loc.getLatitude() + "_" + loc.getLongitude() + "_" + loc.getAltitude() + "_" + loc.getAccuracy();
            if (!locationKey.equals(lastLocationKey)) {
                lastLocationKey = locationKey;
                updateNotification();
            }
            // Enable and status are pushed before every location so the test provider stays
            // available between ticks.
            locationManager.setTestProviderEnabled(LocationManager.GPS_PROVIDER, true);
            locationManager.setTestProviderStatus(LocationManager.GPS_PROVIDER, LocationProvider.AVAILABLE, null, System.currentTimeMillis());
            locationManager.setTestProviderLocation(LocationManager.GPS_PROVIDER, loc);

            if (permissions.e(getApplicationContext()))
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
        // Falls back to the position text when the item has no name.
        return currentItem.getName() == null ? currentItem.getStringPosition() : currentItem.getName();
    }

    private void onLocationAvailability(Task<LocationAvailability> task) {
        loadSavedItem();
    }


    /**
     * From O the service must be promoted with startForeground; earlier versions just post the
     * notification.
     */
    private void showForegroundNotification(Notification notification) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            startForeground(909, notification);
        else
            notificationManager.notify(909, notification);
    }
}
