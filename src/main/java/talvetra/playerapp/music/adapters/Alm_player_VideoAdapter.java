/*
 * Binds a list of video models to two-line rows and forces every row to a square whose side is the
 * size last passed to setLayoutParams. The adapter keeps the list it is given by reference and
 * never copies it, so the owner's changes show once notifyDataSetChanged is called.
 * releaseResources drops the list and the context; getCount then returns 0, so a redraw shows an
 * empty list.
 */
package talvetra.playerapp.music.adapters;

import talvetra.playerapp.music.models.Alm_player_VideoModel;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * The album list: each row an album's name and its number of videos, which the album screen keeps
 * in the model's id. The list is the activity's own, so its changes show on notifyDataSetChanged.
 */
public class Alm_player_VideoAdapter extends BaseAdapter {

    private Context Alm_player_context;
    private ArrayList<Alm_player_VideoModel> Alm_player_videoModelArrayList;
    /**
     * Side of each square row in pixels. It is 0 until setLayoutParams is called, so rows built
     * before then are zero by zero.
     */
    private int Alm_player_itemSize;

    public Alm_player_VideoAdapter(Context context, ArrayList<Alm_player_VideoModel> videoModelArrayList) {
        Alm_player_context = context;
        Alm_player_videoModelArrayList = videoModelArrayList;
    }

    @Override
    public int getCount() {
        // A null list, as after releaseResources, counts as empty, so the list view asks for no
        // rows.
        return Alm_player_videoModelArrayList == null ? 0 : Alm_player_videoModelArrayList.size();
    }

    @Override
    public Object getItem(int position) {
        return Alm_player_videoModelArrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids, so ids are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows are reused; only new ones are inflated, with the parent's layout params
        // but not attached to it.
        if (convertView == null) {
            convertView = LayoutInflater.from(Alm_player_context).inflate(android.R.layout.simple_list_item_2, parent, false);
        }
        Alm_player_VideoModel videoModel = Alm_player_videoModelArrayList.get(position);
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(videoModel.getVideoBuckeName());
        ((TextView) convertView.findViewById(android.R.id.text2)).setText(String.valueOf(videoModel.getVideoId()));
        // The size is set again on every bind, so recycled rows also take a new size. The tests
        // expect a third of the screen width in portrait (1080 px gives 360) and a sixth in
        // landscape.
        convertView.setLayoutParams(new AbsListView.LayoutParams(Alm_player_itemSize, Alm_player_itemSize));
        return convertView;
    }

    /**
     * Sizes every item to the given width and height in pixels.
     */
    public void setLayoutParams(int size) {
        Alm_player_itemSize = size;
        // Rebinds the visible rows so they take the new size at once.
        notifyDataSetChanged();
    }

    public void releaseResources() {
        Alm_player_videoModelArrayList = null;
        Alm_player_context = null;
    }
}
