/*
 * Drives the ID request and activation screens end to end against a local IdentityServiceStandIn
 * reached over HTTP. Each test starts a fresh service with one registered device IMEI and one
 * customer. It points the app at that service through the mobile_id.service_url and
 * mobile_id.probe_url system properties, and stores the IMEI in AppPrefs before any screen opens.
 * Screens are hosted through TestHost, filled in and clicked, and each outcome is checked through
 * the dialog shown under a known tag and the identities AppPrefs then holds. Every hosted screen
 * is kept in screens so that teardown can destroy it before the service stops.
 */
package cz.jalleria.mobile_id;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import cz.jalleria.mobile_id.data.model.IdEntry;
import cz.jalleria.mobile_id.data.model.IdSummary;
import cz.jalleria.mobile_id.data.type.IdFactory;
import cz.jalleria.mobile_id.data.type.IdType;
import cz.jalleria.mobile_id.network.soap.response.IdResultData;
import cz.jalleria.mobile_id.network.soap.response.LangResultData;
import cz.jalleria.mobile_id.settings.AppPrefs;
import cz.jalleria.mobile_id.ui.activities.FragmentActivity;
import cz.jalleria.mobile_id.ui.fragments.idactivationfragment.IdActivationFragment;
import cz.jalleria.mobile_id.ui.fragments.idrequestfragment.IdRequestFragment;
import standin.IdentityServiceStandIn;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Requests and activation through the screens, against the identity service stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class IdentityServiceTest {

    /**
     * The only device the service is told about in startService;
     * serviceRefusalsAndHttpErrorsShowTheirMessages switches to another IMEI to get a refusal.
     */
    static final String IMEI = "35123456789012";

    Application app = RuntimeEnvironment.getApplication();
    IdentityServiceStandIn service;
    /**
     * Every screen a test hosts, kept so that stopService can take each one through pause, stop
     * and destroy.
     */
    List<ActivityController<?>> screens = new ArrayList<>();

    @Before
    public void startService() throws Exception {
        TestHost.install();
        service = new IdentityServiceStandIn();
        service.addDevice(IMEI);
        service.addCustomer(3000000000L, "Acme");
        // Both URLs start at the same live service; connectivityFailuresShowTheirErrors overrides
        // them one at a time.
        System.setProperty("mobile_id.service_url", service.url());
        System.setProperty("mobile_id.probe_url", service.url());
        AppPrefs.setImei(IMEI, app);
    }

    @After
    public void stopService() {
        for (ActivityController<?> screen : screens) {
            screen.pause().stop().destroy();
        }
        // The properties are cleared after the stop, so a later test that reads them without
        // setting its own gets no URL of this stopped service.
        service.stop();
        System.clearProperty("mobile_id.service_url");
        System.clearProperty("mobile_id.probe_url");
    }

    /**
     * Opens the request form for the given ID type, types both fields and presses send. Callers
     * pass an empty customerNumber for standard IDs and read the outcome afterwards through
     * TestHost.dialogText.
     */
    FragmentActivity request(IdType type, String email, String customerNumber) {
        ActivityController<FragmentActivity> screen = TestHost.host(IdRequestFragment.class, new IdSummary("title", "subtitle", type));
        screens.add(screen);
        FragmentActivity activity = screen.get();
        ((EditText) activity.findViewById(R.id.email)).setText(email);
        ((EditText) activity.findViewById(R.id.customer_number)).setText(customerNumber);
        activity.findViewById(R.id.send_request).performClick();
        return activity;
    }

    /**
     * Port 0 lets the OS pick a free port, and the socket closes on leaving the try block, so the
     * returned local URL has nothing listening and connections to it fail.
     */
    static String deadUrl() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            return "http://127.0.0.1:" + socket.getLocalPort() + "/";
        }
    }

    @Test
    public void standardRequestStoresAPendingIdThatItsCodeActivates() throws Exception {
        FragmentActivity activity = request(IdType.STANDARD_ID, "jan@example.com", "");

        assertTrue(TestHost.dialogText(activity, "request_success_dialog_tag").contains("The request was accepted."));
        IdEntry pending = AppPrefs.loadIdentities(app).get(0);
        assertEquals(IdType.STANDARD_ID, pending.getIdType());
        assertFalse(pending.isValid());

        // The pending entry read back from AppPrefs is handed to the activation screen, and
        // lastCode gives the code the service issued for that e-mail.
        ActivityController<FragmentActivity> screen = TestHost.host(IdActivationFragment.class, pending);
        screens.add(screen);
        ((EditText) screen.get().findViewById(R.id.activation_code)).setText(service.lastCode("jan@example.com"));
        screen.get().findViewById(R.id.activate_button).performClick();

        assertTrue(TestHost.dialogText(screen.get(), "activation_success_dialog_tag").contains("The ID was activated."));
        IdEntry active = AppPrefs.loadIdentities(app).get(0);
        assertTrue(active.isValid());
        // After activation the stored entry has a 16-byte certificate and a 29-byte payload.
        // Renewing the still pending copy with a zero-filled 32-byte array must also give a
        // 29-byte payload.
        assertEquals(16, active.getCertificate().length);
        assertEquals(29, active.getPayload().length);
        assertEquals(29, IdFactory.renewId(pending, new byte[32], app, null).getPayload().length);
    }

    @Test
    public void aNilResultCodeLeavesTheCodeUnset() {
        // Setting the result-code property to null (index 1 of IdResultData, index 3 of
        // LangResultData) must leave getResponseCode at 0 rather than fail.
        IdResultData newId = new IdResultData();
        newId.setProperty(1, null);
        LangResultData request = new LangResultData();
        request.setProperty(3, null);
        assertEquals(0, newId.getResponseCode());
        assertEquals(0, request.getResponseCode());
    }

    @Test
    public void businessRequestStoresAPendingIdOfItsCustomer() throws Exception {
        FragmentActivity activity = request(IdType.BUSINESS_ID, "eva@example.com", "3000000000");

        // The call waits for the success dialog, so the stored entry is read only after the
        // request has finished.
        TestHost.dialogText(activity, "request_success_dialog_tag");
        IdEntry pending = AppPrefs.loadIdentities(app).get(0);
        assertEquals(IdType.BUSINESS_ID, pending.getIdType());
        // 3000000000 is above Integer.MAX_VALUE, so it is compared as a Long. The label must be
        // the name the customer was registered with in startService.
        assertEquals(Long.valueOf(3000000000L), pending.getBusinessId());
        assertEquals("Acme", pending.getLabel());
    }

    @Test
    public void aWrongCodeShowsTheInvalidInputError() throws Exception {
        TestHost.dialogText(request(IdType.STANDARD_ID, "jan@example.com", ""), "request_success_dialog_tag");
        IdEntry pending = AppPrefs.loadIdentities(app).get(0);

        ActivityController<FragmentActivity> screen = TestHost.host(IdActivationFragment.class, pending);
        screens.add(screen);
        // Builds a six-letter code whose first letter differs from the issued one. If the real
        // code starts with A, BBBBBB is sent; otherwise AAAAAA is sent, so the guess never
        // matches.
        String wrong = service.lastCode("jan@example.com").startsWith("A") ? "BBBBBB" : "AAAAAA";
        ((EditText) screen.get().findViewById(R.id.activation_code)).setText(wrong);
        screen.get().findViewById(R.id.activate_button).performClick();

        assertTrue(TestHost.dialogText(screen.get(), "OkDialog").contains("The activation code is not valid."));
        assertFalse(AppPrefs.loadIdentities(app).get(0).isValid());
    }

    @Test
    public void invalidInputShowsItsErrorWithoutARequest() throws Exception {
        // Both inputs must be rejected locally: the error dialog appears and no
        // request_loading_tag fragment is added.
        FragmentActivity email = request(IdType.STANDARD_ID, "not-an-e-mail", "");
        assertTrue(TestHost.dialogText(email, "OkDialog").contains("Invalid e-mail"));
        assertNull(email.getSupportFragmentManager().findFragmentByTag("request_loading_tag"));

        // 4294967296 is 2^32, one past the largest unsigned 32-bit value, while 3000000000 is
        // accepted in businessRequestStoresAPendingIdOfItsCustomer.
        FragmentActivity number = request(IdType.BUSINESS_ID, "eva@example.com", "4294967296");
        assertTrue(TestHost.dialogText(number, "OkDialog").contains("Invalid customer number"));
        assertNull(number.getSupportFragmentManager().findFragmentByTag("request_loading_tag"));
    }

    @Test
    public void serviceRefusalsAndHttpErrorsShowTheirMessages() throws Exception {
        // Each of these refusals comes from the service. 999 is not the registered customer, the
        // .invalid domain cannot receive mail, and the IMEI set next is not the registered device.
        assertTrue(TestHost.dialogText(request(IdType.BUSINESS_ID, "eva@example.com", "999"), "OkDialog")
                .contains("The customer number was not accepted."));
        assertTrue(TestHost.dialogText(request(IdType.STANDARD_ID, "jan@example.invalid", ""), "OkDialog")
                .contains("The e-mail could not be sent."));
        AppPrefs.setImei("99999999999999", app);
        assertTrue(TestHost.dialogText(request(IdType.STANDARD_ID, "jan@example.com", ""), "OkDialog")
                .contains("The device ID was not accepted."));

        // From here every call gets HTTP 500. The final assertion checks that none of the four
        // failed requests stored an identity.
        service.failWithStatus = 500;
        assertTrue(TestHost.dialogText(request(IdType.STANDARD_ID, "jan@example.com", ""), "OkDialog")
                .contains("HTTP error"));
        assertTrue(AppPrefs.loadIdentities(app).isEmpty());
    }

    @Test
    public void connectivityFailuresShowTheirErrors() throws Exception {
        // The cases build on each other: first only the service URL is dead while the probe still
        // answers, then the probe dies too, then Robolectric reports no active network. Each step
        // shows a different message.
        System.setProperty("mobile_id.service_url", deadUrl());
        assertTrue(TestHost.dialogText(request(IdType.STANDARD_ID, "jan@example.com", ""), "OkDialog")
                .contains("The ID service is not reachable."));

        System.setProperty("mobile_id.probe_url", deadUrl());
        assertTrue(TestHost.dialogText(request(IdType.STANDARD_ID, "jan@example.com", ""), "OkDialog")
                .contains("The internet is not reachable."));

        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertTrue(TestHost.dialogText(request(IdType.STANDARD_ID, "jan@example.com", ""), "OkDialog")
                .contains("No network connection."));
    }
}
