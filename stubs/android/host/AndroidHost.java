/*
 * The Android system's part for Robolectric, and the app's start (see README):
 *     mvn -B -q test -Dtest=AndroidHost -Dvideos=stubs/videos.csv
 * It fills the media store stand-in from the CSV named by -Dvideos (its first line names the
 * columns), launches the app's launcher activity as Android would, answers its permission request
 * as granted, prints each row that the album list shows and writes the screen to target/albums.png.
 * The tests start the app through the same methods.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import talvetra.playerapp.music.R;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaPlayer;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AndroidHost {

    /** Registers the media store stand-in and inserts each line of the CSV as a video. */
    public static void fillMediaStore(String csv) throws Exception {
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        List<String> lines = Files.readAllLines(Paths.get(csv));
        String[] columns = lines.get(0).split(",");
        for (String line : lines.subList(1, lines.size())) {
            String[] fields = line.split(",");
            ContentValues values = new ContentValues();
            for (int i = 0; i < columns.length; i++) {
                values.put(columns[i], fields[i]);
            }
            RuntimeEnvironment.getApplication().getContentResolver()
                    .insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
        }
    }

    /** Starts the launcher activity and runs the main looper past its 200 ms permission check. */
    public static <T extends Activity> ActivityController<T> launch() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ActivityController<T> launcher = start(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        return launcher;
    }

    /** Starts the activity that the given one started last. */
    public static <T extends Activity> T follow(Activity from) throws Exception {
        return AndroidHost.<T>start(shadowOf(from).getNextStartedActivity()).get();
    }

    @SuppressWarnings("unchecked")
    private static <T extends Activity> ActivityController<T> start(Intent intent) throws Exception {
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup();
    }

    /** The device's part of playback: prepares the VideoView's video and calls its prepared listener. */
    public static MediaPlayer prepareVideo(VideoView view, int duration, int width, int height) throws Exception {
        String path = shadowOf(view).getVideoPath();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(duration, 0));
        MediaPlayer mediaPlayer = new MediaPlayer();
        mediaPlayer.setDataSource(path);
        mediaPlayer.prepare();
        ReflectionHelpers.setField(shadowOf(mediaPlayer), "videoWidth", width);
        ReflectionHelpers.setField(shadowOf(mediaPlayer), "videoHeight", height);
        shadowOf(view).getOnPreparedListener().onPrepared(mediaPlayer);
        return mediaPlayer;
    }

    /** Answers the activity's last permission request: all granted, or all refused. */
    public static void answerPermissions(Activity activity, boolean granted) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, granted ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        if (granted) {
            shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
        }
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void start() throws Exception {
        fillMediaStore(System.getProperty("videos"));
        Activity activity = launch().get();
        answerPermissions(activity, true);

        ListView albums = activity.findViewById(R.id.videoListView);
        ListAdapter adapter = albums.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, albums);
            System.out.println(((TextView) row.findViewById(android.R.id.text1)).getText() + " ("
                    + ((TextView) row.findViewById(android.R.id.text2)).getText() + ")");
        }
        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream("target/albums.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: target/albums.png");
    }
}
