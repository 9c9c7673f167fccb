/*
 * Feeds a RecyclerView with chords, one item_chord row each. A row shows the chord's text in a
 * title view and the chord drawing in a ChordView whose own title is hidden. Tapping the drawing
 * passes the bound chord to the ClickCommunicator given at construction.
 */
package com.bratevia.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bratevia.R;
import com.bratevia.datalayer.Chord;
import com.bratevia.datalayer.Persistent;
import com.bratevia.view.ChordView;

import java.util.List;

public class MustKnowAdapter extends RecyclerView.Adapter<MustKnowAdapter.ViewHolder> {

    /**
     * Held as given, not copied, so changes to the caller's list show once the adapter is
     * notified.
     */
    private List<Chord> mItems;
    private ClickCommunicator mClickCommunicator;

    public MustKnowAdapter(List<Chord> items, ClickCommunicator clickCommunicator) {
        mItems = items;
        mClickCommunicator = clickCommunicator;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_chord, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // A null entry is skipped, so a recycled holder keeps showing whatever it was last bound
        // to.
        if (mItems.get(position) != null) holder.bind(mItems.get(position));
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView mTitle;
        ChordView mChordView;
        Chord mChord;

        ViewHolder(View itemView) {
            super(itemView);

            mTitle = itemView.findViewById(R.id.chord_title);
            mChordView = itemView.findViewById(R.id.chord_view);
        }

        void bind(Chord chord) {
            this.mChord = chord;

            mTitle.setText(chord.toString());
            mChordView.setChord(chord);
            mChordView.setTitleVisibility(View.GONE);

            if (!Persistent.getPersistent().rightHanded) {
                mChordView.setLeftHanded(true);
            }

            // The listener reads mChord when tapped, and bind has just updated it, so a recycled
            // holder reports its current chord.
            mChordView.setOnClickListener((v) -> mClickCommunicator.onChordSelected(mChord));
        }
    }

    public interface ClickCommunicator {
        void onChordSelected(Chord chord);
    }
}
