/*
 * Checks start-up, sign-in by password and by card with their refusals, and sign-out from the menu
 * or after the server refuses a token. Each test starts a fresh host or one already signed in;
 * relaunch restarts the app and keeps what it stored, as the registration id check shows. Refusals
 * are read from field errors or from the screen text, and closeApp closes whichever host is last.
 */
package com.lorvadex.attendance.bus;

import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.widget.EditText;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.lorvadex.attendance.bus.activities.MainActivity;
import com.lorvadex.attendance.bus.activities.SignInActivity;
import com.lorvadex.attendance.bus.common.Preferences;
import com.lorvadex.attendance.bus.state_machines.ApplicationStateMachine;
import com.lorvadex.stubs.webservice.WebServiceStandIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Start-up, sign in by password and by card, and sign out, from the app's launcher. */
@RunWith(RobolectricTestRunner.class)
public class StartTest
{
    private AppHost _host;

    @After
    public void closeApp()
    {
        _host.close();
    }

    @Test
    public void freshInstallInitializesOnceAndAsksToSignIn() throws Exception
    {
        _host = AppHost.start();
        _host.waitFor(SignInActivity.class);
        // A fresh install has no environment yet, so the database is named Bus_.db; the
        // registration id is 32 lowercase hex digits.
        assertEquals("Bus_.db", ApplicationStateMachine.getInstance().getAppDatabaseHelper().getDatabaseName());
        String registrationId = Preferences.Application.getWebServiceRegistrationId();
        assertTrue(registrationId.matches("[0-9a-f]{32}"));

        // After a relaunch the id is unchanged, so initialization happened only once.
        _host.relaunch();
        _host.waitFor(SignInActivity.class);
        assertEquals(registrationId, Preferences.Application.getWebServiceRegistrationId());
    }

    @Test
    public void passwordSignInKeepsTheTokenAndUserAcrossStarts() throws Exception
    {
        _host = AppHost.startSignedIn();
        _host.waitFor(MainActivity.class);
        assertTrue(Preferences.Application.getWebServiceAuthToken().isValid());
        assertEquals("jdriver", Preferences.Application.getAuthenticatedUser().UserId);

        // The stored sign-in ends after the menu was built; the menu then holds Sign out.
        _host.relaunch();
        Menu menu = ((Toolbar) _host.waitFor(MainActivity.class).findViewById(R.id.toolbar)).getMenu();
        menu.performIdentifierAction(R.id.action_sign_out, 0);
        _host.waitFor(SignInActivity.class);
        assertNull(Preferences.Application.getWebServiceAuthToken());
    }

    @Test
    public void passwordSignInRefusals() throws Exception
    {
        _host = AppHost.start();
        SignInActivity signIn = _host.waitFor(SignInActivity.class);
        // An empty username or password shows a field error without reaching the server, so the
        // invalid-credentials message appears only after the wrong password.
        _host.signIn("", "Route7-North");
        assertEquals(signIn.getString(R.string.error_empty_username), ((EditText) signIn.findViewById(R.id.username)).getError().toString());
        _host.signIn("jdriver", "");
        assertEquals(signIn.getString(R.string.error_empty_password), ((EditText) signIn.findViewById(R.id.password)).getError().toString());
        assertFalse(_host.text().contains(signIn.getString(R.string.error_invalid_username_or_password)));

        _host.signIn("jdriver", "wrong");
        assertTrue(_host.text().contains(signIn.getString(R.string.error_invalid_username_or_password)));
        assertNull(Preferences.Application.getWebServiceAuthToken());
        // Closed here before a second host starts; closeApp then closes the second one.
        _host.close();

        // A server that needs a newer version asks for the update.
        File data = File.createTempFile("data", ".json");
        ObjectMapper mapper = new ObjectMapper();
        ObjectNode tree = (ObjectNode) mapper.readTree(new File(WebServiceStandIn.DEFAULT_DATA_FILE));
        mapper.writeValue(data, tree.put("minimumApplicationVersion", 48));
        _host = AppHost.start(data);
        _host.signIn("jdriver", "Route7-North");
        assertTrue(_host.text().contains(signIn.getString(R.string.dialog_title_update_required)));
        assertTrue(_host.activity() instanceof SignInActivity);
    }

    @Test
    public void cardSignIn() throws Exception
    {
        _host = AppHost.start();
        SignInActivity signIn = _host.waitFor(SignInActivity.class);
        // The first card asks for a PIN and the second is refused; only the third signs in, as
        // user mmonitor.
        _host.tapCard("04A1B2C3D4E5F6");
        assertTrue(_host.text().contains(signIn.getString(R.string.error_card_pin_required)));
        _host.tapCard("0102030405");
        assertTrue(_host.text().contains(signIn.getString(R.string.error_invalid_card)));

        _host.tapCard("04B7C8D9E0F1A2");
        _host.waitFor(MainActivity.class);
        assertEquals("mmonitor", Preferences.Application.getAuthenticatedUser().UserId);
    }

    @Test
    public void signOutByMenuAndOnRefusedToken() throws Exception
    {
        _host = AppHost.startSignedIn();
        MainActivity main = _host.waitFor(MainActivity.class);
        // Calls onOptionsItemSelected with a RoboMenuItem, so the handler runs without a real
        // menu.
        main.onOptionsItemSelected(new RoboMenuItem(R.id.action_sign_out));
        _host.waitFor(SignInActivity.class);
        assertNull(Preferences.Application.getWebServiceAuthToken());
        assertNull(Preferences.Application.getAuthenticatedUser());

        // The server forgets the token; the next request the app sends is refused and signs out.
        _host.signIn("jdriver", "Route7-North");
        main = _host.waitFor(MainActivity.class);
        // Logs the token out directly on the server, with the token in the SC-AuthToken header,
        // and expects 204 No Content.
        HttpURLConnection logout = (HttpURLConnection) new URL(System.getProperty("attendance.baseUrl") + "/api/logout").openConnection();
        logout.setRequestMethod("POST");
        logout.setRequestProperty("SC-AuthToken", Preferences.Application.getWebServiceAuthToken().Token);
        assertEquals(204, logout.getResponseCode());
        // Sending an issue report is the app's next request; the server refuses the token, and the
        // app returns to sign-in with the token cleared.
        main.onOptionsItemSelected(new RoboMenuItem(R.id.action_report_issue));
        _host.settle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        _host.waitFor(SignInActivity.class);
        assertNull(Preferences.Application.getWebServiceAuthToken());
    }
}
