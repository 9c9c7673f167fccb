/*
 * Fills a GridView with the saved favourite chords, read from the stored favourites on every call
 * rather than held in the adapter. getItem and getView both copy the favourites and sort them by
 * chord key, so a position always means a place in that sorted order. Each row stores its tuning
 * as its tag. The remove button reads the chord and tuning back from the row, deletes that
 * favourite, saves and redraws the grid. Tapping a chord saves its tuning as the selected one,
 * makes it the app's current chord and closes the favourites dialog.
 */
package com.bratevia.adapters;

import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bratevia.App;
import com.bratevia.R;
import com.bratevia.datalayer.Chord;
import com.bratevia.datalayer.Favourites;
import com.bratevia.datalayer.Persistent;
import com.bratevia.fragment.FavouritesFragment;
import com.bratevia.fragment.MainFragment;
import com.bratevia.view.ChordView;
import com.bratevia.view.JustifiedTextView;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.Set;

public class SavedChordsAdapter extends BaseAdapter {
    private final GridView chordsView;
    private final FavouritesFragment fragment;

    /**
     * Every row view handed out by getView, each once, in the order first seen; getLayouts returns
     * this live set.
     */
    private Set<RelativeLayout> layouts = new LinkedHashSet<>();

    public SavedChordsAdapter(GridView chordsView, FavouritesFragment fragment) {
        this.chordsView = chordsView;
        this.fragment = fragment;
    }

    @Override
    public int getCount() {
        return Persistent.getPersistent().favourites.chords.size();
    }

    @Override
    public Object getItem(int position) {
        LinkedList<Favourites.FavChord> favList = new LinkedList<>(Persistent.getPersistent().favourites.chords);
        // Collections.sort is stable, so favourites with equal keys keep their stored order, and
        // getView sorts the same way so both agree on positions.
        Collections.sort(favList, (f1, f2) -> f1.chord.getKey().compareTo(f2.chord.getKey()));
        return favList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // All items share id 0, and hasStableIds returns false to match.
        return 0;
    }

    public Collection<RelativeLayout> getLayouts() {
        return layouts;
    }

    private class CloseChord implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // The button sits two levels below the row's RelativeLayout, whose tag is the tuning
            // set in getView; chord plus tuning name the favourite to delete.
            RelativeLayout rl = (RelativeLayout) v.getParent().getParent();
            ChordView cv = rl.findViewById(R.id.chordView);
            Chord chord = cv.getChord();
            String tuning = (String) rl.getTag();
            Persistent.getPersistent().favourites.remove(chord, tuning);
            Persistent.getPersistent().save();

            if (Persistent.getPersistent().favourites.chords.isEmpty()) {
                JustifiedTextView info = fragment.getView().findViewById(R.id.favouritesInfo);
                info.setVisibility(View.VISIBLE);
            }
            // After the favourite is removed and saved, the grid is refreshed so its rows rebind
            // against the shorter list.
            chordsView.deferNotifyDataSetChanged();
            chordsView.invalidateViews();
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Fast scroll stays visible once there are more than 16 favourites.
        chordsView.setFastScrollAlwaysVisible(getCount() > 16);
        RelativeLayout row;
        if (convertView != null) {
            row = (RelativeLayout) convertView;
        } else {
            row = (RelativeLayout) LayoutInflater.from(parent.getContext()).inflate(R.layout.chordview_item, null);
            Button closeChord = row.findViewById(R.id.removeBtn);
            closeChord.setOnClickListener(new CloseChord());
            ((ChordView) row.findViewById(R.id.chordView)).setTitleVisibility(View.GONE);
        }

        LinkedList<Favourites.FavChord> favList = new LinkedList<>(Persistent.getPersistent().favourites.chords);
        Collections.sort(favList, (f1, f2) -> f1.chord.getKey().compareTo(f2.chord.getKey()));

        final Chord chord = favList.get(position).chord;
        final String tuning = favList.get(position).tuning;
        final ChordView chordView = row.findViewById(R.id.chordView);
        final TextView title = row.findViewById(R.id.title);
        final TextView tuningView = row.findViewById(R.id.tuning);
        // The tag lets CloseChord find this row's tuning; a recycled row has it overwritten here.
        row.setTag(tuning);
        tuningView.setText(tuning);
        title.setText(chord.toString());

        chordView.setChord(chord);

        // This only switches a view to left-handed, never back; in the right-handed case the view
        // is just redrawn.
        if (!Persistent.getPersistent().rightHanded) {
            chordView.setLeftHanded(true);
        } else {
            chordView.invalidate();
        }

        chordView.setOnClickListener(v -> {
            // Choosing a favourite also switches the stored tuning to the one it was saved with.
            Persistent.getPersistent().selectedTuning = tuning;
            Persistent.getPersistent().save();

            MainFragment mainFragment = MainFragment.getInstance();
            mainFragment.setChangeByMenu(false);
            App.get().setActualChord(((ChordView) v).getChord(), true, false);
            fragment.getDialog().dismiss();
        });

        if (!layouts.contains(row)) {
            layouts.add(row);
        }

        return row;
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isEmpty() {
        return Persistent.getPersistent().favourites.chords.isEmpty();
    }

    @Override
    public boolean areAllItemsEnabled() {
        return true;
    }

    @Override
    public boolean isEnabled(int position) {
        return true;
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
    }
}
