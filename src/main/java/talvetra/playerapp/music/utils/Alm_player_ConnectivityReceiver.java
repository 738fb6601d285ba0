/*
 * Checks connectivity when asked, through the Application singleton. It needs no Context argument,
 * but it depends on Alm_player_App.onCreate having run first.
 */
package talvetra.playerapp.music.utils;

import talvetra.playerapp.music.Alm_player_App;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class Alm_player_ConnectivityReceiver {

    /**
     * Whether the device has an active network connection, read through the app's context.
     */
    public static boolean isConnected() {
        ConnectivityManager cm = (ConnectivityManager) Alm_player_App.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network this is null and counts as disconnected; a network that is still
        // connecting counts as connected.
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnectedOrConnecting();
    }
}
