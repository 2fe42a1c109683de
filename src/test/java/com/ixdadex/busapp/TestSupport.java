package com.ixdadex.busapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.ixdadex.busapp.lumbini.R;
import com.ixdadex.busapp.stubs.BookingServiceStub;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** Starting the stand-in, signing in, waiting for the app's AsyncTasks and following its intents. */
final class TestSupport {
    static final String USER = "sample_operator";
    static final String PASSWORD = "PASSWORD_PLACEHOLDER";

    private TestSupport() {
    }

    /**
     * The booking and payment service stand-in, on the port that strings.xml names. The host has no
     * browser with a custom tabs service, so binding to one fails as it does on a device without one.
     */
    static BookingServiceStub startStub() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("android.support.customtabs.action.CustomTabsService");
        BookingServiceStub stub = new BookingServiceStub("stubs/seed.json");
        stub.start(Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.service_end_point)).getPort());
        return stub;
    }

    /** Lets every AsyncTask started so far, and those their callbacks start, run to their callbacks. */
    static void finishTasks() throws InterruptedException {
        for (int round = 0; round < 4; round++) {
            CountDownLatch done = new CountDownLatch(1);
            AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
            if (!done.await(20, TimeUnit.SECONDS)) {
                fail("AsyncTasks did not finish in time");
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 20_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > deadline) {
                fail("condition not met in time");
            }
            Thread.sleep(10);
        }
    }

    /** Opens the activity that `from` started last, with its intent; it must be of the given class. */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started", intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Signs in from the login screen as a user would and returns the main screen that opens. */
    static MainActivity signIn(String user, String password) throws InterruptedException {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((TextView) login.findViewById(R.id.email_edit_text)).setText(user);
        ((TextView) login.findViewById(R.id.password_edit_text)).setText(password);
        login.findViewById(R.id.sign_in_button).performClick();
        finishTasks();
        return next(login, MainActivity.class);
    }

    static MainActivity signIn() throws InterruptedException {
        return signIn(USER, PASSWORD);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @SuppressWarnings("unchecked")
    static <V extends View> V find(Activity activity, int id) {
        V view = (V) activity.findViewById(id);
        assertNotNull(view);
        return view;
    }

    /** Presses a dialog's button; the dialog hands the press on through the main looper. */
    static void press(android.app.AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertNotNull(view);
        view.performClick();
    }
}
