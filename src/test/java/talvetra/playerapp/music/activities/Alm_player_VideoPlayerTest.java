/*
 * Tests the player screen reached through the app's own path: album list, Camera album, then a
 * tapped video. Each test plays one of Camera's three videos. AndroidHost.prepareVideo stands in
 * for the device by preparing a MediaPlayer with a given duration and size, then handing it to the
 * VideoView's prepared listener. The tests cover fitting the video, the time display, play/pause
 * and seeking, next/previous with wrap-around, sharing, the back buttons and how often
 * interstitials are asked for.
 */
package talvetra.playerapp.music.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import talvetra.playerapp.music.R;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import host.AndroidHost;
import host.MediaScannerShadow;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = MediaScannerShadow.class)
public class Alm_player_VideoPlayerTest {

    // The Camera album, newest taken first, as the inner screen lists it.
    private static final String PARTY = "/sdcard/DCIM/Camera/party.mp4";
    private static final String HIKE = "/sdcard/DCIM/Camera/hike.mp4";
    private static final String BEACH = "/sdcard/DCIM/Camera/beach.mp4";

    private Alm_player_VideoAlbumActivity albums;
    private Alm_player_VideoInnerActivity inner;

    /**
     * Going through both earlier screens fills the inner screen's static list with Camera's videos
     * before any player starts.
     */
    @Before
    public void openCameraAlbum() throws Exception {
        AndroidHost.fillMediaStore("stubs/videos.csv");
        albums = AndroidHost.<Alm_player_VideoAlbumActivity>launch().get();
        AndroidHost.answerPermissions(albums, true);
        Alm_player_VideoInnerActivityTest.tap((ListView) albums.findViewById(R.id.videoListView), 1);
        inner = AndroidHost.follow(albums);
    }

    /**
     * Taps the given row on the inner screen and starts the player it launched.
     */
    private Alm_player_VideoPlayer play(int position) throws Exception {
        Alm_player_VideoInnerActivityTest.tap((ListView) inner.findViewById(R.id.videoListView), position);
        return AndroidHost.follow(inner);
    }

    /**
     * The path the player handed to its VideoView, as Robolectric records it.
     */
    private static String shown(Activity player) {
        return shadowOf((VideoView) player.findViewById(R.id.videoview)).getVideoPath();
    }

    /**
     * The resource id that the play button's current drawable was created from.
     */
    private static int icon(Activity player) {
        return shadowOf(((ImageView) player.findViewById(R.id.btnPlay)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void aPreparedVideoIsFittedAndStartsAndTheTimeFollowsIt() throws Exception {
        Alm_player_VideoPlayer player = play(1);
        VideoView videoView = player.findViewById(R.id.videoview);
        assertEquals(HIKE, shown(player));

        // Prepares a 125-second video, 1920 by 1080, and runs the player's prepared listener with
        // it.
        MediaPlayer mediaPlayer = AndroidHost.prepareVideo(videoView, 125000, 1920, 1080);
        // Three seconds of main-looper time lets the 100 ms updates run many times.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        assertTrue(mediaPlayer.isPlaying());
        View layout = player.findViewById(R.id.videoLayout);
        assertTrue(layout.getWidth() > 0);
        assertEquals(layout.getWidth(), videoView.getLayoutParams().width);
        // The video fills the layout's width, and the height keeps the video's aspect ratio; for a
        // 1080 px width that is (int)(1080 / 1.777…) = 607.
        assertEquals((int) (layout.getWidth() / (1920f / 1080f)), videoView.getLayoutParams().height);
        assertEquals("00:02:05", ((TextView) player.findViewById(R.id.txtTotalDuration)).getText().toString());
        SeekBar seekBar = player.findViewById(R.id.videoSeekbar);
        // The seek bar's range is the duration in milliseconds.
        assertEquals(125000, seekBar.getMax());
        // The running time and the seek bar are updated every 100 ms.
        assertTrue(seekBar.getProgress() > mediaPlayer.getCurrentPosition() - 100);
        assertEquals(Alm_player_VideoPlayer.getVideoDuration(seekBar.getProgress()),
                ((TextView) player.findViewById(R.id.txtRunningDuration)).getText().toString());
        assertEquals(android.R.drawable.ic_media_pause, icon(player));
    }

    @Test
    public void playPauseTogglesAndADragOnTheSeekBarSeeks() throws Exception {
        Alm_player_VideoPlayer player = play(0);
        MediaPlayer mediaPlayer = AndroidHost.prepareVideo((VideoView) player.findViewById(R.id.videoview), 5000, 640, 480);

        // The first click pauses and shows the play icon; the second resumes and shows pause
        // again.
        player.findViewById(R.id.btnPlay).performClick();
        assertFalse(mediaPlayer.isPlaying());
        assertEquals(android.R.drawable.ic_media_play, icon(player));
        player.findViewById(R.id.btnPlay).performClick();
        assertTrue(mediaPlayer.isPlaying());
        assertEquals(android.R.drawable.ic_media_pause, icon(player));

        SeekBar seekBar = player.findViewById(R.id.videoSeekbar);
        SeekBar.OnSeekBarChangeListener drag = shadowOf(seekBar).getOnSeekBarChangeListener();
        // The drag is simulated by calling the seek bar's own listener, as a touch would.
        drag.onStartTrackingTouch(seekBar);
        drag.onProgressChanged(seekBar, 2000, true);
        // Playback pauses while the user drags.
        assertFalse(mediaPlayer.isPlaying());
        drag.onStopTrackingTouch(seekBar);
        // Releasing the bar seeks to the dragged position; running the looper lets playback resume
        // there.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(mediaPlayer.isPlaying());
        assertEquals(2000, mediaPlayer.getCurrentPosition());

        // Between Next and the next prepare there is no player: a tap or a drag waits for it.
        player.findViewById(R.id.btnNext).performClick();
        player.findViewById(R.id.btnPlay).performClick();
        drag.onProgressChanged(seekBar, 1000, true);
        drag.onStopTrackingTouch(seekBar);
        // After the taps and drag with no player, the seek bar is still enabled and back at 0 for
        // the next video.
        assertTrue(seekBar.isEnabled());
        assertEquals(0, seekBar.getProgress());
    }

    @Test
    public void nextPreviousAndTheEndOfAVideoMoveThroughTheAlbumWrappingAtItsEnds() throws Exception {
        // Position 2 is the album's last video, so the first Next has to wrap around.
        Alm_player_VideoPlayer player = play(2);
        assertEquals(BEACH, shown(player));

        // Next from the last video goes to the first, then to the second. Previous goes back to
        // the first and then wraps to the last.
        player.findViewById(R.id.btnNext).performClick();
        assertEquals(PARTY, shown(player));
        player.findViewById(R.id.btnNext).performClick();
        assertEquals(HIKE, shown(player));
        player.findViewById(R.id.btnPrevious).performClick();
        assertEquals(PARTY, shown(player));
        player.findViewById(R.id.btnPrevious).performClick();
        assertEquals(BEACH, shown(player));

        // The end of a video moves on exactly as Next does, wrapping around from the last video.
        MediaPlayer.OnCompletionListener end = shadowOf((VideoView) player.findViewById(R.id.videoview)).getOnCompletionListener();
        end.onCompletion(null);
        assertEquals(PARTY, shown(player));
        end.onCompletion(null);
        assertEquals(HIKE, shown(player));
    }

    @Test
    public void shareOffersAChooserSendingTheVideosContentUri() throws Exception {
        Alm_player_VideoPlayer player = play(0);

        player.findViewById(R.id.btn_share_video).performClick();

        Intent chooser = shadowOf(player).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("video/*", send.getType());
        // The share carries the video's media-store content URI, not its file path.
        assertEquals(Uri.parse("content://media/external/video/media/2"), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void theToolbarsBackButtonOnEachScreenGoesBack() throws Exception {
        Alm_player_VideoPlayer player = play(0);
        // Back is pressed on the player, then the inner screen, then the album screen, and each
        // must be finishing.
        for (Activity screen : new Activity[]{player, inner, albums}) {
            screen.findViewById(R.id.btnBack).performClick();
            assertTrue(screen.isFinishing());
        }
    }

    /**
     * Clears the screen's ad field by reflection, calls showAds and counts how often the field was
     * set again. Doing this 400 times gives a rate: about one in four would be near 100, and the
     * 50 to 150 bounds leave room for randomness.
     */
    private static int interstitialsAskedFor(Activity screen, String field, Runnable showAds) {
        int asked = 0;
        for (int i = 0; i < 400; i++) {
            ReflectionHelpers.setField(screen, field, null);
            showAds.run();
            if (ReflectionHelpers.getField(screen, field) != null) {
                asked++;
            }
        }
        return asked;
    }

    @Test
    public void bothScreensAskForAnInterstitialOnAboutOneStartInFourWhenConnected() throws Exception {
        final Alm_player_VideoPlayer player = play(0);
        Runnable playerAds = new Runnable() {
            public void run() {
                player.showAds();
            }
        };
        Runnable albumAds = new Runnable() {
            public void run() {
                albums.showAds();
            }
        };
        // The two screens keep their interstitial in fields with different names.
        int asked = interstitialsAskedFor(player, "Alm_player_mInterstitialAd", playerAds);
        assertTrue("player asked " + asked + " of 400", asked > 50 && asked < 150);
        asked = interstitialsAskedFor(albums, "mInterstitialAd", albumAds);
        assertTrue("album screen asked " + asked + " of 400", asked > 50 && asked < 150);

        ConnectivityManager connectivity = (ConnectivityManager) player.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, isConnected is false, and neither screen may ask for an
        // interstitial.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertEquals(0, interstitialsAskedFor(player, "Alm_player_mInterstitialAd", playerAds));
        assertEquals(0, interstitialsAskedFor(albums, "mInterstitialAd", albumAds));
    }
}
