/*
 * Holds the keys under which the inner screen puts the video path and list position.
 */
package talvetra.playerapp.music.utils;

public class Alm_player_Key {

    // Extra keys of the intent that opens Alm_player_VideoPlayer.
    public static final String video_path = "video_path";
    public static final String video_position = "video_position";
}
