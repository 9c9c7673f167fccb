/*
 * Shows a dialog with two four-column chord grids built for the app's current instrument and
 * tuning. Tapping any chord makes it the app's active chord and closes the dialog. The caller
 * passes the window size through newInstance. onCreateView reads the size back from the arguments,
 * and onResume applies it to the dialog window. onCreateView attaches the adapters to the two list
 * fields before the populate methods fill those lists, and onCreateDialog hands each new dialog to
 * the hosting activity's main fragment.
 */
package com.bratevia.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bratevia.App;
import com.bratevia.R;
import com.bratevia.adapters.MustKnowAdapter;
import com.bratevia.datalayer.Chord;
import com.bratevia.datalayer.ClassicChord;
import com.bratevia.datalayer.Instrument;
import com.bratevia.datalayer.Persistent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MustKnowFragment extends BaseDialogFragment implements MustKnowAdapter.ClickCommunicator {

    /**
     * Read from App in onCreateView before the populate methods run, since every lookup in them
     * goes through it.
     */
    private Instrument instrument;
    /**
     * Eight fixed chords for the first grid, kept in the order they are added.
     */
    private List<Chord> mMustKnowChords = new ArrayList<>();
    /**
     * Twenty-four chords for the second grid, a major and a minor for each of twelve roots.
     */
    private List<Chord> mPopularChords = new ArrayList<>();
    private RecyclerView mMustKnowChordsRecyclerView;
    private RecyclerView mPopularChordsRecyclerView;
    /**
     * Window width and height taken from the arguments and passed unchanged to Window.setLayout in
     * onResume.
     */
    private int mWidth;
    private int mHeight;

    /**
     * The fragment must be created here, because onCreateView reads the "width" and "height" keys
     * from getArguments() with no null check.
     */
    public static MustKnowFragment newInstance(int width, int height) {
        Bundle args = new Bundle();
        args.putInt("width", width);
        args.putInt("height", height);
        MustKnowFragment fragment = new MustKnowFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_mustknow, container, false);
        // Only the top padding is replaced, by the top bar height, so the content starts below
        // that bar; the other three sides keep the layout's values.
        int paddingLeft = v.getPaddingLeft();
        // getDimension returns a float and the cast truncates it, so 48.7 becomes 48.
        int paddingTop = (int) App.get().getResources().getDimension(R.dimen.top_bar_height);
        int paddingRight = v.getPaddingRight();
        int paddingBottom = v.getPaddingBottom();

        // These fields must be set here, because onResume reads them to size the window.
        mWidth = getArguments().getInt("width");
        mHeight = getArguments().getInt("height");
        Log.d("MustKnownFragment", paddingLeft + " " + paddingTop + " " + paddingRight + " " + paddingBottom + " ");
        v.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
        mMustKnowChordsRecyclerView = v.findViewById(R.id.must_know_chords_recyclerview);
        mPopularChordsRecyclerView = v.findViewById(R.id.popular_chords_recyclerview);
        instrument = App.get().getInstrument();
        // The adapters are created on the still-empty lists, and the two populate calls then
        // append to those same list fields.
        setAdapters();
        populateMustKnowChords();
        populatePopularChords();
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        return v;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    @Override
    public void onResume() {
        super.onResume();
        // A transparent window background lets only the inflated layout's own drawing show.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // mWidth and mHeight are already set, because onCreateView runs before onResume.
        getDialog().getWindow().setLayout(
                mWidth,
                mHeight
        );
        // The analytics screen name is the fully qualified class name.
        App.get().sendAnalyticsScreen(getActivity(), this.getClass().getName());
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // mActivity comes from the base class, and the dialog is passed to its main fragment
        // before it is returned.
        mActivity.getMainFragment().onDialogCreated(dialog);
        return dialog;
    }

    @Override
    public void onChordSelected(Chord chord) {

        // Fetches every ClassicChord variant that has the tapped chord's key and type under the
        // currently selected tuning, as a raw List.
        List chordsFiltered = App.get().getInstrument().getChordsAllTypes(Persistent.getPersistent().selectedTuning, chord.getKey(), chord.getType(), ClassicChord.class);
        // Pick the variant with the lowest id
        Collections.sort(chordsFiltered, ((chord1, chord2) -> ((ClassicChord) chord1).getId() - ((ClassicChord) chord2).getId()));
        // If the lookup found no variant, get(0) throws IndexOutOfBoundsException here and the
        // dialog stays open.
        App.get().setActualChord((Chord) chordsFiltered.get(0), true, false);
        this.dismiss();
    }

    private void setAdapters() {
        // Each RecyclerView gets its own GridLayoutManager because a layout manager can be
        // attached to only one RecyclerView.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 4);
        mMustKnowChordsRecyclerView.setLayoutManager(gridLayoutManager);
        // Passing this fragment as the ClickCommunicator routes taps from both grids to
        // onChordSelected.
        MustKnowAdapter chordsAdapter = new MustKnowAdapter(mMustKnowChords, this);
        mMustKnowChordsRecyclerView.setAdapter(chordsAdapter);
        GridLayoutManager gridPopularLayoutManager = new GridLayoutManager(getActivity(), 4);
        mPopularChordsRecyclerView.setLayoutManager(gridPopularLayoutManager);
        MustKnowAdapter popularChordsAdapter = new MustKnowAdapter(mPopularChords, this);
        mPopularChordsRecyclerView.setAdapter(popularChordsAdapter);
    }

    /**
     * Each lookup reads the selected tuning from Persistent again, uses "major" or "m" as the
     * type, and appends the result as returned.
     */
    private void populateMustKnowChords() {
        mMustKnowChords.add(instrument.getChord(Persistent.getPersistent().selectedTuning, "C", "major"));
        mMustKnowChords.add(instrument.getChord(Persistent.getPersistent().selectedTuning, "G", "major"));
        mMustKnowChords.add(instrument.getChord(Persistent.getPersistent().selectedTuning, "D", "major"));
        mMustKnowChords.add(instrument.getChord(Persistent.getPersistent().selectedTuning, "A", "major"));
        mMustKnowChords.add(instrument.getChord(Persistent.getPersistent().selectedTuning, "A", "m"));
        mMustKnowChords.add(instrument.getChord(Persistent.getPersistent().selectedTuning, "E", "major"));
        mMustKnowChords.add(instrument.getChord(Persistent.getPersistent().selectedTuning, "F", "major"));
        mMustKnowChords.add(instrument.getChord(Persistent.getPersistent().selectedTuning, "E", "m"));
    }

    /**
     * Roots rise by semitone from A to Ab, with black-key roots spelled as flats, and each root
     * adds its major and then its minor.
     */
    private void populatePopularChords() {
        mPopularChords.add(instrument.getChord(Persistent.getPersistent().selectedTuning, "A", "major"));
        mPopularChords.add(instrument.getChord(Persistent.getPersistent().selectedTuning, "A", "m"));
        mPopularChords.add(instrument.getChord(Persistent.getPersistent().selectedTuning, "Bb", "major"));
        mPopularChords.add(instrument.getChord(Persistent.getPersistent().selectedTuning, "Bb", "m"));
        mPopularChords.add(instrument.getChord(Persistent.getPersistent().selectedTuning, "B", "major"));
        mPopularChords.add(instrument.getChord(Persistent.getPersistent().selectedTuning, "B", "m"));
        mPopularChords.add(instrument.getChord(Persistent.getPersistent().selectedTuning, "C", "major"));
        mPopularChords.add(instrument.getChord(Persistent.getPersistent().selectedTuning, "C", "m"));
        mPopularChords.add(instrument.getChord(Persistent.getPersistent().selectedTuning, "Db", "major"));
        mPopularChords.add(instrument.getChord(Persistent.getPersistent().selectedTuning, "Db", "m"));
        mPopularChords.add(instrument.getChord(Persistent.getPersistent().selectedTuning, "D", "major"));
        mPopularChords.add(instrument.getChord(Persistent.getPersistent().selectedTuning, "D", "m"));
        mPopularChords.add(instrument.getChord(Persistent.getPersistent().selectedTuning, "Eb", "major"));
        mPopularChords.add(instrument.getChord(Persistent.getPersistent().selectedTuning, "Eb", "m"));
        mPopularChords.add(instrument.getChord(Persistent.getPersistent().selectedTuning, "E", "major"));
        mPopularChords.add(instrument.getChord(Persistent.getPersistent().selectedTuning, "E", "m"));
        mPopularChords.add(instrument.getChord(Persistent.getPersistent().selectedTuning, "F", "major"));
        mPopularChords.add(instrument.getChord(Persistent.getPersistent().selectedTuning, "F", "m"));
        mPopularChords.add(instrument.getChord(Persistent.getPersistent().selectedTuning, "Gb", "major"));
        mPopularChords.add(instrument.getChord(Persistent.getPersistent().selectedTuning, "Gb", "m"));
        mPopularChords.add(instrument.getChord(Persistent.getPersistent().selectedTuning, "G", "major"));
        mPopularChords.add(instrument.getChord(Persistent.getPersistent().selectedTuning, "G", "m"));
        mPopularChords.add(instrument.getChord(Persistent.getPersistent().selectedTuning, "Ab", "major"));
        mPopularChords.add(instrument.getChord(Persistent.getPersistent().selectedTuning, "Ab", "m"));
    }
}
