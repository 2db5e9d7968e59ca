/*
 * RecyclerView adapter that shows a Playlist as rows of the given layout; a null playlist gives an
 * empty list. Listeners are attached once per holder when it is created, and they read the
 * holder's current adapter position when fired, so they stay correct after rows are rebound or
 * moved. Binding fills the title and description and marks the playlist's current track as
 * selected.
 */
package com.bravenix.mp3.kumpulan.campursari.manthous.lengkap;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * The track list of a screen: a row of the given layout for each track of the playlist, with its
 * title and description. A tap goes to the TrackClickListener; a long press opens the context
 * menu that the TrackMenuListener fills.
 */
public class AudioListAdapter extends RecyclerView.Adapter<AudioListAdapter.TrackHolder> {

    public interface TrackClickListener {
        void onTrackClick(int position);
    }

    public interface TrackMenuListener {
        void onCreateTrackMenu(ContextMenu menu, int position);
    }

    static class TrackHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView description;

        TrackHolder(View row) {
            super(row);
            title = (TextView) row.findViewById(R.id.title);
            description = (TextView) row.findViewById(R.id.description);
        }
    }

    private final LayoutInflater inflater;
    private final TrackClickListener clickListener;
    private final TrackMenuListener menuListener;
    private final int rowLayout;
    /**
     * Not final: setPlaylist swaps it and redraws every row.
     */
    private Playlist playlist;

    public AudioListAdapter(Context context, TrackClickListener clickListener, TrackMenuListener menuListener,
                            Playlist playlist, int rowLayout) {
        this.inflater = LayoutInflater.from(context);
        this.clickListener = clickListener;
        this.menuListener = menuListener;
        this.playlist = playlist;
        this.rowLayout = rowLayout;
    }

    public void setPlaylist(Playlist playlist) {
        this.playlist = playlist;
        // The whole list may differ, so every row is redrawn.
        notifyDataSetChanged();
    }

    public AudioItem getItem(int position) {
        // null when no playlist is set.
        return playlist != null ? playlist.getItem(position) : null;
    }

    @Override
    public int getItemCount() {
        return playlist != null ? playlist.size() : 0;
    }

    @Override
    public TrackHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row itself, while the parent
        // still supplies its layout params.
        final TrackHolder holder = new TrackHolder(inflater.inflate(rowLayout, parent, false));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // While a change is pending, getAdapterPosition can be RecyclerView.NO_POSITION
                // (-1), and that value is passed on as it is.
                clickListener.onTrackClick(holder.getAdapterPosition());
            }
        });
        holder.itemView.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
            @Override
            public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo info) {
                // Uses the same live position as the tap, so the menu is filled for the row as it
                // stands now.
                menuListener.onCreateTrackMenu(menu, holder.getAdapterPosition());
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(TrackHolder holder, int position) {
        AudioItem item = getItem(position);
        holder.title.setText(item.title);
        holder.description.setText(item.description);
        // Rows are recycled, so the selected state is set on every bind, both on and off.
        holder.itemView.setSelected(playlist.isCurrentItem(position));
    }
}
