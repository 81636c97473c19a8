/*
 * Binds a list of SongModel items to rows of the item_song layout and passes row taps to one
 * optional listener. Each bind fills in the name, artist and art, highlights the played song, and
 * shows the ad block only when the song is flagged for ads and has native ad details. The adapter
 * keeps a reference to the caller's list and does not copy it, so changes to that list appear only
 * after a notify call.
 */
package music.song.collection.virzha.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import music.song.collection.virzha.R;
import music.song.collection.virzha.model.SongModel;

/**
 * The song list: name, artist and art of each song, the played row marked, and the native ad a
 * row carries.
 */
public class SongAdapter extends RecyclerView.Adapter<SongAdapter.SongHolder> {

    public interface OnItemClickListener {
        void onItemClick(SongAdapter adapter, View view, int position);
    }

    private final List<SongModel> datas;
    private OnItemClickListener onItemClickListener;

    public SongAdapter(List<SongModel> datas) {
        this.datas = datas;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @NonNull
    @Override
    public SongHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new SongHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_song, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull SongHolder holder, int position) {
        SongModel song = datas.get(position);
        View view = holder.itemView;
        holder.txtSong.setText(song.getSongName());
        holder.txtArtist.setText(song.getArtistName());
        // The image field is looked up as a drawable resource name in the app's own package, and
        // getIdentifier returns 0 for a name it does not know.
        holder.imgArt.setImageResource(view.getResources().getIdentifier(song.getImage(), "drawable", view.getContext().getPackageName()));
        // The background is set both ways on every bind, because a recycled holder keeps the
        // previous row's background.
        holder.songRow.setBackgroundResource(song.isPlayed() ? R.color.colorAccent : android.R.color.transparent);
        boolean showsAd = song.isAds() && song.getNativeAd() != null;
        // GONE rather than INVISIBLE, so rows without an ad take no space. It is reset on every
        // bind so recycled holders do not keep an old ad.
        holder.adLayout.setVisibility(showsAd ? View.VISIBLE : View.GONE);
        if (showsAd) {
            holder.txtAdTitle.setText(song.getNativeAd().getTitle());
            holder.txtAdDescription.setText(song.getNativeAd().getDescription());
        }
        holder.songRow.setOnClickListener(v -> {
            if (onItemClickListener != null) {
                // The position is read when the click happens rather than captured at bind time,
                // so it stays correct after items move. It can be NO_POSITION if the row has been
                // removed.
                onItemClickListener.onItemClick(this, v, holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    static class SongHolder extends RecyclerView.ViewHolder {
        final View songRow;
        final ImageView imgArt;
        final TextView txtSong;
        final TextView txtArtist;
        final View adLayout;
        final TextView txtAdTitle;
        final TextView txtAdDescription;

        SongHolder(View itemView) {
            super(itemView);
            songRow = itemView.findViewById(R.id.song_row);
            imgArt = itemView.findViewById(R.id.song_art);
            txtSong = itemView.findViewById(R.id.song_name);
            txtArtist = itemView.findViewById(R.id.song_artist);
            adLayout = itemView.findViewById(R.id.ad_row);
            txtAdTitle = itemView.findViewById(R.id.ad_title);
            txtAdDescription = itemView.findViewById(R.id.ad_description);
        }
    }
}
