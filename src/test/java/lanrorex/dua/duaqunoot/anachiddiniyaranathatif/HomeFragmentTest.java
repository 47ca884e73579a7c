/*
 * Robolectric tests of the home screen that MainActivity shows first. Each test builds the
 * activity, optionally granting storage and contacts permissions beforehand, clicks the fragment's
 * buttons, and then checks dialogs, toasts and the next activity started. The shown helper drains
 * the main looper before reading the container because fragment transactions run later. Ad
 * behaviour comes from the interstitial stub, whose ads show once and afterwards report a failure
 * to show.
 */
package lanrorex.dua.duaqunoot.anachiddiniyaranathatif;

import static android.Manifest.permission.READ_CONTACTS;
import static android.Manifest.permission.WRITE_CONTACTS;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.ads.interstitial.InterstitialAd;

import lanrorex.dua.duaqunoot.anachiddiniyaranathatif.fragment.HomeFragment;
import lanrorex.dua.duaqunoot.anachiddiniyaranathatif.fragment.RingtonesFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {

    /**
     * The store web page for this package; both the share text and the rate button's web fallback
     * must equal it.
     */
    static final String PLAY_LINK = "https://play.google.com/store/apps/details?id=lanrorex.dua.duaqunoot.anachiddiniyaranathatif";

    MainActivity activity;

    /**
     * Permissions are granted before the activity is built because the home screen decides on
     * startup whether to show its permission dialog.
     */
    HomeFragment start(boolean granted) {
        if (granted) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE, READ_CONTACTS, WRITE_CONTACTS);
        }
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        return (HomeFragment) shown();
    }

    Fragment shown() {
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /**
     * Removes and returns the next recorded start, or null when none is left, so each call
     * consumes one intent.
     */
    Intent started() {
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void permissionDialogAsksForStorageAndContacts() {
        start(false);
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Answering yes must request exactly these three permissions in this order, without any
        // toast.
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        assertArrayEquals(new String[]{WRITE_EXTERNAL_STORAGE, READ_CONTACTS, WRITE_CONTACTS},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        assertNull(ShadowToast.getLatestToast());

        // With the rationale flag set for storage, asking again must give the storage toast
        // instead of a request.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(WRITE_EXTERNAL_STORAGE, true);
        ((HomeFragment) shown()).askForPermissions();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Write External Storage permission"));
    }

    @Test
    public void noPermissionDialogOnceGranted() {
        start(true);
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void startStaysHomeWhileTheAppCheckFails() {
        // Under test the app check fails, so Start must neither replace the home fragment nor add
        // a back-stack entry.
        start(true).startButton.performClick();
        assertTrue(shown() instanceof HomeFragment);
        assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void quitAsksAndOnlyYesClosesTheActivity() {
        HomeFragment home = start(true);
        home.quitButton.performClick();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.quit_message), dialog.getContentView().getText().toString());
        // No must leave the activity running; only a second prompt answered with the positive
        // button finishes it.
        dialog.getActionButton(DialogAction.NEGATIVE).performClick();
        assertFalse(activity.isFinishing());

        home.quitButton.performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void shareOffersThePlayLink() {
        start(true).shareAppButton.performClick();
        Intent chooser = started();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the actual share intent inside EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", share.getType());
        assertEquals(PLAY_LINK, share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void anAdThatFailsToShowStillRunsTheActionAndIsDropped() {
        HomeFragment home = start(true);
        // The first click uses the freshly loaded ad, which the stub shows and dismisses at once,
        // and the share still starts afterwards.
        InterstitialAd used = home.interstitialAd;
        home.shareAppButton.performClick();
        assertNotNull(started());

        // Putting the already-shown ad back makes its next show report a failure. The share must
        // still start, and the fragment must replace that ad with another.
        home.interstitialAd = used;
        home.shareAppButton.performClick();
        assertEquals(Intent.ACTION_CHOOSER, started().getAction());
        assertNotSame(used, home.interstitialAd);
    }

    @Test
    public void rateOpensTheMarketThenTheWebThenToasts() {
        HomeFragment home = start(true);
        home.rateAppButton.performClick();
        assertEquals("market://details?id=lanrorex.dua.duaqunoot.anachiddiniyaranathatif", started().getDataString());

        // From here on, intents nothing can handle do not start. With neither a market app nor a
        // browser registered, the rate click must end in the toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        home.rateAppButton.performClick();
        assertNull(started());
        assertEquals("Could not open Android market, please install the market app.", ShadowToast.getTextOfLatestToast());

        // Only the web link gets a handler, so the market intent still fails and the fallback
        // opens the store page.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(PLAY_LINK)), new ResolveInfo());
        home.rateAppButton.performClick();
        assertEquals(PLAY_LINK, started().getDataString());
    }

    @Test
    public void moreAppsOpensTheDeveloperPage() {
        start(true).moreAppButton.performClick();
        assertEquals("market://developer?id=Example+Developer", started().getDataString());
    }

    @Test
    public void ringtoneListOpensAndBackReturnsHome() {
        start(true);
        // Position 1 is added to the back stack, so Back pops to the home screen instead of
        // finishing the activity.
        activity.gotoFragment(1);
        assertTrue(shown() instanceof RingtonesFragment);
        activity.onBackPressed();
        assertTrue(shown() instanceof HomeFragment);
    }
}
