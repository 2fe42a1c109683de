package com.ixdadex.busapp;

import static com.ixdadex.busapp.TestSupport.finishTasks;
import static com.ixdadex.busapp.TestSupport.next;
import static com.ixdadex.busapp.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.CheckBox;

import com.ixdadex.busapp.lumbini.R;
import com.ixdadex.busapp.model.LoggedInUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SignInTest extends ServiceStubTest {

    @Test
    public void signInOpensMainScreenAndLaterCallsCarryTheToken() throws Exception {
        TestSupport.signIn();

        LoggedInUser user = app.getLastLoggedInUser();
        assertEquals("101", user.getUserId());
        assertEquals("1", user.getLocationId());
        assertEquals(TestSupport.USER, user.getUserName());
        assertEquals(200, app.getApiService().getAgent("101").execute().code());
        app.clearToken();
        assertEquals(401, app.getApiService().getAgent("101").execute().code());
    }

    @Test
    public void wrongPasswordAndNoServiceShowTheirMessages() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        TestSupport.<android.widget.TextView>find(login, R.id.email_edit_text).setText(TestSupport.USER);
        TestSupport.<android.widget.TextView>find(login, R.id.password_edit_text).setText("wrong-password");
        login.findViewById(R.id.sign_in_button).performClick();
        finishTasks();
        assertEquals("Log-in failed.", text(login, R.id.error_message));
        assertEquals(View.VISIBLE, login.findViewById(R.id.error_message).getVisibility());
        assertTrue(login.findViewById(R.id.sign_in_button).isEnabled());

        stub.stop();
        login.findViewById(R.id.sign_in_button).performClick();
        finishTasks();
        assertEquals("No internet connection.", text(login, R.id.error_message));
        assertNull(shadowOf(login).getNextStartedActivity());
        assertNull(app.getLastLoggedInUser());
        stub = TestSupport.startStub();
    }

    @Test
    public void autoSignInSignsInWithTheSavedUserAtTheNextStart() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        TestSupport.<android.widget.TextView>find(login, R.id.email_edit_text).setText(TestSupport.USER);
        TestSupport.<android.widget.TextView>find(login, R.id.password_edit_text).setText(TestSupport.PASSWORD);
        TestSupport.<CheckBox>find(login, R.id.auto_sign_in).setChecked(true);
        login.findViewById(R.id.sign_in_button).performClick();
        finishTasks();
        next(login, MainActivity.class);
        app.clearToken();

        LoginActivity nextStart = Robolectric.buildActivity(LoginActivity.class).setup().get();
        finishTasks();
        next(nextStart, MainActivity.class);
        assertTrue(app.hasToken());
        app.clearToken();

        LoginActivity thirdStart = Robolectric.buildActivity(LoginActivity.class).setup().get();
        finishTasks();
        next(thirdStart, MainActivity.class);
        assertTrue(app.isAutoSignIn());
    }

    @Test
    public void autoFillSignsInTheSampleUser() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.auto_fill_button).performClick();
        finishTasks();
        next(login, MainActivity.class);
        assertEquals(TestSupport.USER, app.getLastLoggedInUser().getUserName());
    }
}
