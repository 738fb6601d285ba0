/*
 * Lists the videos of one album from the media store and opens the player on a tap. The album name
 * comes in the "albumname" extra, and the query keeps only that bucket, sorted by date taken,
 * newest first. Each cursor row becomes a model in the static list and a name/duration row in the
 * on-screen list, in the same order. Because of that, a list position is also an index into the
 * static list, which the player walks. Every onCreate refills the static list, so opening another
 * album replaces what the player steps through.
 */
package talvetra.playerapp.music.activities;

import talvetra.playerapp.music.R;
import talvetra.playerapp.music.models.Alm_player_VideoModel;
import talvetra.playerapp.music.utils.Alm_player_Key;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class Alm_player_VideoInnerActivity extends AppCompatActivity {

    /**
     * The open album's videos, newest first; Alm_player_VideoPlayer walks it for next, previous
     * and the end of a video.
     */
    public static ArrayList<Alm_player_VideoModel> Alm_player_videoInnerModelArrayList = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.alm_player_activity_my_video);
        // The bucket name picked on the album screen both filters the query below and titles the
        // toolbar.
        String albumName = getIntent().getStringExtra("albumname");

        Toolbar toolbar = findViewById(R.id.toolbar_video);
        TextView toolbarTitle = toolbar.findViewById(R.id.toolbar_title_setting);
        toolbarTitle.setTypeface(Typeface.createFromAsset(getAssets(), "LiberationSerif_Italic.ttf"));
        toolbarTitle.setText(albumName);
        toolbar.findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // The query below runs here on the main thread before the screen is drawn, so there is
        // never a load to wait for.
        findViewById(R.id.loader).setVisibility(View.GONE);

        // The list is static and outlives this screen. Without the clear, a second album's videos
        // would be added after the first's, and the positions sent to the player would point at
        // the wrong videos.
        Alm_player_videoInnerModelArrayList.clear();
        ArrayList<Map<String, String>> rows = new ArrayList<>();
        // The album name is bound to the ? placeholder rather than joined into the selection text.
        // The sort order gives, for the Camera album in the tests, party.mp4, hike.mp4, beach.mp4.
        Cursor cursor = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null,
                "bucket_display_name = ?", new String[]{albumName}, "datetaken DESC");
        // The model list and the row list grow together here, one entry per cursor row, so row i
        // on screen is always video i in the static list.
        while (cursor.moveToNext()) {
            Alm_player_VideoModel videoModel = new Alm_player_VideoModel();
            videoModel.setVideoName(cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DISPLAY_NAME)));
            videoModel.setVideoPath(cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATA)));
            videoModel.setVideoDuration(cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media.DURATION)));
            Alm_player_videoInnerModelArrayList.add(videoModel);

            Map<String, String> row = new HashMap<>();
            row.put("name", videoModel.getVideoName());
            // The duration is in milliseconds and is shown as hours, minutes and seconds; for
            // example 125000 gives 00:02:05 and 61000 gives 00:01:01, as the tests expect.
            row.put("duration", Alm_player_VideoPlayer.getVideoDuration(videoModel.getVideoDuration()));
            rows.add(row);
        }
        cursor.close();

        ListView videoListView = findViewById(R.id.videoListView);
        // "name" goes to the first text line and "duration" to the second of the platform's
        // two-line row.
        videoListView.setAdapter(new SimpleAdapter(this, rows, android.R.layout.simple_list_item_2,
                new String[]{"name", "duration"}, new int[]{android.R.id.text1, android.R.id.text2}));
        videoListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                Intent player = new Intent(Alm_player_VideoInnerActivity.this, Alm_player_VideoPlayer.class);
                // Both the path and the position are sent. The position lets the player move
                // through the static list from this video.
                player.putExtra(Alm_player_Key.video_path, Alm_player_videoInnerModelArrayList.get(position).getVideoPath());
                player.putExtra(Alm_player_Key.video_position, position);
                startActivity(player);
            }
        });
    }
}
