package com.jio.resqloclib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ResQLocationReceiverTest {

    @Test
    public void postsTheLastLocationWithPayloadAndKeyUntilEnded() throws Exception {
        final BlockingQueue<String[]> received = new LinkedBlockingQueue<String[]>();
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/location", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            received.add(new String[] { exchange.getRequestMethod(), exchange.getRequestHeaders().getFirst("apikey"), body });
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        try {
            Application app = RuntimeEnvironment.getApplication();
            Location location = new Location(LocationManager.GPS_PROVIDER);
            location.setLatitude(48.5);
            location.setLongitude(11.25);
            shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(location);

            String url = "http://localhost:" + server.getAddress().getPort() + "/location";
            new ResQLocationReceiver().StartLocationService("U1", "{\"userId\":\"U1\",\"orderId\":\"O7\"}", app, url, "KEY");
            Intent started = shadowOf(app).getNextStartedService();
            ServiceController<ResQLocationReceiver> service = Robolectric.buildService(ResQLocationReceiver.class, started)
                    .create().startCommand(0, 1);

            String[] request = received.poll(10, TimeUnit.SECONDS);
            assertNotNull("no location was posted", request);
            assertEquals("POST", request[0]);
            assertEquals("KEY", request[1]);
            JSONObject body = new JSONObject(request[2]);
            assertEquals("O7", body.getString("orderId"));
            assertEquals(48.5, body.getDouble("latitude"), 1e-9);
            assertEquals(11.25, body.getDouble("longitude"), 1e-9);

            new ResQLocationReceiver().EndLocationService(app);
            assertEquals(ResQLocationReceiver.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
            service.destroy();
        } finally {
            server.stop(0);
        }
    }
}
