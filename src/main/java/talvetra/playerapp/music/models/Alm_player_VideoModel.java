/*
 * Plain holder for one media-store row. The inner screen fills the name, path and duration; the
 * album list reads the bucket name and the id. Only these fields are read anywhere in the code
 * shown.
 */
package talvetra.playerapp.music.models;

public class Alm_player_VideoModel {

    /**
     * The album list prints this value as the row's second line.
     */
    private long videoId;
    private String videoBuckeName;
    private String videoName;
    /**
     * Path of the video file, sent to the player under Alm_player_Key.video_path.
     */
    private String videoPath;
    /**
     * In milliseconds, as the media store's DURATION column gives it.
     */
    private long videoDuration;
    private long videoSize;
    private String videoCreatOn;
    private String videoAlbum;

    public long getVideoId() {
        return videoId;
    }

    public void setVideoId(long videoId) {
        this.videoId = videoId;
    }

    public String getVideoBuckeName() {
        return videoBuckeName;
    }

    public void setVideoBuckeName(String videoBuckeName) {
        this.videoBuckeName = videoBuckeName;
    }

    public String getVideoName() {
        return videoName;
    }

    public void setVideoName(String videoName) {
        this.videoName = videoName;
    }

    public String getVideoPath() {
        return videoPath;
    }

    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }

    public long getVideoDuration() {
        return videoDuration;
    }

    public void setVideoDuration(long videoDuration) {
        this.videoDuration = videoDuration;
    }

    public void setVideoSize(long videoSize) {
        this.videoSize = videoSize;
    }

    public void setVideoCreatOn(String videoCreatOn) {
        this.videoCreatOn = videoCreatOn;
    }

    public void setVideoAlbum(String videoAlbum) {
        this.videoAlbum = videoAlbum;
    }
}
