/*
 * Walks from the album list to one album's videos and on to the player. It also provides the tap
 * and row helpers that the album and player tests share.
 */
package talvetra.playerapp.music.activities;

import static org.junit.Assert.assertEquals;

import talvetra.playerapp.music.R;
import talvetra.playerapp.music.utils.Alm_player_Key;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import host.AndroidHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class Alm_player_VideoInnerActivityTest {

    /**
     * Builds the row view and sends an item click with the position as both position and id, which
     * runs the list's OnItemClickListener.
     */
    static void tap(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /**
     * Returns the row's two text lines joined by a space, for example "party.mp4 00:00:05".
     */
    static String row(ListView list, int position) {
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(android.R.id.text1)).getText() + " "
                + ((TextView) row.findViewById(android.R.id.text2)).getText();
    }

    @Test
    public void aTapOnAnAlbumListsItsVideosAndATapOnOnePlaysIt() throws Exception {
        AndroidHost.fillMediaStore("stubs/videos.csv");
        // The type argument is given explicitly because launch has no argument to infer T from.
        Alm_player_VideoAlbumActivity albums = AndroidHost.<Alm_player_VideoAlbumActivity>launch().get();
        AndroidHost.answerPermissions(albums, true);

        // Row 1 is Camera, which sorts after Movies on the album screen.
        tap((ListView) albums.findViewById(R.id.videoListView), 1);
        // The album screen shows a toast with the album's name when it is tapped.
        assertEquals("Camera", ShadowToast.getTextOfLatestToast());
        Alm_player_VideoInnerActivity inner = AndroidHost.follow(albums);

        assertEquals("Camera", ((TextView) inner.findViewById(R.id.toolbar_title_setting)).getText().toString());
        ListView videos = inner.findViewById(R.id.videoListView);
        assertEquals(3, videos.getAdapter().getCount());
        // Newest taken first, each with its duration formatted from milliseconds: 5000 gives
        // 00:00:05, 125000 gives 00:02:05 and 61000 gives 00:01:01.
        assertEquals("party.mp4 00:00:05", row(videos, 0));
        assertEquals("hike.mp4 00:02:05", row(videos, 1));
        assertEquals("beach.mp4 00:01:01", row(videos, 2));
        // The static list the player walks holds the same three videos.
        assertEquals(3, Alm_player_VideoInnerActivity.Alm_player_videoInnerModelArrayList.size());

        tap(videos, 1);
        Alm_player_VideoPlayer player = AndroidHost.follow(inner);
        Intent intent = player.getIntent();
        assertEquals("/sdcard/DCIM/Camera/hike.mp4", intent.getStringExtra(Alm_player_Key.video_path));
        // The default of -1 would show if the position extra were missing.
        assertEquals(1, intent.getIntExtra(Alm_player_Key.video_position, -1));
    }
}
