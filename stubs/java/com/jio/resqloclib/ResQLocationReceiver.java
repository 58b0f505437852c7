/*
 * Stands in for the ResQ location library (com.jio.resqloclib, not served by any registry). It is
 * a service: StartLocationService starts it with the journey's user id, JSON payload, target URL
 * and API key; while it runs it sends the device's last known location, merged into the payload,
 * to the URL by HTTP POST (header "apikey"), at once and then every SEND_INTERVAL_MS.
 * EndLocationService stops it. Callers see whether it runs by its class name among the running
 * services.
 */
package com.jio.resqloclib;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.IBinder;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class ResQLocationReceiver extends Service {
    static final String TAG = "ResQLocationReceiver";
    public static final long SEND_INTERVAL_MS = 60000L;
    static final String EXTRA_USER_ID = "com.jio.resqloclib.USER_ID";
    static final String EXTRA_PAYLOAD = "com.jio.resqloclib.PAYLOAD";
    static final String EXTRA_URL = "com.jio.resqloclib.URL";
    static final String EXTRA_API_KEY = "com.jio.resqloclib.API_KEY";

    private ScheduledExecutorService _sender;

    public void StartLocationService(String userId, String payload, Context context, String url, String apiKey) {
        Intent intent = new Intent(context, ResQLocationReceiver.class);
        intent.putExtra(EXTRA_USER_ID, userId);
        intent.putExtra(EXTRA_PAYLOAD, payload);
        intent.putExtra(EXTRA_URL, url);
        intent.putExtra(EXTRA_API_KEY, apiKey);
        context.startService(intent);
    }

    public void EndLocationService(Context context) {
        context.stopService(new Intent(context, ResQLocationReceiver.class));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent == null || intent.getStringExtra(EXTRA_URL) == null) {
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        final String userId = intent.getStringExtra(EXTRA_USER_ID);
        final String payload = intent.getStringExtra(EXTRA_PAYLOAD);
        final String url = intent.getStringExtra(EXTRA_URL);
        final String apiKey = intent.getStringExtra(EXTRA_API_KEY);
        if (_sender != null) {
            _sender.shutdownNow();
        }
        _sender = Executors.newSingleThreadScheduledExecutor();
        _sender.scheduleWithFixedDelay(new Runnable() {
            @Override
            public void run() {
                Location location = lastLocation();
                if (location == null) {
                    Log.w(TAG, "No location known yet");
                    return;
                }
                try {
                    post(url, apiKey, body(userId, payload, location));
                } catch (IOException | JSONException e) {
                    Log.w(TAG, "Sending the location failed", e);
                }
            }
        }, 0, SEND_INTERVAL_MS, TimeUnit.MILLISECONDS);
        return START_REDELIVER_INTENT;
    }

    @Override
    public void onDestroy() {
        if (_sender != null) {
            _sender.shutdownNow();
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    Location lastLocation() {
        LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        try {
            Location gps = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            return gps != null ? gps : lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        } catch (SecurityException e) {
            Log.w(TAG, "No location permission", e);
            return null;
        }
    }

    static String body(String userId, String payload, Location location) throws JSONException {
        JSONObject json;
        try {
            json = new JSONObject(payload);
        } catch (JSONException | NullPointerException e) {
            json = new JSONObject();
            json.put("payload", payload);
        }
        if (!json.has("userId") && userId != null) {
            json.put("userId", userId);
        }
        json.put("latitude", location.getLatitude());
        json.put("longitude", location.getLongitude());
        json.put("accuracy", location.getAccuracy());
        json.put("time", location.getTime());
        return json.toString();
    }

    static int post(String url, String apiKey, String body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            if (apiKey != null) {
                connection.setRequestProperty("apikey", apiKey);
            }
            OutputStream out = connection.getOutputStream();
            out.write(body.getBytes(StandardCharsets.UTF_8));
            out.close();
            return connection.getResponseCode();
        } finally {
            connection.disconnect();
        }
    }
}
