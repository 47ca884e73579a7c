/*
 * Robolectric tests of the ringtone screen and its adapter. Setup opens the list through
 * MainActivity, installs a two-row adapter, and each test drives rows by their on-screen index.
 * Every sound is reported as 500 ms long, so idling the looper past that fires completion. The
 * tests check the playing look of rows, that only one group is open at a time, and the MediaStore
 * entry and default ringtone written by set-as-ringtone.
 */
package lanrorex.dua.duaqunoot.anachiddiniyaranathatif;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.content.Context;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import es.claucookie.miniequalizerlibrary.EqualizerView;

import lanrorex.dua.duaqunoot.anachiddiniyaranathatif.adapter.ExpandableRecyclerView;
import lanrorex.dua.duaqunoot.anachiddiniyaranathatif.fragment.RingtonesFragment;
import lanrorex.dua.duaqunoot.anachiddiniyaranathatif.model.Item;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;

@RunWith(RobolectricTestRunner.class)
public class RingtonesFragmentTest {

    ActivityController<MainActivity> controller;
    MainActivity activity;
    RingtonesFragment fragment;
    ExpandableRecyclerView adapter;

    // The app's check leaves the list empty, so the test hands the fragment's list two Items, as the fragment does.
    @Before
    public void openTheList() {
        // Every data source is reported as lasting 500 ms, so idling for one second lets the sound
        // finish.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(500, 0));
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        activity.gotoFragment(1);
        idle();
        fragment = (RingtonesFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container);
        // LinkedHashMap keeps insertion order, so names reads First then Second and row 0 is
        // First.
        LinkedHashMap<String, Item> items = new LinkedHashMap<>();
        items.put("First", new Item("rings000", R.raw.rings000));
        items.put("Second", new Item("rings00", R.raw.rings00));
        // The fragment's adapter field is replaced as well, so fragment code that reaches
        // recycleAdapterRegular acts on the adapter the list displays.
        adapter = fragment.recycleAdapterRegular = new ExpandableRecyclerView(activity, new ArrayList<>(items.keySet()), items);
        fragment.recyclerview.setAdapter(adapter);
        idle();
    }

    void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * getChildAt counts the visible rows in list order, mixing group and child rows. After group 0
     * expands, index 1 is its child row, not group 1.
     */
    View row(int position) {
        return fragment.recyclerview.getChildAt(position);
    }

    @Test
    public void listShowsTheGivenTitlesWhileTheAppCheckLeavesItsOwnMapEmpty() {
        assertTrue(fragment.buildRingtoneMap().isEmpty());
        assertEquals("First", ((TextView) row(0).findViewById(R.id.title)).getText().toString());
        assertEquals("Second", ((TextView) row(1).findViewById(R.id.title)).getText().toString());
    }

    void tapPlay(int position) {
        row(position).findViewById(R.id.btn_play).performClick();
    }

    void assertPlayingLook(int position, boolean playing) {
        View row = row(position);
        EqualizerView equalizer = row.findViewById(R.id.equalizer_view);
        assertEquals(playing, equalizer.getVisibility() == View.VISIBLE);
        assertEquals(playing, equalizer.isAnimating());
        assertEquals(playing, row.findViewById(R.id.moreImg).getVisibility() != View.VISIBLE);
        ImageView play = row.findViewById(R.id.btn_play);
        // getCreatedFromResId tells which mipmap the play button was last given.
        assertEquals(playing ? R.mipmap.ic_pause : R.mipmap.ic_play, shadowOf(play.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void playStopsWhenTappedAgainOrAnotherRowPlays() {
        tapPlay(0);
        MediaPlayer first = adapter.mediaPlayer;
        assertTrue(first.isPlaying());
        assertEquals(R.raw.rings000, shadowOf(first).getSourceResId());
        assertPlayingLook(0, true);
        assertSame(row(0), adapter.getFocusedView());

        tapPlay(1);
        // Switching rows releases the first player, which the shadow reports as END.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
        assertEquals(R.raw.rings00, shadowOf(adapter.mediaPlayer).getSourceResId());
        assertPlayingLook(0, false);
        assertPlayingLook(1, true);
        assertSame(row(1), adapter.getFocusedView());

        // A second tap on the playing row stops it without restarting, leaving no player and no
        // focused row.
        tapPlay(1);
        assertNull(adapter.mediaPlayer);
        assertPlayingLook(1, false);
        assertNull(adapter.getFocusedView());
    }

    @Test
    public void theSoundEndingOrPausingRestoresTheIdleLook() {
        tapPlay(0);
        // One second exceeds the 500 ms length, so the completion listener runs stopPlaying.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertPlayingLook(0, false);
        assertNull(adapter.getFocusedView());

        tapPlay(0);
        // Pausing the activity while a sound plays must also restore the idle look.
        controller.pause();
        assertPlayingLook(0, false);
    }

    @Test
    public void oneGroupOpenAtATimeAndItsMoreIconTurns() {
        // Opening a second group must close the first, and only the open group's more icon turns
        // to 180 degrees.
        fragment.recyclerview.expandGroup(0);
        fragment.recyclerview.expandGroup(1);
        idle();
        assertFalse(fragment.recyclerview.isGroupExpanded(0));
        assertTrue(fragment.recyclerview.isGroupExpanded(1));
        assertEquals(0f, row(0).findViewById(R.id.moreImg).getRotation(), 0);
        assertEquals(180f, row(1).findViewById(R.id.moreImg).getRotation(), 0);
    }

    void setAsRingtone() {
        fragment.recyclerview.expandGroup(0);
        idle();
        // Row 1 is group 0's child row, so this sets First, whose Item name is rings000.
        row(1).findViewById(R.id.btn_set_ringtone).performClick();
    }

    @Test
    public void setAsRingtoneCopiesTheSoundAndMakesItTheDefault() throws Exception {
        setAsRingtone();
        Uri uri = RingtoneManager.getActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_RINGTONE);
        String[] columns = {MediaStore.MediaColumns.DISPLAY_NAME, MediaStore.MediaColumns.RELATIVE_PATH, MediaStore.Audio.Media.IS_RINGTONE};
        try (Cursor cursor = activity.getContentResolver().query(uri, columns, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            assertEquals("rings000.ogg", cursor.getString(0));
            // Slashes are stripped because the stored relative path may carry a trailing one.
            assertEquals(Environment.DIRECTORY_RINGTONES, cursor.getString(1).replace("/", ""));
            assertEquals(1, cursor.getInt(2));
        }
        try (InputStream raw = activity.getResources().openRawResource(R.raw.rings000);
             InputStream copy = activity.getContentResolver().openInputStream(uri)) {
            // The entry must match the raw resource byte for byte.
            assertArrayEquals(raw.readAllBytes(), copy.readAllBytes());
        }
        assertEquals(activity.getString(R.string.ringtone_set), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void setAsRingtoneWithoutWriteSettingsOpensTheirScreenAndSetsNothing() {
        // MODE_ERRORED for the write-settings op makes Settings.System.canWrite return false.
        shadowOf((AppOpsManager) activity.getSystemService(Context.APP_OPS_SERVICE))
                .setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), activity.getPackageName(), AppOpsManager.MODE_ERRORED);
        setAsRingtone();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        // Without the grant, nothing may be inserted into MediaStore and no default ringtone may
        // be set.
        try (Cursor cursor = activity.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, null, null, null)) {
            assertEquals(0, cursor.getCount());
        }
        assertNull(RingtoneManager.getActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_RINGTONE));
    }
}
