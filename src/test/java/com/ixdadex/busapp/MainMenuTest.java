/*
 * Covers the main menu and the screens it leads to: each entry's target screen, language and font
 * settings with Zawgyi conversion, password change, account settings guarded by the password, and
 * sign out. Tests sign in through TestSupport against the stubbed service, then check both the
 * screens started and state held by app, such as locale, font flag, stored user, token, auto
 * sign-in and device label. Several tests confirm a saved setting by building a fresh activity
 * afterwards and reading what it shows. One test books a seat through the traveller screen so the
 * stored device label can be read back from the stub.
 */
package com.ixdadex.busapp;

import static com.ixdadex.busapp.TestSupport.click;
import static com.ixdadex.busapp.TestSupport.find;
import static com.ixdadex.busapp.TestSupport.finishTasks;
import static com.ixdadex.busapp.TestSupport.next;
import static com.ixdadex.busapp.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.ixdadex.busapp.lumbini.R;
import com.ixdadex.busapp.rest.models.BookableOptionRep;
import com.ixdadex.busapp.rest.models.ReservedSeatRep;
import com.ixdadex.busapp.util.FontConverter;
import com.ixdadex.busapp.util.FontHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Locale;

/**
 * No tall-screen qualifier is set, since no test here reads rows from a list.
 */
@RunWith(RobolectricTestRunner.class)
public class MainMenuTest extends ServiceStubTest {
    /**
     * Unicode-encoded Myanmar text that the search screen shows as its source name. It is compared
     * raw or through FontConverter, depending on the chosen language.
     */
    private static final String YANGON_MM = "\u101b\u1014\u103a\u1000\u102f\u1014\u103a";

    @Test
    public void eachEntryOpensItsScreen() throws Exception {
        MainActivity main = TestSupport.signIn();
        // entries and screens are parallel arrays, where screens[i] is what entries[i] must start.
        // Each started intent is consumed before the next click, so every check sees only its own
        // launch.
        int[] entries = {R.id.searchBusTextView, R.id.bookings, R.id.settleInvoice, R.id.invoices, R.id.helpLabel};
        Class<?>[] screens = {SearchTripActivity.class, MyBookingsActivity.class, OutstandingBookingsActivity.class, InvoicesActivity.class, HelpActivity.class};
        for (int i = 0; i < entries.length; i++) {
            click(main, entries[i]);
            assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
        // Help is opened again to check that its text is shown exactly once.
        click(main, R.id.helpLabel);
        HelpActivity help = next(main, HelpActivity.class);
        java.util.ArrayList<View> shown = new java.util.ArrayList<>();
        help.getWindow().getDecorView().findViewsWithText(shown, app.getString(R.string.help_text), View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, shown.size());
    }

    @Test
    public void languageIsSavedAndTheMainScreenRecreatesInZawgyi() throws Exception {
        TestSupport.signIn();
        // The controller is kept so the same main activity can be paused and resumed after the
        // language changes.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        shadowOf(main).clickMenuItem(R.id.action_font_settings);
        SettingsActivity settings = next(main, SettingsActivity.class);
        assertEquals("Myanmar (Unicode)", text(settings, R.id.localeTextView));
        CheckBox systemFont = find(settings, R.id.userSystemFontCheckBox);
        // The system font box is hidden while the Unicode language is selected. It appears only
        // after picking "Myanmar (Zawgyi)", item 2 of 3.
        assertEquals(View.GONE, systemFont.getVisibility());

        click(settings, R.id.localeTextView);
        android.app.AlertDialog languages = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(3, languages.getListView().getAdapter().getCount());
        assertEquals("English", languages.getListView().getAdapter().getItem(0));
        assertEquals("Myanmar (Zawgyi)", languages.getListView().getAdapter().getItem(2));
        shadowOf(languages).clickOnItem(2);
        assertEquals(View.VISIBLE, systemFont.getVisibility());
        systemFont.setChecked(true);
        click(settings, R.id.saveSettingsButton);
        // Saving finishes settings and stores en_ZA as the locale, with the Zawgyi flag set from
        // the checkbox.
        assertTrue(settings.isFinishing());
        assertEquals(new Locale("en", "ZA"), app.getLocale());
        assertTrue(app.isUseZawgyiFont());

        // Resuming the old main screen after the change recreates it. After 50 ms of main looper
        // time the controller holds a different instance.
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        assertNotSame(main, controller.get());

        // names show in Zawgyi, in the bundled font
        SearchTripActivity search = Robolectric.buildActivity(SearchTripActivity.class).setup().get();
        finishTasks();
        TextView source = find(search, R.id.sourceName);
        assertEquals(FontConverter.convert(YANGON_MM), source.getText().toString());
        // While the Zawgyi flag is set, getTypeface returns the default typeface. Clearing the
        // flag makes it return a different one.
        assertEquals(Typeface.DEFAULT, FontHelper.getTypeface(search, Typeface.NORMAL));
        app.setUseZawgyiFont(false);
        assertNotEquals(Typeface.DEFAULT, FontHelper.getTypeface(search, Typeface.NORMAL));

        // With en_MM the source name is shown as the raw Unicode text, unconverted.
        app.setLocale(new Locale("en", "MM"));
        SearchTripActivity unicode = Robolectric.buildActivity(SearchTripActivity.class).setup().get();
        finishTasks();
        assertEquals(YANGON_MM, text(unicode, R.id.sourceName));
    }

    @Test
    public void unicodeBecomesZawgyiInVisualOrder() {
        // Mandalay: stacked TA
        assertEquals("\u1019\u1014\u1071\u1031\u101c\u1038", FontConverter.convert("\u1019\u1014\u1039\u1010\u101c\u1031\u1038"));
        // Nay Pyi Taw: vowel sign E and medial RA go before their consonant, asat moves to U+1039
        assertEquals("\u1031\u1014\u103b\u1015\u100a\u1039\u1031\u1010\u102c\u1039",
                FontConverter.convert("\u1014\u1031\u1015\u103c\u100a\u103a\u1010\u1031\u102c\u103a"));
        // Mawlamyine: medial RA with vowels after the consonant
        assertEquals("\u1031\u1019\u102c\u1039\u101c\u103b\u1019\u102d\u102f\u1004\u1039",
                FontConverter.convert("\u1019\u1031\u102c\u103a\u101c\u1019\u103c\u102d\u102f\u1004\u103a"));
        // kinzi stands after the consonant it sits on: ship
        assertEquals("\u101e\u1031\u1018\u1064\u102c\u1039", FontConverter.convert("\u101e\u1004\u103a\u1039\u1018\u1031\u102c\u103a"));
        // medials: WA with HA is one glyph (gold), YA and WA (servant)
        assertEquals("\u1031\u101b\u108a", FontConverter.convert("\u101b\u103d\u103e\u1031"));
        assertEquals("\u1000\u103a\u103c\u1014\u1039", FontConverter.convert("\u1000\u103b\u103d\u1014\u103a"));
        // Text without Myanmar characters is returned unchanged.
        assertEquals("Bus 7", FontConverter.convert("Bus 7"));
        // A null input gives null rather than an exception.
        assertNull(FontConverter.convert(null));
    }

    @Test
    public void changePasswordChecksTheCurrentOneAndSignsInWithTheNew() throws Exception {
        MainActivity main = TestSupport.signIn();
        shadowOf(main).clickMenuItem(R.id.action_change_password);
        ChangePasswordActivity change = next(main, ChangePasswordActivity.class);
        // With a wrong current password the stub refuses the change. An error dialog appears and
        // the screen stays open.
        TestSupport.<TextView>find(change, R.id.current_password_edit_text).setText("not-the-password");
        TestSupport.<TextView>find(change, R.id.new_password_edit_text).setText("new-secret");
        click(change, R.id.change_password_button);
        finishTasks();
        assertEquals("Change Password Error", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertFalse(change.isFinishing());

        TestSupport.<TextView>find(change, R.id.current_password_edit_text).setText(TestSupport.PASSWORD);
        click(change, R.id.change_password_button);
        finishTasks();
        // With the right password the screen finishes and the stored user holds the new password.
        // The stub no longer authenticates the old one, and signing in with the new one succeeds.
        assertTrue(change.isFinishing());
        assertEquals("new-secret", app.getLastLoggedInUser().getPassword());
        assertFalse(app.getApiService().login(credentials(TestSupport.PASSWORD)).execute().body().authenticated);
        TestSupport.signIn(TestSupport.USER, "new-secret");

        SearchTripActivity search = Robolectric.buildActivity(SearchTripActivity.class).setup().get();
        // The change password item is also on the search screen's menu.
        shadowOf(search).clickMenuItem(R.id.action_change_password);
        next(search, ChangePasswordActivity.class);
    }

    /**
     * Builds a login request for the test user, used to ask the stub which password it accepts.
     */
    private static com.ixdadex.busapp.rest.models.CredentialsRep credentials(String password) {
        com.ixdadex.busapp.rest.models.CredentialsRep credentials = new com.ixdadex.busapp.rest.models.CredentialsRep();
        credentials.username = TestSupport.USER;
        credentials.password = password;
        return credentials;
    }

    /**
     * The account settings item first asks for the password in a support AlertDialog. Idling the
     * main looper runs the work posted by the button, so the toast or the started screen can be
     * checked afterwards.
     */
    private static void enterPassword(MainActivity main, String password) {
        shadowOf(main).clickMenuItem(R.id.action_account_settings);
        android.support.v7.app.AlertDialog dialog = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.password_edit_text)).setText(password);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void accountSettingsBehindThePasswordSaveTheDeviceLabelThatBookingsCarry() throws Exception {
        MainActivity main = TestSupport.signIn();
        enterPassword(main, "guess");
        // A wrong password shows a toast and starts nothing.
        assertEquals("Incorrect Password", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());

        enterPassword(main, TestSupport.PASSWORD);
        AccountSettingsActivity settings = next(main, AccountSettingsActivity.class);
        assertEquals(app.getInstallationId(), text(settings, R.id.installationIdTextView));
        TestSupport.<TextView>find(settings, R.id.device_label_edit_text).setText("Counter 3");
        click(settings, R.id.saveAccountSettingsButton);
        assertTrue(settings.isFinishing());
        // A fresh instance reads the saved label back, so the label is persisted and not just kept
        // on the finished screen.
        AccountSettingsActivity again = Robolectric.buildActivity(AccountSettingsActivity.class).setup().get();
        assertEquals("Counter 3", text(again, R.id.device_label_edit_text));

        // Searches options three days ahead, picks the first, and reserves seat J4, whose id is
        // the trip id, a hyphen and the seat number. It then books through TravellerInfoActivity
        // with the reservation id and seat list as extras.
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_YEAR, 3);
        String date = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(day.getTime());
        BookableOptionRep option = app.getApiService().searchBookableOptions("1", "4", date, false, 1).execute().body().get(0);
        app.setBookableOption(option);
        ReservedSeatRep seats = new ReservedSeatRep();
        seats.subRouteId = option.subRouteId;
        seats.reservedSeatIdList = Collections.singletonList(option.tripId + "-J4");
        String reservation = app.getApiService().reserveSeats(seats).execute().body().id;
        Intent intent = new Intent(app, TravellerInfoActivity.class).putExtra("SEATS_RESERVATION_ID", reservation)
                .putStringArrayListExtra("INTENT_KEY_SEAT_NUMBERS", new java.util.ArrayList<>(Arrays.asList("J4")));
        TravellerInfoActivity traveller = Robolectric.buildActivity(TravellerInfoActivity.class, intent).setup().get();
        TestSupport.<TextView>find(traveller, R.id.traveller_name_edit_text).setText("Ko Ko");
        click(traveller, R.id.book_button);
        finishTasks();
        String bookingId = app.getBookingInfo().id;
        // The booking stored by the stub carries the saved label as its deviceNumber.
        assertEquals("Counter 3", app.getApiService().getBooking(bookingId).execute().body().deviceNumber);
    }

    @Test
    public void signOutClearsTheSessionAndOpensTheLoginScreen() throws Exception {
        // Auto sign-in is turned on first so the test shows that logout clears it. The login
        // screen then starts nothing once its tasks have run.
        app.setAutoSignIn(true);
        MainActivity main = TestSupport.signIn();
        shadowOf(main).clickMenuItem(R.id.action_logout);
        assertFalse(app.hasToken());
        assertNull(app.getLastLoggedInUser());
        assertFalse(app.isAutoSignIn());
        Activity login = next(main, LoginActivity.class);
        finishTasks();
        assertNull(shadowOf(login).getNextStartedActivity());

        TestSupport.signIn();
        app.setAutoSignIn(true);
        SearchTripActivity search = Robolectric.buildActivity(SearchTripActivity.class).setup().get();
        // Sign out from the search screen behaves the same way, and it also finishes that screen.
        shadowOf(search).clickMenuItem(R.id.action_logout);
        assertFalse(app.hasToken());
        assertTrue(search.isFinishing());
        login = next(search, LoginActivity.class);
        finishTasks();
        assertNull(shadowOf(login).getNextStartedActivity());
    }
}
