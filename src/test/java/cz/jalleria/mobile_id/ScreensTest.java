/*
 * Walks the app's navigation and its secondary screens: drawer entries, ID administration,
 * activation and deletion, PIN entry, settings with PIN expiry, and language choice. Screens are
 * hosted in one of two ways. TestHost.host takes an IdSummary or IdEntry argument, while follow()
 * takes the intent a screen just started and builds the FragmentActivity it names. Every
 * controller goes into screens, and close() destroys them in order after each test. agree() stores
 * agreed terms and a fixed IMEI before any screen opens.
 */
package cz.jalleria.mobile_id;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

import java.security.KeyStore;
import java.security.interfaces.RSAPublicKey;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import cz.jalleria.mobile_id.data.model.IdEntry;
import cz.jalleria.mobile_id.data.model.IdSummary;
import cz.jalleria.mobile_id.data.model.Pin;
import cz.jalleria.mobile_id.data.type.IdFactory;
import cz.jalleria.mobile_id.data.type.IdType;
import cz.jalleria.mobile_id.locale.LocaleHelper;
import cz.jalleria.mobile_id.settings.AppPrefs;
import cz.jalleria.mobile_id.ui.activities.FragmentActivity;
import cz.jalleria.mobile_id.ui.activities.MainActivity;
import cz.jalleria.mobile_id.ui.adapters.drawer.DrawerItem;
import cz.jalleria.mobile_id.ui.fragments.aboutfragment.AboutFragment;
import cz.jalleria.mobile_id.ui.fragments.htmlfragment.HtmlFragment;
import cz.jalleria.mobile_id.ui.fragments.idactivationfragment.IdActivationFragment;
import cz.jalleria.mobile_id.ui.fragments.idadminfragment.IdAdminFragment;
import cz.jalleria.mobile_id.ui.fragments.idrequestfragment.IdRequestFragment;
import cz.jalleria.mobile_id.ui.fragments.languagefragment.LanguageFragment;
import cz.jalleria.mobile_id.ui.fragments.pinexpirationfragment.PinExpirationFragment;
import cz.jalleria.mobile_id.ui.fragments.pinfragment.PinFragment;
import cz.jalleria.mobile_id.ui.fragments.settingsfragment.SettingsFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Navigation and the screens it leads to, opened as the app opens them.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    /**
     * Stored in agree() and used for the free IDs the tests create.
     */
    static final String IMEI = "35123456789012";

    Application app = RuntimeEnvironment.getApplication();
    List<ActivityController<?>> screens = new ArrayList<>();

    @Before
    public void agree() {
        TestHost.install();
        AppPrefs.setTermsAgreed(true, app);
        AppPrefs.setImei(IMEI, app);
    }

    @After
    public void close() {
        for (ActivityController<?> screen : screens) {
            screen.pause().stop().destroy();
        }
    }

    FragmentActivity open(Class<?> fragmentClass, IdSummary summary, IdEntry entry) {
        // Exactly one argument reaches the host: the summary when present, otherwise the entry.
        // The entry may itself be null for screens that take none.
        ActivityController<FragmentActivity> screen = TestHost.host(fragmentClass, summary != null ? summary : entry);
        screens.add(screen);
        return screen.get();
    }

    /** Starts the activity another one asked for, as the system would. */
    FragmentActivity follow(Activity from) {
        // getNextStartedActivity removes the intent from the shadow's queue, so each started
        // screen is followed once and a later call sees only newer starts.
        Intent next = shadowOf(from).getNextStartedActivity();
        ActivityController<FragmentActivity> screen = Robolectric.buildActivity(FragmentActivity.class, next).setup();
        screens.add(screen);
        // Idling the main looper runs work the new screen posted during setup before the caller
        // inspects it.
        shadowOf(Looper.getMainLooper()).idle();
        return screen.get();
    }

    static void click(DialogFragment dialog, int buttonId) {
        dialog.getDialog().findViewById(buttonId).performClick();
    }

    @Test
    public void drawerLeadsToEveryScreenAndBack() throws Exception {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        screens.add(main);
        ListView drawer = (ListView) main.get().findViewById(R.id.drawer_list);
        // Drawer positions 0 to 3 must, in order, start a FragmentActivity carrying these fragment
        // classes and showing these titles.
        Class<?>[] expected = {IdAdminFragment.class, SettingsFragment.class, AboutFragment.class, HtmlFragment.class};
        String[] titles = {"ID administration", "Settings", "About", "Mobile ID"};
        for (int i = 0; i < expected.length; i++) {
            drawer.getAdapter().getView(i, null, drawer).performClick();
            // peek leaves the intent queued, so follow can still take it.
            Intent next = shadowOf(main.get()).peekNextStartedActivity();
            assertEquals(expected[i], next.getSerializableExtra("key_extra_fragment_class"));
            FragmentActivity screen = follow(main.get());
            assertEquals(titles[i], screen.getSupportActionBar().getTitle().toString());
            if (i == 2) {
                assertEquals("Version 1.00", ((TextView) screen.findViewById(R.id.version)).getText().toString());
            }
            if (i == 3) {
                assertTrue(((TextView) screen.findViewById(R.id.html_content)).getText().toString().startsWith("Licence terms"));
            }
            // Selecting the home item must finish the hosted screen.
            screen.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
            assertTrue(screen.isFinishing());
        }
    }

    @Test
    public void idAdministrationListsRequestsPendingAndActiveIdsAndOpensThem() throws Exception {
        AppPrefs.saveIdentity(IdFactory.createFreeId(IMEI), app);
        AppPrefs.saveIdentity(IdEntry.create(new byte[48], "Pending", 7L, 1L, 1L, null), app);
        FragmentActivity admin = open(IdAdminFragment.class, null, null);

        final RecyclerView requests = (RecyclerView) admin.findViewById(R.id.new_request_id_recycler_view);
        final RecyclerView pending = (RecyclerView) admin.findViewById(R.id.pending_request_id_recycler_view);
        final RecyclerView active = (RecyclerView) admin.findViewById(R.id.active_id_recycler_view);
        // Row 0 of the pending list is its Pending IDs header and row 1 the stored pending entry,
        // as the text check below shows, so a count of 2 means one pending ID.
        TestHost.await(() -> pending.getAdapter().getItemCount() == 2 && pending.findViewHolderForAdapterPosition(1) != null);
        assertEquals(3, requests.getAdapter().getItemCount());
        assertEquals(2, active.getAdapter().getItemCount());
        assertTrue(TestHost.texts(pending).startsWith("Pending IDs\nPending\n"));

        // Position 2 of the request list opens the business ID request form.
        requests.findViewHolderForAdapterPosition(2).itemView.performClick();
        FragmentActivity request = follow(admin);
        assertEquals("Business ID request", request.getSupportActionBar().getTitle().toString());

        pending.findViewHolderForAdapterPosition(1).itemView.performClick();
        FragmentActivity activation = follow(admin);
        assertEquals("Pending", activation.getSupportActionBar().getTitle().toString());
        assertTrue(activation.findViewById(R.id.activation_code).isShown());

        // A tap on a row of a changed list that is not laid out yet does nothing.
        View row = pending.findViewHolderForAdapterPosition(1).itemView;
        // After notifyDataSetChanged the old holder has no adapter position until the next layout,
        // so its click starts nothing. The null also relies on follow having consumed the earlier
        // starts.
        pending.getAdapter().notifyDataSetChanged();
        row.performClick();
        assertNull(shadowOf(admin).getNextStartedActivity());

        // A view created again for the same fragment shows the lists again.
        Fragment fragment = admin.getSupportFragmentManager().findFragmentByTag("hosted_fragment_tag");
        // Detaching and attaching with commitNow recreates the fragment's view at once, so the
        // lookup below must find a new RecyclerView whose adapter is filled again.
        admin.getSupportFragmentManager().beginTransaction().detach(fragment).commitNow();
        admin.getSupportFragmentManager().beginTransaction().attach(fragment).commitNow();
        final RecyclerView again = (RecyclerView) admin.findViewById(R.id.pending_request_id_recycler_view);
        TestHost.await(() -> again != pending && again.getAdapter() != null && again.getAdapter().getItemCount() == 2);
    }

    @Test
    public void deletingAnIdRemovesItButAFreeIdStays() throws Exception {
        IdEntry free = IdFactory.createFreeId(IMEI);
        IdEntry business = IdEntry.create(new byte[48], "Pending", 7L, 1L, 1L, null);
        AppPrefs.saveIdentity(free, app);
        AppPrefs.saveIdentity(business, app);

        // The free ID's activation screen has deletion disabled, so only the business entry is
        // deleted below.
        assertFalse(open(IdActivationFragment.class, null, free).findViewById(R.id.delete_request_button).isEnabled());

        FragmentActivity activation = open(IdActivationFragment.class, null, business);
        activation.findViewById(R.id.delete_request_button).performClick();
        // Waits for the confirmation dialog, which uses activation_failed_dialog_tag, before
        // pressing yes in it.
        TestHost.dialogText(activation, "activation_failed_dialog_tag");
        click((DialogFragment) activation.getSupportFragmentManager().findFragmentByTag("activation_failed_dialog_tag"), R.id.yes_button);

        // Confirming finishes the screen with RESULT_OK and leaves only the free ID stored.
        TestHost.await(activation::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activation).getResultCode());
        assertEquals(1, AppPrefs.loadIdentities(app).size());
        assertEquals(IdType.FREE_ID, AppPrefs.loadIdentities(app).get(0).getIdType());
    }

    @Test
    public void anEnteredPinIsStoredAndCountedIntoTheEncodedId() throws Exception {
        FragmentActivity pinScreen = open(PinFragment.class, null, null);
        ((EditText) pinScreen.findViewById(R.id.pin_edit_text)).setText("1234");
        pinScreen.findViewById(R.id.submit_pin).performClick();

        assertTrue(pinScreen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(pinScreen).getResultCode());
        Pin pin = AppPrefs.loadPin(app);
        assertEquals(1234, pin.getCounter());
        // Storing the PIN also leaves a 2048-bit RSA key under package_keystore_alias in the
        // AndroidKeyStore, which is loaded here with no parameter.
        KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
        keyStore.load(null);
        assertEquals(2048, ((RSAPublicKey) keyStore.getCertificate("package_keystore_alias").getPublicKey()).getModulus().bitLength());
        // 15000 ms, so the PIN stays valid for 15 s from its start.
        assertEquals(15000, pin.getValidUntil() - pin.getValidFrom());
        Thread.sleep(5);
        byte[] encoded = IdFactory.encodePacket(IdFactory.createFreeId(IMEI).getPayload(), app);
        // 1234 is 0x04D2, so the encoded packet carries the PIN counter at offsets 10 and 11, low
        // byte first.
        assertEquals((byte) 0xD2, encoded[10]);
        assertEquals((byte) 0x04, encoded[11]);
    }

    @Test
    public void aPinOutsideTheIntervalShowsTheIntervalError() throws Exception {
        FragmentActivity pinScreen = open(PinFragment.class, null, null);
        EditText input = (EditText) pinScreen.findViewById(R.id.pin_edit_text);
        // 70000 is above 65535, the top of the allowed interval, so the field shows its error, the
        // screen stays open and no PIN is saved.
        input.setText("70000");
        pinScreen.findViewById(R.id.submit_pin).performClick();

        assertEquals("Enter a number between 0 and 65535.", input.getError().toString());
        assertFalse(pinScreen.isFinishing());
        assertNull(AppPrefs.loadPin(app));
    }

    @Test
    public void leavingAnInputScreenBeforeItsKeyboardOpensIsSafe() {
        // The screen is destroyed right after setup, and advancing the main looper one second then
        // runs any delayed work it posted; the test fails only if that work throws. It is not
        // added to screens because close() would destroy it again.
        ActivityController<FragmentActivity> screen = TestHost.host(PinFragment.class, null);
        screen.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void settingsShowAndStoreTheSwitchesAndThePinExpiry() throws Exception {
        // Each switch is preset to the state its click then inverts, so the stored values show
        // that every switch writes through at once.
        AppPrefs.setLockedIdentification(true, app);
        AppPrefs.setAcousticSignal(false, app);
        AppPrefs.setPinButtonVisible(false, app);
        FragmentActivity settings = open(SettingsFragment.class, null, null);
        SwitchCompat locked = (SwitchCompat) settings.findViewById(R.id.switch_locked_unlock);
        SwitchCompat acoustic = (SwitchCompat) settings.findViewById(R.id.switch_acustic_signalization);
        SwitchCompat pinButton = (SwitchCompat) settings.findViewById(R.id.switch_show_pin_button);
        assertTrue(locked.isChecked());
        assertFalse(acoustic.isChecked());
        assertFalse(pinButton.isChecked());

        locked.performClick();
        acoustic.performClick();
        pinButton.performClick();
        assertFalse(AppPrefs.isLockedIdentification(app));
        assertTrue(AppPrefs.isAcousticSignal(app));
        assertTrue(AppPrefs.isPinButtonVisible(app));

        settings.findViewById(R.id.pin_expiration_container).performClick();
        // The for-result request is peeked and kept so its intent can be handed back through
        // receiveResult after the expiry screen saves.
        Intent request = shadowOf(settings).peekNextStartedActivityForResult().intent;
        FragmentActivity expiry = follow(settings);
        ((EditText) expiry.findViewById(R.id.pin_expiration_edit_text)).setText("30");
        expiry.findViewById(R.id.save_pin_expiration).performClick();
        // The expiry screen saves the value itself; the settings label is checked only after the
        // result has been delivered back.
        assertEquals(30, AppPrefs.getPinExpiration(app));
        shadowOf(settings).receiveResult(request, shadowOf(expiry).getResultCode(), shadowOf(expiry).getResultIntent());
        assertEquals("30 s", ((TextView) settings.findViewById(R.id.pin_expiration)).getText().toString());
    }

    @Test
    public void aChosenLanguageIsSavedAndOpenScreensShowIt() throws Exception {
        // English is saved first, so the first row starts checked.
        LocaleHelper.updateLocale(app, "en");
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        screens.add(main);
        FragmentActivity languages = open(LanguageFragment.class, null, null);
        final RecyclerView list = (RecyclerView) languages.findViewById(R.id.language_recycler_view);
        TestHost.await(() -> list.findViewHolderForAdapterPosition(1) != null);
        // A reused row is checked only for the saved language.
        RecyclerView.ViewHolder english = list.findViewHolderForAdapterPosition(0);
        assertTrue(((CheckedTextView) english.itemView.findViewById(R.id.language_name)).isChecked());
        // Binding the English holder to position 1 reuses its view for the second language, and
        // the check must be cleared.
        list.getAdapter().onBindViewHolder(english, 1);
        assertFalse(((CheckedTextView) english.itemView.findViewById(R.id.language_name)).isChecked());

        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertTrue(TestHost.dialogText(languages, "changle_language_tag").contains("Change the language to Čeština?"));
        // The current main activity is kept so the wait below can tell when it has been replaced.
        final MainActivity before = main.get();
        click((DialogFragment) languages.getSupportFragmentManager().findFragmentByTag("changle_language_tag"), R.id.yes_button);

        // Confirming saves cs as the language; waiting until main.get() returns another instance
        // shows the main activity was recreated.
        assertEquals("cs", LocaleHelper.getSavedLanguage(app));
        // The drawer's titles are set when the activity is created, so only a recreated one has them.
        TestHost.await(() -> main.get() != before);
        ListView drawer = (ListView) main.get().findViewById(R.id.drawer_list);
        assertEquals("Nastavení", ((DrawerItem) drawer.getAdapter().getItem(1)).getTitle());
    }
}
