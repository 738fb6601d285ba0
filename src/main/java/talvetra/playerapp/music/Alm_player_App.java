/*
 * Keeps the created Application in a static field so code without a Context, such as the
 * connectivity check, can reach it.
 */
package talvetra.playerapp.music;

import android.app.Application;

public class Alm_player_App extends Application {

    private static Alm_player_App Alm_player_instance;

    @Override
    public void onCreate() {
        super.onCreate();
        Alm_player_instance = this;
    }

    public static Alm_player_App getInstance() {
        return Alm_player_instance;
    }
}
