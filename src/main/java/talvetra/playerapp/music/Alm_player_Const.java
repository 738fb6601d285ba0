/*
 * Holds one shared, changeable flag that turns ads on or off.
 */
package talvetra.playerapp.music;

public class Alm_player_Const {

    // The album screen's layout holds the banner, so ads are shown.
    public static boolean isShow = true;
}
