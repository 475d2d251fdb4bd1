/*
 * Tests the main screen: the ID list, the NFC state line, the PIN button, fetching a new free ID,
 * and the results of card sessions. Every test starts with the terms marked as agreed and opens
 * MainActivity, either through open() or by building it itself. Each test must leave that
 * controller in screen, because close() tears it down unconditionally. open() returns only once
 * the list adapter shows as many rows as AppPrefs stores, so later assertions see a filled list.
 */
package cz.jalleria.mobile_id;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import cz.jalleria.mobile_id.data.model.IdEntry;
import cz.jalleria.mobile_id.data.model.Pin;
import cz.jalleria.mobile_id.data.type.IdFactory;
import cz.jalleria.mobile_id.nfc.cardemulation.bus.EventBus;
import cz.jalleria.mobile_id.nfc.cardemulation.bus.model.CardSession;
import cz.jalleria.mobile_id.nfc.cardemulation.command.ResultCode;
import cz.jalleria.mobile_id.settings.AppPrefs;
import cz.jalleria.mobile_id.ui.activities.MainActivity;
import standin.IdentityServiceStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    static final String IMEI = "35123456789012";

    Application app = RuntimeEnvironment.getApplication();
    ActivityController<MainActivity> screen;

    @Before
    public void agree() {
        TestHost.install();
        AppPrefs.setTermsAgreed(true, app);
    }

    @After
    public void close() {
        // Throws if a test never assigned screen; every test here assigns it.
        screen.pause().stop().destroy();
    }

    MainActivity open() throws Exception {
        screen = Robolectric.buildActivity(MainActivity.class).setup();
        final RecyclerView list = (RecyclerView) screen.get().findViewById(R.id.id_recycler_view);
        // The adapter need not be filled when setup returns, so this polls until its count matches
        // the stored identities.
        TestHost.await(() -> list.getAdapter().getItemCount() == AppPrefs.loadIdentities(app).size());
        return screen.get();
    }

    /**
     * Returns an entry made by renewing a zero-filled 48-byte entry with two zero-filled 16-byte
     * arrays. It stores the IMEI in AppPrefs before renewId is called with the application.
     */
    static IdEntry activatedStandardId(Application app) {
        AppPrefs.setImei(IMEI, app);
        return IdFactory.renewId(IdEntry.create(new byte[48], null, 0L, 1L, 1L, null), new byte[16], app, new byte[16]);
    }

    @Test
    public void storedIdsAreListedAndInvalidOnesGrey() throws Exception {
        AppPrefs.saveIdentity(IdFactory.createFreeId(IMEI), app);
        AppPrefs.saveIdentity(IdEntry.create(new byte[48], "Pending", 7L, 1L, 1L, null), app);

        MainActivity activity = open();

        RecyclerView list = (RecyclerView) activity.findViewById(R.id.id_recycler_view);
        // The count can already be right before rows are laid out, so this also waits for the
        // second row's view holder.
        TestHost.await(() -> list.findViewHolderForAdapterPosition(1) != null);
        TextView free = (TextView) list.findViewHolderForAdapterPosition(0).itemView;
        TextView pending = (TextView) list.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("FREE ID", free.getText().toString());
        // The free ID is drawn in black_text and the unactivated entry in grey_dark. With any ID
        // stored, the get-new-ID button is GONE.
        assertEquals(ContextCompat.getColor(app, R.color.black_text), free.getCurrentTextColor());
        assertEquals("Pending", pending.getText().toString());
        assertEquals(ContextCompat.getColor(app, R.color.grey_dark), pending.getCurrentTextColor());
        assertEquals(View.GONE, activity.findViewById(R.id.get_new_id_button).getVisibility());
    }

    @Test
    public void tappingTheNfcStateWhileOffOffersTheNfcSettings() throws Exception {
        // Declaring the NFC feature gives the activity an adapter, which starts disabled, so the
        // state reads NFC is off.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        MainActivity activity = open();
        assertEquals("NFC is off", ((TextView) activity.findViewById(R.id.nfc_state)).getText().toString());

        activity.findViewById(R.id.nfc_state_container).performClick();
        assertTrue(TestHost.dialogText(activity, "nfc_enable_tag").contains("Open the NFC settings"));
        android.support.v4.app.DialogFragment dialog = (android.support.v4.app.DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("nfc_enable_tag");
        dialog.getDialog().findViewById(R.id.yes_button).performClick();

        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_NFC_SETTINGS, settings.getAction());

        // After the adapter is enabled, the lifecycle is cycled through restart and resume, and
        // the label is expected to have changed once resume returns.
        shadowOf(NfcAdapter.getDefaultAdapter(app)).setEnabled(true);
        screen.pause().stop().restart().resume();
        assertEquals("NFC is on", ((TextView) activity.findViewById(R.id.nfc_state)).getText().toString());
    }

    @Test
    public void pinButtonFollowsTheSettingAndCountsDownAValidPin() throws Exception {
        AppPrefs.saveIdentity(activatedStandardId(app), app);
        long now = System.currentTimeMillis();
        // The PIN became valid one second ago and expires in 60 s, so the button shows a countdown
        // in whole seconds.
        AppPrefs.savePin(new Pin(1234, now - 1000, now + 60000), app);

        MainActivity activity = open();
        final Button pinButton = (Button) activity.findViewById(R.id.enter_pin_button);
        TestHost.await(() -> pinButton.getVisibility() == View.VISIBLE);
        assertTrue(pinButton.getText().toString().matches("PIN valid for \\d+ s"));

        AppPrefs.clearPin(app);
        screen.pause().stop().restart().resume();
        // With the PIN cleared, a restart brings the button back to its prompt text.
        assertEquals("Enter PIN", pinButton.getText().toString());

        AppPrefs.setPinButtonVisible(false, app);
        screen.pause().stop().restart().resume();
        // Hidden by the setting, the button is INVISIBLE rather than GONE, so it still takes up
        // its layout space.
        assertEquals(View.INVISIBLE, pinButton.getVisibility());
    }

    @Test
    public void getNewIdStoresTheFreeIdOrShowsTheError() throws Exception {
        // agree() stores no IMEI, so the get-new-ID button is visible before any fetch.
        IdentityServiceStandIn service = new IdentityServiceStandIn();
        System.setProperty("mobile_id.service_url", service.url());
        try {
            MainActivity activity = open();
            View getNewId = activity.findViewById(R.id.get_new_id_button);
            assertEquals(View.VISIBLE, getNewId.getVisibility());

            service.failWithStatus = 500;
            getNewId.performClick();
            assertTrue(TestHost.dialogText(activity, "get_new_id_result_tag").contains("No new ID could be received."));
            ((android.support.v4.app.DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("get_new_id_result_tag")).dismiss();

            service.failWithStatus = 0;
            getNewId.performClick();
            // A successful fetch saves a new IMEI, which must be 14 digits with no leading zero.
            TestHost.await(() -> AppPrefs.getImei(app) != null);
            assertTrue(TestHost.dialogText(activity, "get_new_id_result_tag").contains("A new ID was received."));
            assertTrue(AppPrefs.getImei(app).matches("[1-9][0-9]{13}"));
            final RecyclerView list = (RecyclerView) activity.findViewById(R.id.id_recycler_view);
            TestHost.await(() -> list.getAdapter().getItemCount() == 1);
            assertEquals("FREE ID", AppPrefs.loadIdentities(app).get(0).getLabel());
            assertEquals(View.GONE, getNewId.getVisibility());
        } finally {
            // Done in finally, so a failed assertion still stops the service and clears the URL
            // property.
            service.stop();
            System.clearProperty("mobile_id.service_url");
        }
    }

    @Test
    public void aCardResultThatOpensTheScreenIsShown() throws Exception {
        // The result code comes in as the key_integer_extra int of the starting intent.
        Intent intent = new Intent(app, MainActivity.class).putExtra("key_integer_extra", ResultCode.WRONG_PIN.getValue());
        screen = Robolectric.buildActivity(MainActivity.class, intent).setup();

        // The dialog tag is OkDialog followed by the hash codes of its title and message, so the
        // test rebuilds it from the same two strings.
        assertTrue(TestHost.dialogText(screen.get(), "OkDialog" + "Error".hashCode() + "Wrong PIN.".hashCode()).contains("Wrong PIN."));
    }

    @Test
    public void aCardSuccessShowsTheSentIdWhileTheScreenIsVisible() throws Exception {
        IdEntry free = IdFactory.createFreeId(IMEI);
        AppPrefs.saveIdentity(free, app);
        open();

        // A SUCCESS session for the stored free ID, posted on the EventBus instance, is answered
        // with a toast naming that ID's label.
        EventBus.getInstance().post(new CardSession(ResultCode.SUCCESS, free));

        TestHost.await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("ID sent (FREE ID)", ShadowToast.getTextOfLatestToast());
    }
}
