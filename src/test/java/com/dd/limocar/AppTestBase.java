package com.dd.limocar;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dd.limocar.essentials.AppController;
import com.dd.limocar.essentials.PreferenceManager;
import com.dd.limocar.helpers.GoldMemberHelper;
import com.dd.limocar.models.Booking;
import com.dd.limocar.network.ApiClient;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import limoserver.BackendServer;

/**
 * Starts the back-end replacement once on a free port and points the app at it; helpers to wait
 * for the app's requests and to read the screen.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    private static BackendServer server;
    private static final AtomicInteger COUNTER = new AtomicInteger();

    @Before
    public void pointAppAtServer() throws Exception {
        if (server == null) {
            server = BackendServer.start(0);
        }
        System.setProperty(ApiClient.API_URL_PROPERTY, baseUrl());
        System.setProperty(ApiClient.MAPS_URL_PROPERTY, baseUrl());
        Booking.setBooking(null);
        Booking.setPreviewBooking(null);
        AppController.setmPassenger(null);
        GoldMemberHelper.refreshGms();
    }

    /** Points the app at a path where every request gets an HTTP error with no body. */
    protected static void serverAnswersErrors() {
        System.setProperty(ApiClient.API_URL_PROPERTY, baseUrl() + "/images/");
        System.setProperty(ApiClient.MAPS_URL_PROPERTY, baseUrl() + "/images/");
    }

    /** Points the app at a closed port, so every request fails as with no connection. */
    protected static void serverUnreachable() {
        System.setProperty(ApiClient.API_URL_PROPERTY, "http://127.0.0.1:1");
        System.setProperty(ApiClient.MAPS_URL_PROPERTY, "http://127.0.0.1:1");
    }

    protected static String baseUrl() {
        return "http://127.0.0.1:" + server.getPort();
    }

    protected static String uniqueEmail() {
        return "user" + System.nanoTime() + "-" + COUNTER.incrementAndGet() + "@example.com";
    }

    /** Runs the main looper until the condition holds, while the server answers. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("timed out");
    }

    protected static MainActivity startMain() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    /** The texts of the drawer's visible rows. */
    protected static List<String> drawerItems(MainActivity activity) {
        RecyclerView rv = activity.findViewById(R.id.RecyclerView);
        rv.measure(0, 0);
        rv.layout(0, 0, 1000, 3000);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) {
            View row = rv.getChildAt(i);
            if (row.findViewById(R.id.ll_main).getVisibility() == View.VISIBLE) {
                names.add(((TextView) row.findViewById(R.id.name)).getText().toString());
            }
        }
        return names;
    }

    /** Taps the visible drawer row with this text, as laid out now (the main looper is not run). */
    protected static void clickRow(MainActivity main, String name) {
        RecyclerView rv = main.findViewById(R.id.RecyclerView);
        rv.measure(0, 0);
        rv.layout(0, 0, 1000, 3000);
        for (int i = 0; i < rv.getChildCount(); i++) {
            View row = rv.getChildAt(i);
            if (row.findViewById(R.id.ll_main).getVisibility() == View.VISIBLE
                    && ((TextView) row.findViewById(R.id.name)).getText().toString().equals(name)) {
                row.findViewById(R.id.parent).performClick();
                return;
            }
        }
        throw new AssertionError("no drawer row " + name);
    }

    protected static String title(MainActivity activity) {
        return ((TextView) activity.findViewById(R.id.actionbarbtitle)).getText().toString();
    }

    /** The screen shown in MainActivity's fragment container. */
    protected static Fragment shown(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    protected static boolean visible(Activity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    protected static PreferenceManager prefs() {
        return new PreferenceManager(RuntimeEnvironment.getApplication());
    }

    /**
     * The text of the latest CustomToast: its first message is in its view (a layout holding one
     * TextView), later ones go through Toast.setText.
     */
    protected static String lastToast() {
        Toast toast = ShadowToast.getLatestToast();
        if (toast == null || ShadowToast.getTextOfLatestToast() != null) {
            return ShadowToast.getTextOfLatestToast();
        }
        return ((TextView) ((ViewGroup) toast.getView()).getChildAt(0)).getText().toString();
    }

    /** A request to the back-end replacement, as the driver side or a test's setup makes it. */
    protected static JSONObject serverGet(String pathAndQuery) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(baseUrl() + pathAndQuery).openConnection();
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                in.transferTo(out);
                String body = out.toString(StandardCharsets.UTF_8);
                return new JSONObject(body.startsWith("[") ? "{\"list\":" + body + "}" : body);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Registers a passenger (no additional contact) and stores him as signed in, as SignIn does;
     * returns the passenger object.
     */
    protected static JSONObject signedInPassenger(String email) {
        serverGet("/api/CreatePassenger?FirstName=Ann&LastName=Lee&Email=" + email + "&Password=secret1"
                + "&Phone=3055550100&CountryCode=%2B1");
        JSONObject passenger = serverGet("/api/LoginPassenger?Email=" + email + "&Password=secret1");
        prefs().setIsUserLogin(true);
        prefs().setPassengerPreference(passenger.toString());
        AppController.setmPassenger(null);
        return passenger;
    }

    /** Adds a valid card for the passenger on the server; returns its payment profile id. */
    protected static int addCard(int passengerId) {
        JSONObject card = serverGet("/api/AddNewCreditCard?FirstName=Ann&LastName=Lee&CardType=Visa"
                + "&CardNumber=4111111111111111&SecurityCode=123&ZipCode=33101&PassengerId=" + passengerId
                + "&ExpirationDate=12/40");
        return Integer.parseInt(card.optString("PaymentProfileId"));
    }
}
