package talvetra.playerapp.music.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import talvetra.playerapp.music.R;

import android.Manifest;
import android.content.ContentValues;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import host.AndroidHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class Alm_player_VideoAlbumActivityTest {

    /**
     * The controller is kept so a test can send a configuration change to the same activity.
     */
    private ActivityController<Alm_player_VideoAlbumActivity> launcher;
    private Alm_player_VideoAlbumActivity activity;

    @Before
    public void launch() throws Exception {
        AndroidHost.fillMediaStore("stubs/videos.csv");
        // launch runs the main looper past the screen's 200 ms check, so a permission request
        // exists for answerPermissions to answer.
        launcher = AndroidHost.launch();
        activity = launcher.get();
    }

    /**
     * Returns a row's two text lines joined by a space: the album name and its video count, such
     * as "Movies 1".
     */
    private String album(int position) {
        return Alm_player_VideoInnerActivityTest.row((ListView) activity.findViewById(R.id.videoListView), position);
    }

    private void clickSnackbarAction(String expectedText, String expectedAction) {
        // Runs pending main-looper work so the snackbar's views exist before they are looked up.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(expectedText, ((TextView) activity.findViewById(android.support.design.R.id.snackbar_text)).getText().toString());
        TextView action = activity.findViewById(android.support.design.R.id.snackbar_action);
        assertEquals(expectedAction, action.getText().toString());
        action.performClick();
    }

    @Test
    public void grantListsOneRowPerBucketNewestTakenFirst() {
        AndroidHost.answerPermissions(activity, true);

        assertEquals(View.GONE, activity.findViewById(R.id.loader).getVisibility());
        ListView albums = activity.findViewById(R.id.videoListView);
        assertEquals(View.VISIBLE, albums.getVisibility());
        // The CSV holds two buckets. Movies, with one video, comes first because its newest date
        // taken is later than the newest of Camera's three videos.
        assertEquals(2, albums.getAdapter().getCount());
        assertEquals("Movies 1", album(0));
        assertEquals("Camera 3", album(1));
    }

    @Test
    public void refusalThatTheSystemExplainsOffersRetry() {
        // Makes the system report that it would explain the permission, which leads to the Retry
        // snackbar.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE, true);
        AndroidHost.answerPermissions(activity, false);
        // The refused request is kept so the test can see that Retry makes a new one.
        ShadowActivity.PermissionsRequest refused = shadowOf(activity).getLastRequestedPermission();

        clickSnackbarAction(activity.getString(R.string.permission_info), "Retry");

        // A different request object shows that Retry asked for the permission again.
        assertNotSame(refused, shadowOf(activity).getLastRequestedPermission());
    }

    @Test
    public void refusalThatTheSystemWontExplainOpensTheAppDetails() {
        // Without a rationale set, Robolectric reports that the system would not explain, which
        // leads to the Settings snackbar.
        AndroidHost.answerPermissions(activity, false);

        clickSnackbarAction(activity.getString(R.string.permission_force), "Settings");

        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The details screen is opened for this app's own package, given as a "package:" URI.
        assertEquals("package:talvetra.playerapp.music", settings.getData().toString());
    }

    @Test
    public void anInsertedVideoReloadsTheListInPlace() {
        AndroidHost.answerPermissions(activity, true);
        // The adapter is kept to show that the reload reuses it.
        ListAdapter shown = ((ListView) activity.findViewById(R.id.videoListView)).getAdapter();

        ContentValues video = new ContentValues();
        video.put(MediaStore.Video.Media.BUCKET_DISPLAY_NAME, "Trips");
        video.put(MediaStore.Video.Media.DATA, "/sdcard/Trips/lake.mp4");
        // The assertion that Trips comes first needs this date to be later than every CSV row's
        // date taken.
        video.put(MediaStore.Video.Media.DATE_TAKEN, 1800000000000L);
        activity.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, video);
        // Runs the main looper so the screen can react to the media store's change notice.
        shadowOf(Looper.getMainLooper()).idle();

        // The same adapter with a new count means the list was reloaded in place, not replaced.
        assertSame(shown, ((ListView) activity.findViewById(R.id.videoListView)).getAdapter());
        assertEquals(3, shown.getCount());
        assertEquals("Trips 1", album(0));
    }

    @Test
    public void itemsAreAThirdOfTheWidthInPortraitAndASixthAfterARotation() {
        AndroidHost.answerPermissions(activity, true);
        ListView albums = activity.findViewById(R.id.videoListView);
        int portraitWidth = activity.getResources().getDisplayMetrics().widthPixels;
        // Rows are square; in portrait the side is a third of the screen width.
        assertEquals(portraitWidth / 3, albums.getAdapter().getView(0, null, albums).getLayoutParams().width);

        // Switches the resources to landscape; configurationChange then delivers the new
        // configuration to the live activity.
        RuntimeEnvironment.setQualifiers("+land");
        Configuration landscape = activity.getResources().getConfiguration();
        launcher.configurationChange(landscape);

        // The same instance after the change shows the screen handles rotation itself instead of
        // being recreated.
        assertSame(activity, launcher.get());
        int landscapeWidth = activity.getResources().getDisplayMetrics().widthPixels;
        assertTrue(landscapeWidth > portraitWidth);
        // In landscape the side is a sixth of the wider screen. The height is checked because the
        // rows stay square.
        assertEquals(landscapeWidth / 6, albums.getAdapter().getView(0, null, albums).getLayoutParams().height);
    }
}
