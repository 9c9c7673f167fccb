/*
 * Builds the list of chord variants a ListView shows, then hands out one ChordView per row and
 * tracks which row is selected. The constructor filters and orders the variants once and sets the
 * scroll arrow images. After that the list never changes, and getView binds rows from it by
 * position. Selection lives in selectedIndex, which is set either by postSelect or by a row click,
 * and every ChordView ever created is cleared before one is marked. A click also ends wizard mode
 * if it is on and makes the tapped chord the app's current chord.
 */
package com.bratevia.adapters;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.bratevia.App;
import com.bratevia.R;
import com.bratevia.datalayer.Chord;
import com.bratevia.datalayer.ClassicChord;
import com.bratevia.datalayer.Persistent;
import com.bratevia.datalayer.SlashedChord;
import com.bratevia.fragment.MainFragment;
import com.bratevia.view.ChordView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Shows chord variants as ChordView rows, each a quarter of the list's height. Every ChordView it
 * creates is kept in chordViews so a new selection can clear the others.
 */
public class ChordsListAdapter implements ListAdapter {
    /**
     * Filtered and sorted copy of the variants, built only in the constructor, so positions stay
     * fixed for the adapter's life.
     */
    private List<Chord> chordVariants;
    /**
     * Views are only added, never removed; setLeftHanded also walks this list.
     */
    private LinkedList<ChordView> chordViews = new LinkedList<>();
    /**
     * -1 means no row is selected, since no valid position equals it.
     */
    private int selectedIndex = -1;

    public ChordsListAdapter(MainFragment fragment, List<Chord> chordsVariants) {
        // Drops chords with no position array or with fewer than four entries; iterator.remove
        // edits the caller's list itself, not a copy.
        Iterator<Chord> iterator = chordsVariants.iterator();
        while (iterator.hasNext()) {
            Chord chord = iterator.next();
            if (chord.getPosition() == null || chord.getPosition().length < 4) {
                iterator.remove();
            }
        }

        chordVariants = new ArrayList<>();
        // These flags pick the ordering below: ClassicChord and SlashedChord variants together get
        // a different sort from either kind alone.
        boolean hasClassicChords = false;
        boolean hasSlashedChords = false;
        for (Chord chord : chordsVariants) {
            if (chord instanceof ClassicChord) {
                hasClassicChords = true;
            } else if (chord instanceof SlashedChord) {
                hasSlashedChords = true;
            }
            chordVariants.add(chord);
        }

        if (hasClassicChords && hasSlashedChords) {
            // In wizard mode the kinds are grouped: classic chords come first by ascending id,
            // then slashed chords by root, key, type and position text. Example: classic ids 7 and
            // 3 plus one slashed chord give 3, 7, then the slashed chord.
            if (MainFragment.getInstance().isWizard()) {
                LinkedList<Chord> classicChordList = new LinkedList<>();
                LinkedList<Chord> slashedChordList = new LinkedList<>();
                for (Chord chord : chordVariants) {
                    if (chord instanceof ClassicChord) {
                        classicChordList.add(chord);
                    } else if (chord instanceof SlashedChord) {
                        slashedChordList.add(chord);
                    }
                }
                chordVariants.clear();
                Collections.sort(classicChordList, (c1, c2) -> {
                    ClassicChord cc1 = (ClassicChord) c1;
                    ClassicChord cc2 = (ClassicChord) c2;
                    return cc1.getId() - cc2.getId();
                });

                Collections.sort(slashedChordList, (c1, c2) -> {
                    SlashedChord sc1 = (SlashedChord) c1;
                    SlashedChord sc2 = (SlashedChord) c2;
                    int keyCmp = sc1.getRoot().compareTo(sc2.getRoot());
                    if (keyCmp == 0) {
                        keyCmp = sc1.getKey().compareTo(sc2.getKey());
                        if (keyCmp == 0) {
                            keyCmp = sc1.getType().compareTo(sc2.getType());
                            if (keyCmp == 0) {
                                return sc1.getPositionText().compareTo(sc2.getPositionText());
                            }
                        }
                    }
                    return keyCmp;
                });

                chordVariants.addAll(classicChordList);
                chordVariants.addAll(slashedChordList);
            } else {
                // Outside wizard mode the two kinds are mixed and ordered only by key, then type,
                // then position text.
                Collections.sort(chordVariants, (c1, c2) -> {
                    int keyCmp = c1.getKey().compareTo(c2.getKey());
                    if (keyCmp == 0) {
                        keyCmp = c1.getType().compareTo(c2.getType());
                        if (keyCmp == 0) {
                            return c1.getPositionText().compareTo(c2.getPositionText());
                        }
                    }
                    return keyCmp;
                });
            }
        } else {
            // With only one kind, or neither, a pair of the same kind uses that kind's order, and
            // any other pair falls back to key, type and position text.
            Collections.sort(chordVariants, (c1, c2) -> {
                if (c1 instanceof ClassicChord && c2 instanceof ClassicChord) {
                    ClassicChord cc1 = (ClassicChord) c1;
                    ClassicChord cc2 = (ClassicChord) c2;
                    return cc1.getId() - cc2.getId();
                } else if (c1 instanceof SlashedChord && c2 instanceof SlashedChord) {
                    SlashedChord sc1 = (SlashedChord) c1;
                    SlashedChord sc2 = (SlashedChord) c2;
                    int keyCmp = sc1.getRoot().compareTo(sc2.getRoot());
                    if (keyCmp == 0) {
                        keyCmp = sc1.getKey().compareTo(sc2.getKey());
                        if (keyCmp == 0) {
                            keyCmp = sc1.getType().compareTo(sc2.getType());
                            if (keyCmp == 0) {
                                return sc1.getPositionText().compareTo(sc2.getPositionText());
                            }
                        }
                    }
                    return keyCmp;
                }
                int keyCmp = c1.getKey().compareTo(c2.getKey());
                if (keyCmp == 0) {
                    keyCmp = c1.getType().compareTo(c2.getType());
                    if (keyCmp == 0) {
                        return c1.getPositionText().compareTo(c2.getPositionText());
                    }
                }
                return keyCmp;
            });
        }

        // The fragment has no view yet when this is null, and then the arrow images are left as
        // they were.
        View v = fragment.getView();
        if (v != null) {
            ImageButton up = v.findViewById(R.id.chordsSpinnerUpButton);
            ImageButton down = v.findViewById(R.id.chordsSpinnerDownButton);

            // Four rows fill the list, so with four or fewer variants nothing can scroll and the
            // arrows are blanked; five or more shows them.
            if (chordVariants.size() <= 4) {
                up.setImageBitmap(null);
                down.setImageBitmap(null);
            } else {
                up.setImageResource(R.drawable.up);
                down.setImageResource(R.drawable.down);
            }
        }
    }

    /**
     * Only records the index; the row is marked when getView next binds that position, and rows
     * already on screen are not updated here.
     */
    public void postSelect(int index) {
        selectedIndex = index;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ChordView chordView;
        // A new view takes its handedness from the stored setting; a recycled one keeps the
        // handedness it already has.
        if (convertView == null) {
            chordView = new ChordView(App.get());
            if (!Persistent.getPersistent().rightHanded) {
                chordView.setLeftHanded(true);
            }
            chordViews.add(chordView);

            // Example: a list 402 px high gives rows (402 + 3) / 4 = 101 px tall.
            ListView chordsList = MainFragment.getInstance().getChordsList();
            // Rounded up, so four rows fill the list and scrolling to the end leaves row 0 out of view.
            chordView.setLayoutParams(new ViewGroup.LayoutParams(chordsList.getWidth(), (chordsList.getHeight() + 3) / 4));
            chordView.setBackgroundResource(R.drawable.wsschordstheme_chordlist_selector);
        } else {
            chordView = (ChordView) convertView;
        }

        // The chord and position are captured per binding, so the click listener set below acts on
        // what this view shows now.
        final Chord chord = chordVariants.get(position);
        chordView.setChord(chord);

        // Every known view is cleared first. Selecting this row is deferred with post, so it takes
        // effect after this binding returns. A recycled view bound to another row is cleared.
        if (selectedIndex == position) {
            for (ChordView cv: chordViews) {
                cv.setSelected(false);
            }
            chordView.post(() -> chordView.setSelected(true));
        } else {
            chordView.setSelected(false);
        }

        // The listener is replaced on every binding, so a recycled view never reports the row it
        // showed before.
        chordView.setOnClickListener(v -> {
            for (ChordView cv: chordViews) {
                cv.setSelected(false);
            }
            // The data position, which getView compares when the row is bound again.
            selectedIndex = position;
            v.setSelected(true);

            MainFragment mainFragment = MainFragment.getInstance();
            // The flag is read before backWizard and stopWizard run, and that value is what
            // setActualChord receives.
            boolean wizard = mainFragment.isWizard();
            if (wizard) {
                mainFragment.backWizard();
                mainFragment.stopWizard();
            }

            App.get().setActualChord(chord, wizard, false);
        });

        return chordView;
    }

    @Override
    public int getCount() {
        return chordVariants.size();
    }

    @Override
    public Object getItem(int position) {
        // On an empty list any position gives null; otherwise an out-of-range position throws from
        // List.get.
        if (chordVariants.isEmpty()) {
            return null;
        } else {
            return chordVariants.get(position);
        }
    }

    @Override
    public long getItemId(int position) {
        // The id is the chord's hashCode, so two variants that hash alike share an id; a null
        // element gives -1.
        Chord item = chordVariants.get(position);
        if (item != null) {
            return chordVariants.get(position).hashCode();
        } else {
            return -1;
        }
    }

    @Override
    public boolean isEmpty() {
        return chordVariants.isEmpty();
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isEnabled(int position) {
        return true;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return true;
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    /**
     * The parameter is the right-handed state, so each view gets its negation. Only views already
     * created change; new ones read the stored setting in getView.
     */
    public void setLeftHanded(boolean rightHanded) {
        for (ChordView chordView : chordViews) {
            chordView.setLeftHanded(!rightHanded);
        }
    }

    /**
     * Returns the first variant that equalsIgnoringFingering() matches against the given chord, or
     * -1 if none does.
     */
    public int getChordIndex(Chord chord) {
        for (int i = 0; i < chordVariants.size(); ++i) {
            if (chordVariants.get(i).equalsIgnoringFingering(chord)) {
                return i;
            }
        }
        return -1;
    }
}
