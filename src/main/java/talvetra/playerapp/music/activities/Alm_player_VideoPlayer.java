/*
 * Plays local videos one after another from a list shared by Alm_player_VideoInnerActivity,
 * starting at the path and index passed in the launching intent. Each track change sets a new path
 * on the VideoView and calls playVideo, whose prepared callback scales the view to fit, starts
 * playback and stores the MediaPlayer in a field. The play button, seek bar and a 100 ms time
 * updater all act through that field, so setting it to null idles them until the next prepare. The
 * toolbar has back and share buttons, and sharing first scans the file to get a URI. On launches
 * with a connection, an interstitial ad may be requested and is shown as soon as it loads.
 */
package talvetra.playerapp.music.activities;

import talvetra.playerapp.music.R;
import talvetra.playerapp.music.utils.Alm_player_ConnectivityReceiver;
import talvetra.playerapp.music.utils.Alm_player_Key;

import android.content.Intent;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.Random;
import java.util.concurrent.TimeUnit;

public class Alm_player_VideoPlayer extends AppCompatActivity implements View.OnClickListener {

    private VideoView Alm_player_videoview;
    /**
     * Path now loaded in the VideoView, and also the file the share button sends.
     */
    private String Alm_player_videoPath;
    /**
     * Index of the current video in Alm_player_VideoInnerActivity's shared list; completion, next
     * and previous all step it and read the new path from that list.
     */
    private int Alm_player_videoPosition;
    private TextView Alm_player_txtTotalDuration, Alm_player_txtRunningDuration;
    private ImageView Alm_player_imgPrevious, Alm_player_imgPlay, Alm_player_imgPause, Alm_player_imgNext;
    private SeekBar Alm_player_videoSeekbar;
    private RelativeLayout Alm_player_mRelativeLayout;
    private Handler Alm_player_mHandler = new Handler();
    /**
     * Player handed over by the VideoView in onPrepared; it is null before the first prepare and
     * during each track change.
     */
    private MediaPlayer Alm_player_mediaPlayer;
    private ImageView Alm_player_btnBack, Alm_player_btnShareVideo;
    private Toolbar Alm_player_toolbar;
    private Typeface tf;
    private TextView Alm_player_toolbar_title;
    private InterstitialAd Alm_player_mInterstitialAd;
    /**
     * Bounds for the ad draw in showAds; nextInt(max - min) + min yields 1 to 4.
     */
    final int min = 1;
    final int max = 5;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.alm_player_videoplayer);
        tf = Typeface.createFromAsset(getAssets(), "LiberationSerif_Italic.ttf");

        Alm_player_toolbar = findViewById(R.id.toolbar_setting);
        Alm_player_toolbar_title = Alm_player_toolbar.findViewById(R.id.toolbar_title_setting);
        Alm_player_toolbar_title.setTypeface(tf);

        Alm_player_btnBack = Alm_player_toolbar.findViewById(R.id.btnBack);
        Alm_player_btnShareVideo = Alm_player_toolbar.findViewById(R.id.btn_share_video);
        Alm_player_btnBack.setOnClickListener(this);
        Alm_player_btnShareVideo.setOnClickListener(this);
        this.setSupportActionBar(Alm_player_toolbar);

        getSupportActionBar().setTitle(null);

        // The launching screen supplies the file to open and its index in the shared list; the
        // index defaults to 0 when the extra is absent.
        Intent extraIntent = getIntent();
        if (extraIntent != null) {
            Alm_player_videoPath = extraIntent.getStringExtra(Alm_player_Key.video_path);
            Alm_player_videoPosition = extraIntent.getIntExtra(Alm_player_Key.video_position, 0);
        }
        Alm_player_videoview = findViewById(R.id.videoview);
        Alm_player_mRelativeLayout = findViewById(R.id.videoLayout);
        Alm_player_txtTotalDuration = findViewById(R.id.txtTotalDuration);
        Alm_player_txtRunningDuration = findViewById(R.id.txtRunningDuration);
        Alm_player_imgPrevious = findViewById(R.id.btnPrevious);
        Alm_player_imgPlay = findViewById(R.id.btnPlay);
        Alm_player_imgNext = findViewById(R.id.btnNext);
        Alm_player_videoSeekbar = findViewById(R.id.videoSeekbar);

        // The path is set before playVideo because playVideo only registers the prepared listener;
        // playback starts when the VideoView reports the file prepared.
        Alm_player_videoview.setVideoPath(Alm_player_videoPath);

        playVideo();

        // When a video ends the next one in the list plays, and after the last it wraps to the
        // first; with 3 entries at index 2 the index becomes 3, which is not below 3, so it resets
        // to 0.
        Alm_player_videoview.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {

                if (Alm_player_videoview != null || Alm_player_videoview.isPlaying()) {
                    Alm_player_videoPosition = Alm_player_videoPosition + 1;
                    if (Alm_player_videoPosition < Alm_player_VideoInnerActivity.Alm_player_videoInnerModelArrayList.size()) {
                        // Nulling the player stops the time updater at its next tick and makes the
                        // play button do nothing until the new file is prepared.
                        Alm_player_mediaPlayer = null;
                        Alm_player_videoview.pause();

                        Alm_player_videoPath = Alm_player_VideoInnerActivity.Alm_player_videoInnerModelArrayList.get(Alm_player_videoPosition).getVideoPath();
                        Alm_player_videoview.setVideoPath(Alm_player_videoPath);
                        playVideo();
                    } else {
                        Alm_player_videoPosition = 0;
                        Alm_player_mediaPlayer = null;
                        Alm_player_videoview.pause();

                        Alm_player_videoPath = Alm_player_VideoInnerActivity.Alm_player_videoInnerModelArrayList.get(Alm_player_videoPosition).getVideoPath();

                        Alm_player_videoview.setVideoPath(Alm_player_videoPath);
                        playVideo();
                    }
                }
            }
        });
        // Next steps forward and wraps with a modulo; with 5 entries at index 4, 5 % 5 gives 0.
        Alm_player_imgNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (Alm_player_videoview != null || Alm_player_videoview.isPlaying()) {
                    Alm_player_videoPosition = Alm_player_videoPosition + 1;

                    Alm_player_videoPosition %= Alm_player_VideoInnerActivity.Alm_player_videoInnerModelArrayList.size();
                    Alm_player_mediaPlayer = null;
                    Alm_player_videoview.pause();

                    Alm_player_videoPath = Alm_player_VideoInnerActivity.Alm_player_videoInnerModelArrayList.get(Alm_player_videoPosition).getVideoPath();

                    Alm_player_videoview.setVideoPath(Alm_player_videoPath);
                    playVideo();

                }
            }
        });
        Alm_player_imgPrevious.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (Alm_player_videoview != null || Alm_player_videoview.isPlaying()) {

                    // Previous moves one entry back, and from the first entry wraps to the last.
                    Alm_player_videoPosition = (Alm_player_videoPosition == 0 ? Alm_player_VideoInnerActivity.Alm_player_videoInnerModelArrayList.size() : Alm_player_videoPosition) - 1;
                    Alm_player_mediaPlayer = null;
                    Alm_player_videoview.pause();

                    Alm_player_videoPath = Alm_player_VideoInnerActivity.Alm_player_videoInnerModelArrayList.get(Alm_player_videoPosition).getVideoPath();

                    Alm_player_videoview.setVideoPath(Alm_player_videoPath);
                    playVideo();

                }
            }
        });
        Alm_player_imgPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The icon shows the action a tap will do next: pause while playing, play while
                // paused. Before a video is prepared there is no player, and it starts by itself.
                if (Alm_player_mediaPlayer == null) {
                    return;
                }
                if (Alm_player_mediaPlayer.isPlaying()) {
                    Alm_player_mediaPlayer.pause();
                    Alm_player_imgPlay.setImageResource(android.R.drawable.ic_media_play);
                } else {
                    Alm_player_mediaPlayer.start();
                    Alm_player_imgPlay.setImageResource(android.R.drawable.ic_media_pause);
                }
            }
        });

        // Seek bar values are milliseconds, because its max is set to the duration; a user drag
        // seeks and pauses, and releasing the thumb resumes.
        Alm_player_videoSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean fromUser) {
                try {
                    if (Alm_player_mediaPlayer != null) {
                        if (fromUser) {
                            Alm_player_mediaPlayer.seekTo(i);
                            Alm_player_mediaPlayer.pause();
                        }
                    } else if (Alm_player_mediaPlayer == null) {
                        // With no player yet, any move is snapped back to 0.
                        seekBar.setProgress(0);
                    }
                } catch (Exception e) {
                    // If seeking throws, the bar is disabled, and nothing in this class enables it
                    // again.
                    seekBar.setEnabled(false);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (Alm_player_mediaPlayer != null) {
                    // Releasing always restarts playback, even if the video was paused before the
                    // drag.
                    Alm_player_mediaPlayer.start();
                    Alm_player_imgPlay.setImageResource(android.R.drawable.ic_media_pause);
                }
            }
        });
        // Runs once per creation of the activity, after the first video has been queued.
        showAds();
    }

    /**
     * Only installs the prepared listener on the VideoView; the work runs later, once the path set
     * by the caller has been prepared, and the same listener object type is replaced on each track
     * change.
     */
    public void playVideo() {
        Alm_player_videoview.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                int videoWidth = mediaPlayer.getVideoWidth();
                int videoHeight = mediaPlayer.getVideoHeight();

                // Scales the view to fit inside the layout while keeping the video's shape: the
                // side whose ratio is wider sets the full width, otherwise the full height is
                // used.
                float videoProportion = (float) videoWidth / videoHeight;

                int screenWidth = Alm_player_mRelativeLayout.getWidth();
                int screenHeight = Alm_player_mRelativeLayout.getHeight();
                float screenProportion = (float) screenWidth / screenHeight;

                android.view.ViewGroup.LayoutParams lp = Alm_player_videoview.getLayoutParams();

                // Example: a 1920x1080 video (ratio about 1.78) in a 1080x1920 layout (0.5625) is
                // wider, so the view becomes 1080 wide and 1080 / 1.78, about 607, high.
                if (videoProportion > screenProportion) {
                    lp.width = screenWidth;
                    lp.height = (int) (screenWidth / videoProportion);
                } else {
                    lp.width = (int) (videoProportion * screenHeight);
                    lp.height = screenHeight;
                }
                Alm_player_videoview.setLayoutParams(lp);
                mediaPlayer.start();
                Alm_player_imgPlay.setImageResource(android.R.drawable.ic_media_pause);
                // From here on the play button, seek bar and time updater act on the player the
                // VideoView prepared. Until the first prepare there is none.
                Alm_player_mediaPlayer = mediaPlayer;
                Alm_player_videoSeekbar.setMax(mediaPlayer.getDuration());
                Alm_player_videoSeekbar.setProgress(mediaPlayer.getCurrentPosition());
                Alm_player_txtTotalDuration.setText(getVideoDuration(mediaPlayer.getDuration()));
                // UpdateSongTime reposts itself every 100 ms while the player field is non-null.
                // Setting the field to null ends the loop at the next tick. A loop still waiting
                // is dropped first, so only one runs.
                Alm_player_mHandler.removeCallbacks(UpdateSongTime);
                Alm_player_mHandler.postDelayed(UpdateSongTime, 100);

            }
        });
    }

    /**
     * The file is scanned first so the callback receives a content URI for it, which is then
     * attached as the stream of a send intent shown in a chooser.
     */
    public void shareVideo(final String title, final String videoPath) {

        MediaScannerConnection.scanFile(getApplicationContext(), new String[]{videoPath},
                null, new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(String path, Uri uri) {

                        Intent shareIntent = new Intent(Intent.ACTION_SEND);
                        shareIntent.setType("video/*");

                        shareIntent.putExtra(Intent.EXTRA_SUBJECT, title);
                        shareIntent.putExtra(Intent.EXTRA_TITLE, title);
                        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                        startActivity(Intent.createChooser(shareIntent, "Share Video"));

                    }
                });
    }

    /**
     * Formats milliseconds as hh:mm:ss; each unit is taken modulo its range, so hours wrap at 24.
     * Example: 3,725,000 ms gives 1 hour, 62 % 60 = 2 minutes and 3725 % 60 = 5 seconds, so
     * "01:02:05". If formatting throws, the placeholder text is returned.
     */
    public static String getVideoDuration(long hms) { // pass duration in milliseconds.

        String stringDuration = "unknow";
        try {
            int hours = (int) TimeUnit.MILLISECONDS.toHours(hms) % 24;
            int minutes = (int) TimeUnit.MILLISECONDS.toMinutes(hms) % 60;
            int seconds = (int) TimeUnit.MILLISECONDS.toSeconds(hms) % 60;

            stringDuration = String.format("%02d:%02d:%02d", hours, minutes, seconds);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return stringDuration;
    }

    /**
     * Refreshes the elapsed time and seek bar every 100 ms for as long as the player field is
     * non-null; once the field is null it stops without reposting.
     */
    private Runnable UpdateSongTime = new Runnable() {
        @Override
        public void run() {
            try {
                if (Alm_player_mediaPlayer != null) {
                    int currentPosition = Alm_player_mediaPlayer.getCurrentPosition();
                    int hours = (int) TimeUnit.MILLISECONDS.toHours(currentPosition) % 24;
                    int minutes = (int) TimeUnit.MILLISECONDS.toMinutes(currentPosition) % 60;
                    int seconds = (int) TimeUnit.MILLISECONDS.toSeconds(currentPosition) % 60;
                    // Uses the same hh:mm:ss rules as getVideoDuration, applied to the current
                    // position.
                    String timeString = String.format("%02d:%02d:%02d", hours, minutes, seconds);

                    Alm_player_txtRunningDuration.setText(timeString);
                    // The position is in milliseconds, matching the max set from getDuration in
                    // onPrepared.
                    Alm_player_videoSeekbar.setProgress(currentPosition);
                    Alm_player_mHandler.postDelayed(this, 100);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    public void onClick(View view) {

        // Only the toolbar buttons are routed here; the playback buttons have their own listeners.
        switch (view.getId()) {
            case R.id.btnBack:
                onBackPressed();
                break;

            case R.id.btn_share_video:
                shareVideo("Video", Alm_player_videoPath);
                break;
        }
    }

    /**
     * The ad is only attempted when a connection is reported, and then only on a draw of 2 out of
     * 1 to 4, so about one launch in four.
     */
    public void showAds() {
        //if Internet Available
        boolean isInternetAvailable = Alm_player_ConnectivityReceiver.isConnected();

        if (isInternetAvailable) {

            int random = new Random().nextInt(max - min) + min;
            if (random == 2) {
                fullscreenAds();
            }

        }
    }

    public void fullscreenAds() {
        // A new interstitial is created for each request and stays in the field so
        // showInterstitial can reach it.
        Alm_player_mInterstitialAd = new InterstitialAd(this);
        Alm_player_mInterstitialAd.setAdUnitId(getString(R.string.admob_interstitial));
        AdRequest adRequest = new AdRequest.Builder().addTestDevice("").build();
        Alm_player_mInterstitialAd.loadAd(adRequest);
        // The listener shows the ad as soon as it finishes loading.
        Alm_player_mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                showInterstitial();
            }
        });
    }

    public void showInterstitial() {
        // Shows the ad only once it has finished loading; otherwise nothing happens.
        if (Alm_player_mInterstitialAd.isLoaded()) {
            Alm_player_mInterstitialAd.show();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (Alm_player_videoview != null) {
            Alm_player_videoview = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses only a video that is playing; the player field and the time updater are left as
        // they are.
        if (Alm_player_videoview != null && Alm_player_videoview.isPlaying()) {
            Alm_player_videoview.pause();
        }
    }

    @Override
    public void onResume() {
        // Restarts playback each time the activity returns to the foreground, including right
        // after onCreate.
        if (Alm_player_videoview != null) {
            Alm_player_videoview.start();
        }
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
