/*
 * Builds one model per video folder (MediaStore bucket), each carrying its video count, and opens
 * a folder's videos when its row is tapped. Loading waits for storage permission. onStart posts a
 * check after 200 ms. A grant makes registerVideoObserver create the UiHandler, register a
 * ContentObserver and post message 1001. A denial shows a Snackbar that either retries or opens
 * app settings. Loaders report through sendMessage codes, which UiHandler turns into UI changes:
 * it builds the adapter on the first 2002 and only refreshes it after that. onStop tears down the
 * observer, worker thread and handler, so each start rebuilds them.
 */
package talvetra.playerapp.music.activities;

import talvetra.playerapp.music.Alm_player_Const;
import talvetra.playerapp.music.R;
import talvetra.playerapp.music.adapters.Alm_player_VideoAdapter;
import talvetra.playerapp.music.models.Alm_player_VideoModel;
import talvetra.playerapp.music.utils.Alm_player_ConnectivityReceiver;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.Random;

public class Alm_player_VideoAlbumActivity extends AppCompatActivity {

    private ListView Alm_player_videoListView;
    private Typeface Alm_player_tf;
    private Toolbar Alm_player_toolbar;
    private TextView Alm_player_toolbar_title;
    private ImageView Alm_player_btnBack;

    /**
     * Worker started by startThread; at most one runs at a time, since startThread stops the
     * previous one first.
     */
    private Thread Alm_player_thread;
    /**
     * Created in registerVideoObserver and set to null in onStop; sendMessage drops every message
     * while it is null.
     */
    private Handler Alm_player_handler;

    private ArrayList<Alm_player_VideoModel> Alm_player_videoModelArrayList;
    private ProgressBar Alm_player_progressBar;
    private Alm_player_VideoAdapter Alm_player_videoAdapter;
    protected View Alm_player_view;
    private AdView Alm_player_admobads;
    private ContentObserver Alm_player_observer;
    /**
     * Bound to the thread that builds the activity; it holds only the delayed permission check
     * posted from onStart.
     */
    private final Handler Alm_player_startHandler = new Handler();

    private static final String TAG = "Alm_player_VideoAlbumActivity";

    private static final int STORAGE_PERMISSION = 222;
    /**
     * Column order matters: AlbumLoaderRunnable reads columns by their position 0 to 7 in this
     * array.
     */
    private final String[] Alm_player_projection = new String[]{
            MediaStore.Video.Media.BUCKET_ID, MediaStore.Video.Media.BUCKET_DISPLAY_NAME, MediaStore.Video.Media.DISPLAY_NAME,
            MediaStore.Video.Media.DATA, MediaStore.Video.Media.DURATION, MediaStore.Video.Media.SIZE, MediaStore.Video.Media.DATE_ADDED,
            MediaStore.Video.Media.ALBUM
    };

    /**
     * Bounds for the draw in showAds: nextInt(max - min) + min gives 1 to 4, never 5.
     */
    final int min = 1;
    final int max = 5;

    private InterstitialAd mInterstitialAd;
    /**
     * Only with a connection, draws a number from 1 to 4 and loads an interstitial only on 2, so
     * about one call in four leads to an ad; a draw of 3, for example, does nothing.
     */
    public void showAds() {
        boolean isConnected = Alm_player_ConnectivityReceiver.isConnected();
        if (isConnected)
        {
            final int random = new Random().nextInt(max - min) + min;
            if (random==2){
                fullscreenAds();
            }
        }
    }
    /**
     * Each call makes a new InterstitialAd and shows it from onAdLoaded, so the ad appears as soon
     * as its load completes.
     */
    public void fullscreenAds(){
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.admob_interstitial));
        AdRequest adRequest = new AdRequest.Builder().addTestDevice("").build();
        mInterstitialAd.loadAd(adRequest);
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                showInterstitial();
            }
        });
    }
    public void showInterstitial() {
        // Guard keeps show from running on an ad whose load has not finished.
        if (mInterstitialAd.isLoaded()){
            mInterstitialAd.show();
        }
    }

    /**
     * Runs on the UiHandler's thread, from message 1001 or from the observer, and builds one model
     * per folder. Results go into a temp list first. The shared list is then refilled in place and
     * 2002 is sent, so the list the adapter was given stays the same object. A null cursor sends
     * 2005 to hide the loader and leaves the list as it was.
     */
    private void getVideoList(){
        ArrayList<Alm_player_VideoModel> temp = new ArrayList<>();
        String[] PROJECTION_BUCKET = {
                MediaStore.Video.Media.BUCKET_ID, MediaStore.Video.Media.BUCKET_DISPLAY_NAME,
                MediaStore.Video.Media.DATE_TAKEN, MediaStore.Video.Media.DATA
        };

        // The selection closes the provider's WHERE clause and appends a GROUP BY, giving one row per bucket
        String BUCKET_GROUP_BY = "1) GROUP BY 1,(2";
        // Sorts groups by their newest date taken, so the folder holding the latest video comes
        // first.
        String BUCKET_ORDER_BY = "MAX(datetaken) DESC";

        final Cursor cur = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, PROJECTION_BUCKET, BUCKET_GROUP_BY, null, BUCKET_ORDER_BY);
        if (cur == null) {
            sendMessage(2005);
            return;
        }
        if (cur.moveToFirst()) {
            String bucket;
            String date;
            String data;
            int bucketColumn = cur.getColumnIndex(MediaStore.Video.Media.BUCKET_DISPLAY_NAME);
            int dateColumn = cur.getColumnIndex(MediaStore.Video.Media.DATE_TAKEN);
            int dataColumn = cur.getColumnIndex(MediaStore.Video.Media.DATA);
            int bucketIdColumn = cur.getColumnIndex(MediaStore.Video.Media.BUCKET_ID);

            do
            {
                bucket = cur.getString(bucketColumn);
                date = cur.getString(dateColumn);
                data = cur.getString(dataColumn);
                // Read as an int and widened; it is used only in the log line below.
                long bucketId = cur.getInt(bucketIdColumn);

                // Rows with a null or empty folder name are skipped and get no model.
                if (bucket != null && bucket.length() > 0)
                {
                    final Alm_player_VideoModel videoModel = new Alm_player_VideoModel();
                    videoModel.setVideoBuckeName(bucket);
                    videoModel.setVideoCreatOn(date);
                    videoModel.setVideoPath(data);
                    // The id field carries this folder's video count, which costs one extra query
                    // per folder.
                    videoModel.setVideoId(videoCountByAlbum(bucket));
                    temp.add(videoModel);
                    Log.v("ListingImages"," bucket=" + bucket + "  date_taken=" + date + "  _data=" + data + " bucket_id=" + bucketId);
                }
            } while (cur.moveToNext());
        }
        cur.close();

        // Created lazily here because onDestroy sets it to null.
        if (Alm_player_videoModelArrayList == null)
        {
            Alm_player_videoModelArrayList = new ArrayList<>();
        }
        Alm_player_videoModelArrayList.clear();
        Alm_player_videoModelArrayList.addAll(temp);
        sendMessage(2002);

    }
    /**
     * Counts every video whose folder display name equals bucketName, by querying with all columns
     * and reading getCount. Any exception is printed and gives 0, including a null cursor failing
     * at getCount.
     */
    private int videoCountByAlbum(String bucketName){
        try {
            final String searchParams = "bucket_display_name = ?";
            final String sortOrder = "datetaken DESC";
            Cursor videoCursor = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, searchParams, new String[]{bucketName}, sortOrder);
            if(videoCursor.getCount()>0){
                int count = videoCursor.getCount();
                videoCursor.close();
                return count;
            }else {
                videoCursor.close();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return 0;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.alm_player_activity_my_video);
        Alm_player_tf = Typeface.createFromAsset(getAssets(), "LiberationSerif_Italic.ttf");

        Alm_player_toolbar = findViewById(R.id.toolbar_video);
        Alm_player_toolbar_title = Alm_player_toolbar.findViewById(R.id.toolbar_title_setting);
        Alm_player_toolbar_title.setTypeface(Alm_player_tf);

        Alm_player_btnBack = Alm_player_toolbar.findViewById(R.id.btnBack);
        Alm_player_view = findViewById(R.id.rootview);
        Alm_player_progressBar = findViewById(R.id.loader);
        Alm_player_videoListView = findViewById(R.id.videoListView);
        Alm_player_videoListView.setOnItemClickListener(new ItemClickListener());

        Alm_player_btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // The banner and the chance-based interstitial load only when Alm_player_Const.isShow is
        // true; otherwise the ad view is never looked up.
        if (Alm_player_Const.isShow) {
            Alm_player_admobads = findViewById(R.id.adView);
            AdRequest adRequest=new AdRequest.Builder().build();
            Alm_player_admobads.loadAd(adRequest);
            showAds();
        }
    }
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        orientationBasedUI(newConfig.orientation);
    }
    /**
     * Gives the adapter an item size from the current screen width: a third of it in portrait and
     * a sixth otherwise. For example, a width of 1080 px gives 360 and a width of 2160 px also
     * gives 360. It does nothing before the adapter exists; UiHandler calls it right after
     * creating one.
     */
    private void orientationBasedUI(int orientation){
        final WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        final DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);

        if (Alm_player_videoAdapter!=null){
            Alm_player_videoAdapter.setLayoutParams(orientation==Configuration.ORIENTATION_PORTRAIT
                    ? metrics.widthPixels/3 : metrics.widthPixels/6 );
        }
    }

    /**
     * Called on each permission grant. The new handler binds to the calling thread's looper, and
     * both the observer's onChange and message 1001 run there, so every getVideoList reload runs
     * on that thread. Message 1001 gives the first load. Later changes reload through the
     * observer, which with notifyForDescendants false only hears notifications for the external
     * video URI itself or its ancestors.
     */
    private void registerVideoObserver(){
        Alm_player_handler = new UiHandler();
        Alm_player_observer = new ContentObserver(Alm_player_handler) {
            @Override
            public void onChange(boolean selfChange, Uri uri) {
                getVideoList();
            }
        };
        getContentResolver().registerContentObserver(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, false, Alm_player_observer);
        final Message message = Alm_player_handler.obtainMessage();
        message.what = 1001;
        message.sendToTarget();
    }
    /**
     * Runs AlbumLoaderRunnable on a fresh worker, first stopping any worker that is still running.
     */
    private void loadAlbums(){
        startThread(new AlbumLoaderRunnable());
    }

    /**
     * Builds one model per video, not per folder, on a worker thread and reports through
     * sendMessage. The query sorts by date added ascending and the loop walks back from the last
     * row, so the list comes out newest first. An interrupt seen between rows returns at once
     * without sending 2002.
     */
    private class AlbumLoaderRunnable implements Runnable{
        @Override
        public void run(){
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

            // The loader shows only before the first adapter exists; later reloads keep the list
            // visible.
            if(Alm_player_videoAdapter == null){
                sendMessage(2001);
            }
            final Cursor cursor = getContentResolver().query(
                    MediaStore.Video.Media.EXTERNAL_CONTENT_URI, Alm_player_projection
                    , null, null, MediaStore.Video.Media.DATE_ADDED);

            if(cursor == null){
                sendMessage(2005);

            }
            else {
                final ArrayList<Alm_player_VideoModel> temp = new ArrayList<>(cursor.getCount());

                if (cursor.moveToLast())
                {
                    do
                    {
                        if(Thread.interrupted())
                        {
                            return;
                        }
                        final long videoID = cursor.getLong(cursor.getColumnIndex(Alm_player_projection[0]));
                        final String videoBucketName = cursor.getString(cursor.getColumnIndex(Alm_player_projection[1]));
                        final String videoName = cursor.getString(cursor.getColumnIndex(Alm_player_projection[2]));
                        final String videoPath = cursor.getString(cursor.getColumnIndex(Alm_player_projection[3]));
                        final long videoDuration = cursor.getLong(cursor.getColumnIndex(Alm_player_projection[4]));
                        final long videoSize = cursor.getLong(cursor.getColumnIndex(Alm_player_projection[5]));
                        final String dateAdded = cursor.getString(cursor.getColumnIndex(Alm_player_projection[6]));
                        final String videoAlbum = cursor.getString(cursor.getColumnIndex(Alm_player_projection[7]));

                        final Alm_player_VideoModel videoModel = new Alm_player_VideoModel();
                        videoModel.setVideoId(videoID);
                        videoModel.setVideoBuckeName(videoBucketName);
                        videoModel.setVideoName(videoName);
                        videoModel.setVideoPath(videoPath);
                        videoModel.setVideoDuration(videoDuration);
                        videoModel.setVideoSize(videoSize);
                        videoModel.setVideoCreatOn(dateAdded);
                        videoModel.setVideoAlbum(videoAlbum);

                        temp.add(videoModel);
                        Log.e(TAG, "run: ");

                    } while (cursor.moveToPrevious());

                }

                cursor.close();
                if(Alm_player_videoModelArrayList == null){

                    Alm_player_videoModelArrayList = new ArrayList<>();

                }

                Alm_player_videoModelArrayList.clear();
                Alm_player_videoModelArrayList.addAll(temp);
                sendMessage(2002);
            }
        }
    }
    /**
     * Stops any earlier worker and waits for it before starting the new one, so two loaders never
     * fill the shared list at once.
     */
    private void startThread(Runnable runnable){
        stopThread();
        Alm_player_thread = new Thread(runnable);
        Alm_player_thread.start();
    }

    /**
     * Returns at once if no worker is alive. Otherwise it interrupts the worker and blocks the
     * caller in join until run ends; AlbumLoaderRunnable notices the interrupt at its next row.
     */
    private void stopThread(){
        if(Alm_player_thread == null || !Alm_player_thread.isAlive()){
            return;
        }

        Alm_player_thread.interrupt();
        try
        {
            Alm_player_thread.join();
        }
        catch (InterruptedException e){
            e.printStackTrace();
        }
    }
    /**
     * Drops the message when no handler exists, such as before the first grant or after onStop, so
     * late results never reach the UI.
     */
    private void sendMessage(int what){
        if(Alm_player_handler == null){
            return;
        }
        final Message message = Alm_player_handler.obtainMessage();
        message.what = what;
        message.sendToTarget();
    }
    /**
     * Asks for read storage, write storage and camera in a single request. Below Android M nothing
     * is requested, and onRequestPermissionsResult is not reached from here.
     */
    public void checkPermission(){
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, STORAGE_PERMISSION);
        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only the first result decides, which is read storage in checkPermission's order; the
        // write and camera results are not checked. A denial or an empty result goes to
        // requestPermission.
        if(requestCode == STORAGE_PERMISSION && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
            registerVideoObserver();
        }
        else{
            requestPermission();
        }
    }
    /**
     * Posted by onStart through Alm_player_startHandler.
     */
    class PermissionCheckRunnable implements Runnable{
        @Override
        public void run(){
            checkPermission();
        }
    }
    /**
     * Turns loader codes into UI changes. Code 1001 starts getVideoList, 2001 shows the loader
     * over a hidden list, 2002 shows the data, and 2005 only hides the loader after a failed
     * query. Unknown codes go to Handler's default handling.
     */
    class UiHandler extends Handler{
        @Override
        public void handleMessage(Message msg){
            switch (msg.what){
                case 1001: {
                    getVideoList();
                    break;
                }
                case 2001: {
                    Alm_player_progressBar.setVisibility(View.VISIBLE);
                    Alm_player_videoListView.setVisibility(View.INVISIBLE);
                    break;
                }
                case 2002: {

                    // The first result creates the adapter on the shared list, swaps the loader
                    // for the list and sizes items for the current orientation. Later results only
                    // notify, relying on the list having been refilled in place.
                    if (Alm_player_videoAdapter == null) {
                        Alm_player_videoAdapter = new Alm_player_VideoAdapter(Alm_player_VideoAlbumActivity.this, Alm_player_videoModelArrayList);
                        Alm_player_videoListView.setAdapter(Alm_player_videoAdapter);
                        Alm_player_progressBar.setVisibility(View.GONE);
                        Alm_player_videoListView.setVisibility(View.VISIBLE);
                        orientationBasedUI(Alm_player_VideoAlbumActivity.this.getResources().getConfiguration().orientation);
                    } else {
                        Alm_player_videoAdapter.notifyDataSetChanged();
                    }
                    break;
                }
                case 2005: {
                    Alm_player_progressBar.setVisibility(View.GONE);
                    break;
                }
                default: {
                    super.handleMessage(msg);
                    break;
                }
            }
        }
    }
    /**
     * The tapped position indexes Alm_player_videoModelArrayList directly, so that list must match
     * the rows shown. The folder's display name goes to the inner activity under the extra key
     * albumname.
     */
    class ItemClickListener implements AdapterView.OnItemClickListener{
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            Toast.makeText(Alm_player_VideoAlbumActivity.this, "" +Alm_player_videoModelArrayList.get(position).getVideoBuckeName(),Toast.LENGTH_SHORT).show();
            Intent detail = new Intent(Alm_player_VideoAlbumActivity.this, Alm_player_VideoInnerActivity.class);

            detail.putExtra("albumname", Alm_player_videoModelArrayList.get(position).getVideoBuckeName());
            startActivity(detail);
        }
    }
    private void requestPermission(){
        // The choice rests on read storage, the permission that decides. If the system says to
        // explain it, a retry prompt appears; otherwise the user is sent to app settings.
        if (ActivityCompat.shouldShowRequestPermissionRationale(Alm_player_VideoAlbumActivity.this,Manifest.permission.READ_EXTERNAL_STORAGE)) {
            showRequestPermissionRationale();
        } else {
            showAppPermissionSettings();
        }
    }
    /**
     * An indefinite Snackbar stays until its action is tapped; the action asks again through
     * checkPermission.
     */
    private void showRequestPermissionRationale(){
        Snackbar.make(Alm_player_view, getString(R.string.permission_info), Snackbar.LENGTH_INDEFINITE).
                setAction(getString(R.string.permission_ok), new RetryPermissionListener()).show();
    }
    /**
     * Shown when the system will not offer an explanation; the action leads to the app's settings
     * page.
     */
    private void showAppPermissionSettings(){
        Snackbar.make(Alm_player_view, getString(R.string.permission_force), Snackbar.LENGTH_INDEFINITE).
                setAction(getString(R.string.permission_settings), new OpenSettingsListener()).show();
    }
    class RetryPermissionListener implements View.OnClickListener{
        @Override
        public void onClick(View view){
            checkPermission();
        }
    }
    class OpenSettingsListener implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            // The scheme comes from a string resource and the path is this app's package name,
            // which names the app whose details page opens.
            Uri uri = Uri.fromParts(getString(R.string.permission_package), getPackageName(), null);
            Intent i = new Intent();
            i.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            // NO_HISTORY keeps the settings screen off the back stack once the user leaves it; on
            // return, onStart runs the permission check again.
            i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            i.setData(uri);

            startActivityForResult(i, 1000);
        }
    }
    @Override
    public void onStop(){
        super.onStop();
        // A permission check still waiting is dropped; onStart posts it again.
        Alm_player_startHandler.removeCallbacksAndMessages(null);
        // A non-null observer means registerVideoObserver ran since the last stop, so its
        // registration, worker and handler are torn down together.
        if(Alm_player_observer != null){
            stopThread();
            getContentResolver().unregisterContentObserver(Alm_player_observer);
            Alm_player_observer = null;
            if(Alm_player_handler != null){
                // Pending 1001 or loader messages are dropped, and setting the handler to null
                // turns later sendMessage calls into no-ops.
                Alm_player_handler.removeCallbacksAndMessages(null);
                Alm_player_handler = null;
            }
        }
    }
    @Override
    public void onDestroy(){
        super.onDestroy();
        Alm_player_videoModelArrayList = null;
        if(Alm_player_videoAdapter != null){
            Alm_player_videoAdapter.releaseResources();
        }
        // Detaching the listener stops clicks that would otherwise index the list that was just
        // set to null.
        Alm_player_videoListView.setOnItemClickListener(null);
    }
    @Override
    public void onStart(){
        super.onStart();
        // Every start checks permission again after 200 ms. A grant calls registerVideoObserver,
        // which re-registers the observer removed in onStop and reloads.
        Alm_player_startHandler.postDelayed(new PermissionCheckRunnable(), 200);
    }
}
