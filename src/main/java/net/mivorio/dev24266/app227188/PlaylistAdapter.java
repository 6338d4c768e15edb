/*
 * Turns a Playlist into list rows, one per track, reusing recycled rows and filling each row's
 * title and description from its AudioItem. setPlaylist swaps in another playlist and tells the
 * list to redraw, so a null playlist simply shows as empty.
 */
package net.mivorio.dev24266.app227188;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * Lists a playlist's tracks in the screen's row layout, which holds the TextViews track_row_title
 * and track_row_description; the current track's row is highlighted.
 */
final class PlaylistAdapter extends BaseAdapter {

    private final LayoutInflater inflater;
    private final int rowLayoutId;
    private final int currentRowColor;
    private Playlist playlist;

    PlaylistAdapter(Context context, Playlist playlist, int rowLayoutId) {
        inflater = LayoutInflater.from(context);
        this.playlist = playlist;
        this.rowLayoutId = rowLayoutId;
        currentRowColor = context.getResources().getColor(R.color.playlist_current_row);
    }

    void setPlaylist(Playlist playlist) {
        this.playlist = playlist;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return playlist != null ? playlist.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return playlist != null ? playlist.getItem(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so a track's id changes whenever tracks move.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflated without attaching to the parent, because the list view adds the row itself.
        View row = convertView != null ? convertView : inflater.inflate(rowLayoutId, parent, false);
        AudioItem item = playlist.getItem(position);
        ((TextView) row.findViewById(R.id.track_row_title)).setText(item.getTitle());
        ((TextView) row.findViewById(R.id.track_row_description)).setText(item.getDescription());
        // Color 0 is fully transparent, which clears any highlight a recycled row still carries.
        row.setBackgroundColor(playlist.isCurrentTrack(position) ? currentRowColor : 0);
        return row;
    }
}
