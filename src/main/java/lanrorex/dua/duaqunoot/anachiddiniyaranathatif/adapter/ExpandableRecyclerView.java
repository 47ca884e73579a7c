/*
 * Adapts a list of titled sounds for an expandable list. Each title is a group row with a play
 * button, and each group has exactly one child row whose button installs that sound as the phone's
 * ringtone. Rows reach their Item by looking up the title from names in items, so the two must
 * agree. At most one sound plays at a time: mediaPlayer, playingPosition and focusedView describe
 * that playback, stopPlaying clears all three together, and getGroupView re-points focusedView
 * whenever a view is recycled.
 */
package lanrorex.dua.duaqunoot.anachiddiniyaranathatif.adapter;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import es.claucookie.miniequalizerlibrary.EqualizerView;

import lanrorex.dua.duaqunoot.anachiddiniyaranathatif.R;
import lanrorex.dua.duaqunoot.anachiddiniyaranathatif.model.Item;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.List;

public class ExpandableRecyclerView extends BaseExpandableListAdapter {

    public Activity activity;
    public List<String> names;
    /**
     * Keyed by the strings in names; getGroup looks each title up here, so every title needs an
     * entry.
     */
    public HashMap<String, Item> items;
    // 1 while a group is open, 0 once it is closed; set by the fragment's group listeners.
    public int expanded = 0;
    public MediaPlayer mediaPlayer;
    /**
     * Group index of the sound now playing, or -1 when none. Each row's position is compared with
     * it to choose the playing or idle look.
     */
    public int playingPosition = -1;
    /**
     * The row view currently showing the playing look. stopPlaying uses it to turn that row back
     * to idle.
     */
    public View focusedView = null;

    public ExpandableRecyclerView(Activity activity, List<String> names, HashMap<String, Item> items) {
        this.activity = activity;
        this.names = names;
        this.items = items;
    }

    public void setExpanded(int expanded) {
        this.expanded = expanded;
    }

    // The row whose sound is playing, or null.
    public View getFocusedView() {
        return focusedView;
    }

    @Override
    public int getGroupCount() {
        return names.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Exactly one child per group: the row holding the set-as-ringtone button.
        return 1;
    }

    @Override
    public Item getGroup(int groupPosition) {
        return items.get(names.get(groupPosition));
    }

    @Override
    public Item getChild(int groupPosition, int childPosition) {
        // The child is the same Item as its group, so childPosition plays no part.
        return getGroup(groupPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    /**
     * Ids are plain positions, which shift whenever names changes, so they are not stable.
     */
    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // A reused convertView may still carry another group's title, arrow angle and playing
        // look, so each of them is set again below.
        final View view = convertView != null ? convertView : activity.getLayoutInflater().inflate(R.layout.item_group, parent, false);
        ((TextView) view.findViewById(R.id.title)).setText(names.get(groupPosition));
        // The arrow turns only while this group is expanded and the shared flag says a group is
        // open. For example, a group still reported expanded while expanded is 0 shows 0 degrees.
        view.findViewById(R.id.moreImg).setRotation(isExpanded && expanded == 1 ? 180 : 0);
        // A recycled row may have shown the playing sound at another position.
        if (view == focusedView) {
            focusedView = null;
        }
        // Example: with sound 2 playing, whichever view is now bound to position 2 becomes
        // focusedView, so a later stopPlaying resets the row that is actually on screen.
        if (groupPosition == playingPosition) {
            focusedView = view;
        }
        showPlaying(view, groupPosition == playingPosition);
        view.findViewById(R.id.btn_play).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read before stopPlaying, which resets playingPosition to -1. Tapping the playing
                // row therefore only stops it; tapping another row stops the old sound and starts
                // this one.
                boolean wasPlaying = groupPosition == playingPosition;
                stopPlaying();
                if (!wasPlaying) {
                    mediaPlayer = MediaPlayer.create(activity, getGroup(groupPosition).getRawId());
                    mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            // When the sound ends by itself, the same reset runs: the player is
                            // released and the row returns to the idle look.
                            stopPlaying();
                        }
                    });
                    mediaPlayer.start();
                    playingPosition = groupPosition;
                    focusedView = view;
                    showPlaying(view, true);
                }
            }
        });
        return view;
    }

    @Override
    public View getChildView(final int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // The child row keeps no per-item state, so only its button listener is bound to this
        // group.
        View view = convertView != null ? convertView : activity.getLayoutInflater().inflate(R.layout.item_child, parent, false);
        view.findViewById(R.id.btn_set_ringtone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setRingtone(getChild(groupPosition, 0));
            }
        });
        return view;
    }

    /**
     * With nothing playing it only resets the fields. Setting mediaPlayer to null after release
     * keeps a later call from releasing the same player twice.
     */
    public void stopPlaying() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (focusedView != null) {
            showPlaying(focusedView, false);
        }
        focusedView = null;
        playingPosition = -1;
    }

    // The playing look: equalizer shown and moving, the more icon hidden, the pause icon.
    public void showPlaying(View row, boolean playing) {
        EqualizerView equalizer = row.findViewById(R.id.equalizer_view);
        equalizer.setVisibility(playing ? View.VISIBLE : View.INVISIBLE);
        if (playing) {
            equalizer.animateBars();
        } else {
            equalizer.stopBars();
        }
        row.findViewById(R.id.moreImg).setVisibility(playing ? View.INVISIBLE : View.VISIBLE);
        ((ImageView) row.findViewById(R.id.btn_play)).setImageResource(playing ? R.mipmap.ic_pause : R.mipmap.ic_play);
    }

    // Adds the sound to MediaStore as a ringtone in the public Ringtones folder and makes it the phone's ringtone.
    public void setRingtone(Item item) {
        // Without the write-settings grant it opens the system screen for this package and
        // returns. The user has to tap the button again once access is granted.
        if (!Settings.System.canWrite(activity)) {
            activity.startActivity(new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS, Uri.parse("package:" + activity.getPackageName())));
            return;
        }
        // Describes a new audio row whose file name is the item name plus .ogg; for example,
        // rings000 becomes rings000.ogg, placed under the Ringtones directory.
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, item.getName() + ".ogg");
        values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/ogg");
        values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_RINGTONES);
        values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
        Uri uri = activity.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
        // Copies the raw resource into the new entry in 8192-byte chunks. A read returning 0 or -1
        // ends the loop, and both streams are closed before the entry is used.
        try (InputStream in = activity.getResources().openRawResource(item.getRawId());
             OutputStream out = activity.getContentResolver().openOutputStream(uri)) {
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) > 0) {
                out.write(buffer, 0, count);
            }
        } catch (IOException e) {
            // On a copy error the default ringtone is left as it was and only a toast reports it.
            Toast.makeText(activity, R.string.ringtone_not_set, Toast.LENGTH_SHORT).show();
            return;
        }
        // Reached only after the whole copy succeeded; the new entry then becomes the default
        // ringtone.
        RingtoneManager.setActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_RINGTONE, uri);
        Toast.makeText(activity, R.string.ringtone_set, Toast.LENGTH_SHORT).show();
    }
}
