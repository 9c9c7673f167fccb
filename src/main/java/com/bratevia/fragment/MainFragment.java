/*
 * Runs the main chord screen: it shows a list of chords, a drawing of the instrument neck and a
 * text line above it, and lets the user pick chords in three ways. The key/type dialog and the
 * slashed-chord dialog write their choices into App and then rebuild the list through reloadUI.
 * The wizard collects touched frets in stringsMemo and filters the tuning's chords down to the
 * ones that fit. App's chord-selected callback, registered in createLayout, updates the text and
 * neck and then also calls reloadUI, which builds a new list adapter each time and counts reloads
 * to decide when to load or show an interstitial. createLayout must have run before any other
 * method, since all of them use the views it looks up.
 */
package com.bratevia.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.bratevia.App;
import com.bratevia.MainActivity;
import com.bratevia.R;
import com.bratevia.adapters.ChordsListAdapter;
import com.bratevia.datalayer.Chord;
import com.bratevia.datalayer.ClassicChord;
import com.bratevia.datalayer.Constants;
import com.bratevia.datalayer.DataLoader;
import com.bratevia.datalayer.Favourites;
import com.bratevia.datalayer.Persistent;
import com.bratevia.datalayer.SlashedChord;
import com.bratevia.util.ChordUtil;
import com.bratevia.util.Fomento;
import com.bratevia.util.Helper;
import com.bratevia.util.ViewUtils;
import com.bratevia.view.InstrumentNeckView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Dialogs shown from here report their Dialog back through onDialogCreated; the fragment keeps it
 * so that hideLoading can dismiss it later.
 */
public class MainFragment extends Fragment implements OnDialogCreated {
	private static final String TAG = "MainFragment";

	/**
	 * Root view of the screen, assigned both inside createLayout and by onCreateView from its
	 * return value; getLayout hands it to dialogs that size themselves from it.
	 */
	private RelativeLayout layout;

	private InstrumentNeckView instrumentView;
	private ImageButton chordsSpinnerUpButton;
	private ImageButton chordsSpinnerDownButton;
	private TextView chordText;
	private ListView chordsList;
	/**
	 * Static handle to the most recently created fragment, set in onCreateView and again at the
	 * end of createLayout; getInstance returns null until a view has been built.
	 */
	public static MainFragment instance;
	/**
	 * The Dialog last reported through onDialogCreated, dismissed by hideLoading when it is not
	 * null.
	 */
	private Dialog dialog;
	/**
	 * Replaced by a new adapter every time reloadUI runs with updateList true, and null until
	 * then; getFirst, the save button and setRightHanded with forceInvalidate true all read it
	 * directly.
	 */
	private ChordsListAdapter chordsAdapter;

	private ImageButton wizardBackButton;

	private AdView mAdView;

	/**
	 * Text that opens the key/type dialog; reloadUI refreshes its label through
	 * ChordUtil.updateChordText on every call.
	 */
	TextView mChordPicker;
	/**
	 * Key name and type name from the last tap in the key/type dialog, written into App by
	 * selectKey and selectType.
	 */
	private String mChordKeyValue = "";
	private String mChordTypeValue = "";
	Dialog mChordTypeDialog;
	/**
	 * Id of the key cell that is highlighted in the open dialog, so the next tap can move the
	 * highlight away from it.
	 */
	int mPreviousKeyId;
	int mPreviousSlashedKeyId;
	/**
	 * Cell ids for whichever dialog was opened last; both dialogs clear them on open. In the
	 * slashed dialog mKeyIdList ends up holding 24 ids, the 12 keys first and then the 12 altered
	 * keys.
	 */
	List<Integer> mKeyIdList = new ArrayList<>();
	List<Integer> mTypeIdList = new ArrayList<>();
	/**
	 * The previous-id fields start at -1, meaning no cell has been highlighted yet.
	 */
	int mPreviousTypeId = -1;
	int mPreviousSlashedTypeId = -1;
	int mPreviousSlashedAlterKeyId = -1;

	/**
	 * The last non-empty result of a wizard touch; the back button resumes the wizard from a copy
	 * of it.
	 */
	private List<Chord> wizarded = null;
	/**
	 * True while the wizard owns the neck's touch listener; isWizard exposes it, and reloadUI and
	 * the save button change their behaviour on it.
	 */
	private boolean recordWizard = false;
	/**
	 * Height of the top menu, measured once after the first layout pass; 0 until then.
	 */
	private int headerOffset = 0;

	/**
	 * Set on the first pause and never cleared, so every resume after it reloads the neck's
	 * samples, while the very first resume does not.
	 */
	private boolean wasActivityPaused = false;
	/**
	 * Passed as selectFirst by selectKey and selectType and set back to true right after, so a
	 * false value from setChangeByMenu lasts for a single selection.
	 */
	private boolean changeByMenu = true;

	/**
	 * Handedness copied from Persistent in the chord-selected callback; it picks the order of the
	 * audio files the speaker button plays.
	 */
	private  boolean mRightHanded;

	/**
	 * Speaker toggle state: the tap listener sets it, and the delayed task in playSound clears it
	 * 4000 ms later.
	 */
	private boolean mIsSpeakerClicked = false;
	private ImageView mSpeakerButton;
	List<String> mAudioFiles = new ArrayList<>();

	/**
	 * Fret chosen per string in the wizard, indexed 0 to 3 after mirroring for left-handed play;
	 * Integer.MIN_VALUE marks a string with nothing selected, and a string that is not set matches
	 * any chord.
	 */
	final int[] stringsMemo = new int[4];

	/**
	 * Chords the wizard searches: the full classic plus slashed set of the current tuning, or a
	 * copy of the last result when resumed through the back button.
	 */
	private List<Chord> wizardChords = null;
	/**
	 * True when wizardChords holds the full set; false right after resuming, which makes the next
	 * touch rebuild the full set first.
	 */
	private boolean newSearch = false;

	TableLayout mTableLayout;

	/**
	 * Static, so it counts list reloads across every fragment instance; tryToShowInterstitial uses
	 * it to space out interstitials.
	 */
	private static int chordCounter = 0;
	public static boolean openedFromNotification = false;

	/**
	 * Lets callers choose whether the next key or type selection makes the first list item the
	 * current chord (true) or keeps the current one (false).
	 */
	public void setChangeByMenu(final boolean changeByMenu) {
		this.changeByMenu = changeByMenu;
	}

	public ListView getChordsList() {
		return this.chordsList;
	}

	public static MainFragment getInstance() {
		return instance;
	}

	/**
	 * Inflates the screen with no parent, adds a banner ad for non-pro users, looks up every
	 * control and wires its listener, registers the chord-selected callback with App and may start
	 * a data reload. It returns the inflated root, which is also stored in layout.
	 */
	private RelativeLayout createLayout() {
		layout = (RelativeLayout) getActivity().getLayoutInflater().inflate(R.layout.fragment_chords, null, false);
		final RelativeLayout topMenuLayout = layout.findViewById(R.id.topMenuLayout);
		final LinearLayout bottomButtonsLayout = layout.findViewById(R.id.linearLayout4);
		final LinearLayout bannerLayout = layout.findViewById(R.id.banner);
		// Non-pro users get an AdView built in code, given the unit id from resources and the
		// smart banner size and then loaded; pro users get the banner container set to GONE, so it
		// takes no space at all.
		if (!Persistent.getPersistent().isPro) {
			mAdView = new AdView(getActivity());
			bannerLayout.addView(mAdView);
			mAdView.setAdUnitId(getActivity().getResources().getString(R.string.adMobBannerId));
			mAdView.setAdSize(AdSize.SMART_BANNER);
			mAdView.loadAd(Helper.getAdsRequest());
		} else {
			bannerLayout.setVisibility(View.GONE);
		}
		mChordPicker = layout.findViewById(R.id.chordPicker);
		final ImageButton randomButton = layout.findViewById(R.id.randomButton);
		final ImageButton mustknowButton = layout.findViewById(R.id.mustknowButton);
		final ImageButton slashedButton = layout.findViewById(R.id.slashedButton);
		final ImageButton wizardButton = layout.findViewById(R.id.wizardButton);
		final ImageButton settingsButton = layout.findViewById(R.id.settingsButton);
		final ImageButton favoritesButton = layout.findViewById(R.id.favoritesButton);
		wizardBackButton = layout.findViewById(R.id.wizardBackButton);
		chordsList = layout.findViewById(R.id.chordsList);
		chordsSpinnerUpButton = layout.findViewById(R.id.chordsSpinnerUpButton);
		chordsSpinnerDownButton = layout.findViewById(R.id.chordsSpinnerDownButton);

		final LinearLayout chordInfoRootLayout = layout.findViewById(R.id.chordInfoRoot);
		final LinearLayout saveChordRootLayout = layout.findViewById(R.id.saveRoot);
		final LinearLayout helpRootLayout = layout.findViewById(R.id.helpRoot);

		this.chordText = layout.findViewById(R.id.chordTextView);
		this.chordText.setText("");
		final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		params.addRule(RelativeLayout.BELOW, chordText.getId());
		this.instrumentView = layout.findViewById(R.id.instrumentView);

		mSpeakerButton = layout.findViewById(R.id.speaker);

		// The key/type dialog is rebuilt from scratch on every tap of the picker.
		mChordPicker.setOnClickListener(view -> showChordKeyDialog());
		
		// Random leaves the wizard and hides its back button first; the new chord, picked for the
		// current tuning and pro state, becomes the selected one, and the list is rebuilt from
		// App's default selection with its first item made current.
		randomButton.setOnClickListener(view -> {
			stopWizard();
			hideWizard();
			final Chord next = App.get().getInstrument().getRandomChord(Persistent.getPersistent().selectedTuning,
					Persistent.getPersistent().isPro);
			App.get().setSelectedChord(next);
			reloadUI(true, null, true);
		});

		settingsButton.setOnClickListener(view -> {
			stopWizard();
			showDialog(new SettingsFragment());
		});

		mustknowButton.setOnClickListener(view -> {
			stopWizard();
			// The must-know dialog gets the full width and the height left over once both button
			// bars are taken out; for example, a 1200 px tall layout with a 150 px top menu and a
			// 100 px bottom bar gives 950 px.
			int offset = topMenuLayout.getMeasuredHeight() + bottomButtonsLayout.getMeasuredHeight();
			showDialog(MustKnowFragment.newInstance(getLayout().getWidth(), getLayout().getHeight() - offset));
		});

		// For pro users the wizard restarts from nothing, because stopWizard is followed by
		// startWizard, which clears stringsMemo; other users get the buy-pro dialog.
		wizardButton.setOnClickListener(view -> {
			if (Persistent.getPersistent().isPro) {
				stopWizard();
				startWizard();
			} else {
				showDialog(new BuyProDialog());
			}
		});

		// The wizard button's left padding is read once and reused for the slashed and favorites
		// buttons, so all three are laid out the same way when their pro look is applied.
		final int padding = wizardButton.getPaddingLeft();
		ViewUtils.updateWizardButton(Persistent.getPersistent().isPro, wizardButton, padding);

		// The slashed-chord dialog is pro-only in the same way as the wizard.
		slashedButton.setOnClickListener(view -> {
			if (Persistent.getPersistent().isPro) {
				stopWizard();
				showSlashedChordsDialog();
			} else {
				showDialog(new BuyProDialog());
			}
		});

		ViewUtils.updateSlashedButton(Persistent.getPersistent().isPro, slashedButton, padding);

		// Read once when the layout is built; the favorites and save listeners capture this value,
		// so a later change reaches them only when the layout is built again.
		final boolean useFav = Persistent.canUseFavoriteChordsFeature();
		favoritesButton.setOnClickListener(view -> {
			stopWizard();
			showDialog(useFav ? new FavouritesFragment() : new BuyProDialog());
		});

		ViewUtils.updateFavoritesButton(Persistent.getPersistent().isPro, favoritesButton, padding);
		ViewUtils.updateProTextIfNeeded(Persistent.getPersistent().isPro, layout);


		// The first tap marks the speaker as selected and plays the chord; a tap while it is still
		// selected only clears the flag, and the delayed task in playSound restores the default
		// background in either case.
		mSpeakerButton.setOnClickListener(v -> {
			mIsSpeakerClicked = !mIsSpeakerClicked;
			if (mIsSpeakerClicked) {
				mSpeakerButton.setBackground(getResources().getDrawable(R.drawable.rounded_bg_selected));
				playSound();
			}
		});

		helpRootLayout.setOnClickListener(view -> {
			stopWizard();
			showDialog(new HelpFragment());
		});
		chordInfoRootLayout.setOnClickListener(view -> showDialog(new ChordInfoFragment()));
		// Saves the current chord as a favourite together with the selected tuning and writes
		// Persistent at once. In the wizard the first listed result is saved instead, and an empty
		// list only shows a toast; slashed chords are refused with their own message.
		saveChordRootLayout.setOnClickListener(view -> {
			final MainActivity activity = (MainActivity) getActivity();
			if (!useFav) {
				showDialog(new BuyProDialog());
				return;
			}
			Chord toSave = App.get().getActualChord();
			if (recordWizard) {
				if (this.chordsAdapter.isEmpty()) {
					Toast.makeText(activity, getActivity().getResources().getString(R.string.mfNothingSaved),
							Toast.LENGTH_SHORT).show();
					return;
				}
				toSave = (Chord) this.chordsAdapter.getItem(0);
			}
			if (toSave instanceof SlashedChord) {
				Toast.makeText(activity, activity.getResources().getString(R.string.slashed_cannot_save),
						Toast.LENGTH_SHORT).show();
				return;
			}
			Persistent.getPersistent().favourites.chords.add(new Favourites.FavChord(toSave, Persistent.getPersistent().selectedTuning));
			Persistent.getPersistent().save();
			Toast.makeText(activity, String.format(getActivity().getResources().getString(R.string.mfChordSavedFormat), toSave.toString()), Toast.LENGTH_SHORT).show();
		});

		// Each arrow scrolls the list one row past the edge of the visible range, so one tap
		// reveals one more row.
		chordsSpinnerUpButton.setOnClickListener(view -> chordsList.smoothScrollToPosition(chordsList.getFirstVisiblePosition() - 1));
		chordsSpinnerDownButton.setOnClickListener(view -> chordsList.smoothScrollToPosition(chordsList.getLastVisiblePosition() + 1));

		// App calls this whenever the selected chord changes. Display type and handedness are
		// reapplied from Persistent on every call. A slashed chord or a null chord rebuilds the
		// list from an empty list instead of App's default list; a classic chord rebuilds it from
		// the default list.
		App.get().setOnChordSelected((chord, updateList, selectFirst) -> {
			final String tuning = App.get().getInstrument().getChordsName(Persistent.getPersistent().selectedTuning);
			setDisplayType(Persistent.getPersistent().displayType);
			// With forceInvalidate false the change is posted to the neck view's queue, so it runs
			// after this callback returns and reaches the adapter that reloadUI installs further
			// down.
			setRightHanded(Persistent.getPersistent().rightHanded, false);
			mRightHanded = Persistent.getPersistent().rightHanded;
			if (chord != null) {
				final String chordName = ChordUtil.formatChordText(chord.toString());
				// The chord name and its position text are shown in two colours through
				// Html.fromHtml.
				final String text = String.format("<font color=#ffffff>%s </font><font color=#bef202> ( %s )</font>",
						chordName, chord.getPositionText());
				chordText.setText(Html.fromHtml(text));
				instrumentView.setCurrentTuning(tuning);
				instrumentView.setChord(chord);
				if (chord instanceof SlashedChord) {
					reloadUI(updateList, new ArrayList<>(), selectFirst);
				} else {
					reloadUI(updateList, null, selectFirst);
				}
			} else {
				instrumentView.setCurrentTuning(tuning);
				instrumentView.setChord(null);
				chordText.setText("");
				reloadUI(updateList, new ArrayList<>(), selectFirst);
			}
		});

		// Sizes are 0 until the first layout pass, so the top menu height is read in a one-shot
		// global layout listener that removes itself on its first call.
		final ViewTreeObserver obs = chordText.getViewTreeObserver();
		if (obs.isAlive()) {
			obs.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					chordText.getViewTreeObserver().removeOnGlobalLayoutListener(this);
					headerOffset = topMenuLayout.getHeight();
				}
			});
		}

		// When the activity allows a reload, a DataLoader is started with an empty argument and a
		// callback that does nothing, and the reload is marked complete as soon as the loader has
		// been started.
		if (((MainActivity) getActivity()).canReloadData()) {
			new DataLoader(() -> {

			}).execute("");
			((MainActivity) getActivity()).reloadDataComplete();
		}
		// Set again here, so getInstance points at this fragment even when createLayout is reached
		// without going through onCreateView.
		MainFragment.instance = this;
		return layout;
	}

	/**
	 * The inflater and container passed in are not used; createLayout inflates its own view and
	 * assigns layout itself, and the same object is stored again from its return value.
	 */
	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		instance = this;
		layout = createLayout();
		return layout;
	}

	public RelativeLayout getLayout() {
		return layout;
	}

	/**
	 * Besides keeping the dialog for hideLoading, each reported dialog is logged as an analytics
	 * screen named after this class.
	 */
	@Override
	public void onDialogCreated(final Dialog dialog) {
		this.dialog = dialog;
		App.get().sendAnalyticsScreen(getActivity(), getClass().getName());
	}

	/**
	 * Samples are reloaded only if the fragment has been paused at least once since it was
	 * created.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (wasActivityPaused) {
			instrumentView.reloadSamples();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		wasActivityPaused = true;
	}

	/**
	 * The AdView exists only for non-pro users, hence the null check; the audio players are
	 * released before the fragment itself is torn down.
	 */
	@Override
	public void onDestroy() {
		if (mAdView != null) {
			mAdView.destroy();
		}
		ChordUtil.releasePlayersIfNeeded();
		super.onDestroy();
	}

	/**
	 * Clearing every string to Integer.MIN_VALUE starts a new search with nothing selected, and
	 * the full chord set is loaded.
	 */
	private void startWizard() {
		Arrays.fill(stringsMemo, Integer.MIN_VALUE);
		continueWizard(true);
	}

	/**
	 * Puts the wizard in control of the neck: the speaker's container is hidden, a prompt replaces
	 * the chord text, the neck drops its chord and selections, and the frets kept in stringsMemo
	 * are selected again. When newSearch is false the remembered frets and the last result come
	 * back, which is how the back button resumes.
	 */
	private void continueWizard(final boolean newSearch) {
		recordWizard = true;
		((View) mSpeakerButton.getParent()).setVisibility(View.GONE);
		final String tuning = App.get().getInstrument().getChordsName(Persistent.getPersistent().selectedTuning);
		chordText.setText(getActivity().getResources().getString(R.string.mfPleaseSelectYouNotes));
		this.instrumentView.setCurrentTuning(tuning);
		this.instrumentView.setChord(null);
		this.instrumentView.unselectStrings();

		for (int i = 0; i < stringsMemo.length; i++) {
			final int f = stringsMemo[i];
			if (f != Integer.MIN_VALUE) {
				instrumentView.select(i, f);
			}
		}

		if (newSearch) {
			// The search set is the current tuning's classic chords plus its slashed chords; a
			// tuning with no slashed array contributes classic chords only.
			wizardChords = new ArrayList<>(Arrays.asList(App.get().getInstrument().getTuningByName(instrumentView.getCurrentTuning()).getChords("classic")));
			final Chord[] chordsTmp =  App.get().getInstrument().getTuningByName(instrumentView.getCurrentTuning()).getChords("slashed");
			if (chordsTmp != null) {
				wizardChords.addAll(Arrays.asList(chordsTmp));
			}
		} else {
			// Resuming restores the last non-empty result set, as a copy, so the next touch does
			// not clear the saved one.
			wizardChords = wizarded == null ? null : new ArrayList<>(wizarded);
		}
		// Tells the touch listener whether wizardChords is the full set or a narrowed copy that
		// has to be rebuilt first.
		this.newSearch = newSearch;
		// From here on, touches on the neck go to wizardListener instead of the neck's default
		// behaviour.
		this.instrumentView.setFretTouchListener(wizardListener);
	}

	/**
	 * Does nothing unless the wizard is running; otherwise it gives the neck its touch listener
	 * back, resets changeByMenu and shows the speaker's container again.
	 */
	public void stopWizard() {
		if (recordWizard) {
			this.instrumentView.setFretTouchListener(null);
			recordWizard = false;
			changeByMenu = true;
			((View) mSpeakerButton.getParent()).setVisibility(View.VISIBLE);
		}
	}

	/**
	 * At most one fragment tagged "dialog" is shown at a time: any existing one is removed inside
	 * the same transaction, and the transaction goes on the back stack so Back closes the new
	 * dialog.
	 */
	public void showDialog(final DialogFragment dialogFragment) {
		final FragmentTransaction ft = requireActivity().getSupportFragmentManager().beginTransaction();
		final Fragment prev = requireActivity().getSupportFragmentManager().findFragmentByTag("dialog");
		if (prev != null) {
			ft.remove(prev);
		}
		ft.addToBackStack(null);
		dialogFragment.show(ft, "dialog");
		App.get().sendAnalyticsScreen(getActivity(), getClass().getName());
	}

	/**
	 * Each fret touch toggles one string's selection, filters wizardChords against all selected
	 * strings, shows either the number of matches or the touched frets, and rebuilds the list from
	 * the matches.
	 */
	private final InstrumentNeckView.OnFretTouchListener wizardListener = new InstrumentNeckView.OnFretTouchListener() {
		@Override
		public void touchFretListener(final int string, final int fret) {
			final List<Chord> founded = new ArrayList<>();

			if (wizardChords != null) {
				int stringNum = string;
				// After a resume the set holds only the last matches, but changing a fret can
				// widen the search (clearing a string, for instance), so the first touch goes back
				// to the full classic and slashed set and marks it as full.
				if (!newSearch) {
					wizardChords.clear();
					wizardChords =  new ArrayList<Chord>(Arrays.asList(App.get().getInstrument().getTuningByName(instrumentView.getCurrentTuning()).getChords("classic")));

					final Chord[] chordsTmp =  App.get().getInstrument().getTuningByName(instrumentView.getCurrentTuning()).getChords("slashed");
					if (chordsTmp != null) {
						wizardChords.addAll(Arrays.asList(chordsTmp));
					}
					newSearch = true;
				}
				// Left-handed layout mirrors the string order
				if (!Persistent.getPersistent().rightHanded) {
					// With the neck mirrored, screen string 0 is stored as 3 and 1 as 2, so
					// stringsMemo always uses the right-handed order.
					stringNum = 3 - string;
				}

				// Touching the selected fret again clears that string; touching any other fret
				// moves the string's selection there, so each string holds at most one fret.
				if (instrumentView.isSet(stringNum, fret)) {
					stringsMemo[stringNum] = Integer.MIN_VALUE;
					instrumentView.unselectString(stringNum);
				} else {
					stringsMemo[stringNum] = fret;
					instrumentView.unselectString(stringNum);
					instrumentView.select(stringNum, fret);
				}
				instrumentView.invalidate();
				// A chord matches when its position has at least four entries and every set string
				// equals the chord's fret on it. For example stringsMemo {unset, 2, unset, 0}
				// matches position {0, 2, 2, 0} but not {0, 2, 2, 1}, and a three-entry position
				// never matches.
				for (Chord chord : wizardChords) {
					final int[] notes = chord.getPosition();
					boolean isOk = notes.length >= stringsMemo.length;
					for (int s = 0; s < stringsMemo.length && s < notes.length; s++) {
						if (stringsMemo[s] != Integer.MIN_VALUE && stringsMemo[s] != notes[s]) {
							isOk = false;
							break;
						}
					}

					if (isOk) {
						founded.add(chord);
					}
				}

			} else {
				Log.e("Wizard", "WizardChords is null");
			}


			// Only a non-empty result replaces wizarded, so the back button always returns to the
			// last search that found something.
			if (!founded.isEmpty()) {
				String foundText = "<font color=#ffffff>" + String.format(getActivity().getResources().getString(R.string.mfFoundChordsCount), founded.size() + "") + "</font>";
				chordText.setText(Html.fromHtml(foundText));
				wizarded = founded;

			} else {

				// The not-found text lists the four frets, showing x for a string that is unset or
				// holds -1; for example {unset, 2, -1, 0} reads "x 2 x 0".
				String fretsText = (stringsMemo[0] == Integer.MIN_VALUE || stringsMemo[0] == -1)? "x" : stringsMemo[0] + "";
				fretsText += " " + ((stringsMemo[1] == Integer.MIN_VALUE || stringsMemo[1] == -1)? "x" : stringsMemo[1] + "");
				fretsText += " " + ((stringsMemo[2] == Integer.MIN_VALUE || stringsMemo[2] == -1)? "x" : stringsMemo[2] + "");
				fretsText += " " + ((stringsMemo[3] == Integer.MIN_VALUE || stringsMemo[3] == -1)? "x" : stringsMemo[3] + "");

				final String notFoundText = "<font color=#ffffff>"
						+ getActivity().getResources().getString(R.string.mfNotFoundChordsCount) + "</font>" +
						"<font color=#bef202> ( " + fretsText + " )" + "</font>";
				chordText.setText(Html.fromHtml(notFoundText));
			}
			// The list is rebuilt from the matches, which may be empty, without selecting the
			// first; because recordWizard is true, reloadUI also leaves the neck and the current
			// chord alone.
			reloadUI(true, founded, false);

		}
	};

	/**
	 * Rebuilds the default list with its first item made current and then dismisses the dialog
	 * kept from onDialogCreated; any exception from either step is swallowed, so this method never
	 * throws.
	 */
	public void hideLoading() {
		try {
			reloadUI(true, null, true);
			if (dialog != null) {
				dialog.dismiss();
			}
		} catch (final Exception e) {
		}
	}

	/**
	 * 0 until the top menu has been laid out once.
	 */
	public int getHeaderOffset() {
		return headerOffset;
	}

	/**
	 * Runs on every list rebuild. A rebuild caused by a key tap is skipped once and not counted.
	 * Otherwise, after opening from a notification, count 0 loads an interstitial and count 1
	 * shows it; in every other case a count that divides evenly by the constant shows one and a
	 * remainder of 5 loads one ahead of time. Without a notification, count 0 therefore shows at
	 * once, and the count goes up after each check.
	 */
	private void tryToShowInterstitial() {
		if (keySelected) {
			keySelected = false;
		} else {
			if (openedFromNotification && chordCounter == 1) {
				Fomento.get().showInterstitial(requireActivity());
			} else if (openedFromNotification && chordCounter == 0) {
				Fomento.get().initInterstitial(requireActivity());
			} else if (chordCounter % Constants.CHORD_INTERSTITIAL_COUNTER == 0) {
				Fomento.get().showInterstitial(requireActivity());
			} else if (chordCounter % Constants.CHORD_INTERSTITIAL_COUNTER == 5) {
				Fomento.get().initInterstitial(requireActivity());
			}
			chordCounter++;
		}
	}

	/**
	 * Set by selectKey and cleared by the next tryToShowInterstitial call, so the rebuild that
	 * follows a key tap does not count toward an interstitial.
	 */
	boolean keySelected = false;

	/**
	 * Always refreshes the picker label. With updateList true it also counts the reload for
	 * interstitials, builds a new adapter from chords (or from App's selected classic chords when
	 * chords is null), and then either makes the first item current (selectFirst) or, outside the
	 * wizard, highlights the current chord wherever it appears in the new list.
	 */
	public void reloadUI(final boolean updateList, final List<Chord> chords, final boolean selectFirst) {
		ChordUtil.updateChordText(mChordPicker, mIsSlashed);
		if (updateList) {
			tryToShowInterstitial();
			chordsAdapter = new ChordsListAdapter(this, chords == null ? App.get().getSelected(ClassicChord.class) : chords);
			this.chordsList.setAdapter(chordsAdapter);
			// The scroll listener is set again along with each new adapter and hides the arrow
			// images at the two ends of the list.
			chordsList.setOnScrollListener(new AbsListView.OnScrollListener() {
				@Override
				public void onScrollStateChanged(final AbsListView view, final int scrollState) {
				}

				@Override
				public void onScroll(final AbsListView view, final int firstVisibleItem, final int visibleItemCount,
						final int totalItemCount) {
					if (firstVisibleItem == 0) {
						chordsSpinnerUpButton.setImageBitmap(null);
					} else {
						chordsSpinnerUpButton.setImageResource(R.drawable.up);
					}

					// The down arrow is hidden once the first visible row is within four rows of
					// the end; for example, with 20 rows it disappears when row 16 is at the top.
					if (firstVisibleItem >= totalItemCount - 4) {
						chordsSpinnerDownButton.setImageBitmap(null);
					} else {
						chordsSpinnerDownButton.setImageResource(R.drawable.down);
					}
				}
			});
			if (selectFirst) {
				// The first item becomes the current chord, even when it is null, without the
				// other two actions the two false flags turn off; postSelect runs only for a real
				// item.
				Chord item = (Chord) chordsAdapter.getItem(0);
				App.get().setActualChord(item, false, false);
				if (item != null) {
					chordsAdapter.postSelect(0);
				}
			} else {
				if (!isWizard()) {
					instrumentView.setChord(App.get().getActualChord());
					// A current chord that is not in the new list gives a negative index and
					// nothing is checked.
					int index = chordsAdapter.getChordIndex(App.get().getActualChord());
					Log.d(TAG, "index " + index);
					if (index >= 0) {
						chordsList.setItemChecked(index, true);
						chordsAdapter.postSelect(index);
					}
				}
			}
		}
	}

	/**
	 * Shows the back button and sets its action: hide the button, resume the wizard from the last
	 * non-empty result and the remembered frets, list that result, and scroll the neck to the
	 * chord.
	 */
	public void backWizard() {
		wizardBackButton.setVisibility(View.VISIBLE);
		wizardBackButton.setOnClickListener(view -> {
			wizardBackButton.setVisibility(View.GONE);
			continueWizard(false);
			reloadUI(true, wizardChords, false);
			instrumentView.scrollToChord();
		});
	}

	/**
	 * Hides the back button only if it is showing, so a hidden button is left untouched.
	 */
	public void hideWizard() {
		if (wizardBackButton.getVisibility() == View.VISIBLE) {
			wizardBackButton.setVisibility(View.GONE);
		}
	}

	public InstrumentNeckView getInstrumentView() {
		return instrumentView;
	}

	/**
	 * With forceInvalidate true the neck and the list adapter are updated at once, which needs
	 * chordsAdapter to exist already; with false both updates are posted to the neck view's queue
	 * and run after the current work is done.
	 */
	public void setRightHanded(final boolean rightHanded, final boolean forceInvalidate) {
		if (forceInvalidate){
			instrumentView.setRightHanded(rightHanded, forceInvalidate);
			chordsAdapter.setLeftHanded(rightHanded);
		} else {
			instrumentView.post(() -> {
				instrumentView.setRightHanded(rightHanded, forceInvalidate);
				chordsAdapter.setLeftHanded(rightHanded);
			});
		}
	}

	public void setDisplayType(final int displayType) {
		this.instrumentView.setDisplayType(displayType);
	}

	public boolean isWizard() {
		return recordWizard;
	}

	/**
	 * Returns the first chord in the current list, or null when the list is empty; the adapter
	 * must already exist.
	 */
	public Chord getFirst() {
		if (!chordsAdapter.isEmpty()) {
			return (Chord) chordsAdapter.getItem(0);
		}
		return null;
	}

	/**
	 * Builds a new key/type dialog on every call. All twelve key cells and 26 type cells share
	 * onClickListener; their ids are recorded in a fixed order, and the current key and type are
	 * found from those lists and highlighted. Labels are changed for the notation setting before
	 * ChordUtil edits the key texts.
	 */
	private void showChordKeyDialog() {
		mKeyIdList.clear();
		mTypeIdList.clear();
		mChordTypeDialog = new Dialog(getActivity());
		mChordTypeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mChordTypeDialog.setContentView(R.layout.table_chord_types);
		// The dialog takes the full width and a height that fits the table.
		mChordTypeDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		mTableLayout = mChordTypeDialog.findViewById(R.id.table_layout);

		TextView mKeyA = mTableLayout.findViewById(R.id.A);
		mKeyA.setOnClickListener(onClickListener);
		TextView mKeyBb = mTableLayout.findViewById(R.id.Bb);
		mKeyBb.setOnClickListener(onClickListener);
		TextView mKeyB = mTableLayout.findViewById(R.id.B);
		mKeyB.setOnClickListener(onClickListener);
		TextView mKeyC = mTableLayout.findViewById(R.id.C);
		mKeyC.setOnClickListener(onClickListener);
		TextView mKeyDb = mTableLayout.findViewById(R.id.Db);
		mKeyDb.setOnClickListener(onClickListener);
		TextView mKeyD = mTableLayout.findViewById(R.id.D);
		mKeyD.setOnClickListener(onClickListener);
		TextView mKeyEb = mTableLayout.findViewById(R.id.Eb);
		mKeyEb.setOnClickListener(onClickListener);
		TextView mKeyE = mTableLayout.findViewById(R.id.E);
		mKeyE.setOnClickListener(onClickListener);
		TextView mKeyF = mTableLayout.findViewById(R.id.F);
		mKeyF.setOnClickListener(onClickListener);
		TextView mKeyGb = mTableLayout.findViewById(R.id.Gb);
		mKeyGb.setOnClickListener(onClickListener);
		TextView mKeyG = mTableLayout.findViewById(R.id.G);
		mKeyG.setOnClickListener(onClickListener);
		TextView mKeyAb = mTableLayout.findViewById(R.id.Ab);
		mKeyAb.setOnClickListener(onClickListener);

		mKeyIdList.add(mKeyA.getId());
		mKeyIdList.add(mKeyBb.getId());
		mKeyIdList.add(mKeyB.getId());
		mKeyIdList.add(mKeyC.getId());
		mKeyIdList.add(mKeyDb.getId());
		mKeyIdList.add(mKeyD.getId());
		mKeyIdList.add(mKeyEb.getId());
		mKeyIdList.add(mKeyE.getId());
		mKeyIdList.add(mKeyF.getId());
		mKeyIdList.add(mKeyGb.getId());
		mKeyIdList.add(mKeyG.getId());
		mKeyIdList.add(mKeyAb.getId());

		// The id ChordUtil.checkKey returns is highlighted and also stored as mPreviousKeyId, so
		// the first tap can move the highlight away from it.
		mPreviousKeyId = ChordUtil.checkKey(mKeyIdList);
		ChordUtil.selectCurrentKey(mTableLayout.findViewById(mPreviousKeyId));
		TextView mTypeBlank = mTableLayout.findViewById(R.id.triad_major);
		mTypeBlank.setOnClickListener(onClickListener);
		TextView mType7 = mTableLayout.findViewById(R.id.seventh_7);
		mType7.setOnClickListener(onClickListener);
		TextView mTypeSus2 = mTableLayout.findViewById(R.id.suspended_sus2);
		mTypeSus2.setOnClickListener(onClickListener);
		TextView mType9 = mTableLayout.findViewById(R.id.extended_9);
		mType9.setOnClickListener(onClickListener);
		TextView mType6 = mTableLayout.findViewById(R.id.added_6);
		mType6.setOnClickListener(onClickListener);
		TextView mTypeM = mTableLayout.findViewById(R.id.triad_m);
		mTypeM.setOnClickListener(onClickListener);
		TextView mTypeM7 = mTableLayout.findViewById(R.id.seventh_m7);
		mTypeM7.setOnClickListener(onClickListener);
		TextView mTypeSus4 = mTableLayout.findViewById(R.id.suspended_sus4);
		mTypeSus4.setOnClickListener(onClickListener);
		TextView mTypeMaj9 = mTableLayout.findViewById(R.id.extended_maj9);
		mTypeMaj9.setOnClickListener(onClickListener);
		TextView mTypeM6 = mTableLayout.findViewById(R.id.added_m6);
		mTypeM6.setOnClickListener(onClickListener);
		TextView mTypeAug = mTableLayout.findViewById(R.id.triad_aug);
		mTypeAug.setOnClickListener(onClickListener);
		TextView mTypeMaj7 = mTableLayout.findViewById(R.id.seventh_maj7);
		mTypeMaj7.setOnClickListener(onClickListener);
		TextView mType7sus2 = mTableLayout.findViewById(R.id.suspended_7sus2);
		mType7sus2.setOnClickListener(onClickListener);
		TextView mType11 = mTableLayout.findViewById(R.id.extended_11);
		mType11.setOnClickListener(onClickListener);
		TextView mTypeAdd9 = mTableLayout.findViewById(R.id.added_add9);
		mTypeAdd9.setOnClickListener(onClickListener);
		TextView mTypeDim = mTableLayout.findViewById(R.id.triad_dim);
		mTypeDim.setOnClickListener(onClickListener);
		TextView mTypeAug7 = mTableLayout.findViewById(R.id.seventh_aug7);
		mTypeAug7.setOnClickListener(onClickListener);
		TextView mType7Sus4 = mTableLayout.findViewById(R.id.suspended_7sus4);
		mType7Sus4.setOnClickListener(onClickListener);
		TextView mTypeM11 = mTableLayout.findViewById(R.id.extended_m11);
		mTypeM11.setOnClickListener(onClickListener);
		TextView mTypeM9 = mTableLayout.findViewById(R.id.added_m9);
		mTypeM9.setOnClickListener(onClickListener);
		TextView mType7Dim = mTableLayout.findViewById(R.id.seventh_dim7);
		mType7Dim.setOnClickListener(onClickListener);
		TextView mType13 = mTableLayout.findViewById(R.id.extended_13);
		mType13.setOnClickListener(onClickListener);
		TextView mTypeMMaj7 = mTableLayout.findViewById(R.id.seventh_mMaj7);
		mTypeMMaj7.setOnClickListener(onClickListener);
		TextView mTypeM13 = mTableLayout.findViewById(R.id.extended_m13);
		mTypeM13.setOnClickListener(onClickListener);
		TextView mTypeOther5 = mTableLayout.findViewById(R.id.other_5);
		mTypeOther5.setOnClickListener(onClickListener);
		TextView mTypeM7b5 = mTableLayout.findViewById(R.id.seventh_m7_b7);
		mTypeM7b5.setOnClickListener(onClickListener);

		mTypeIdList.add(mTypeBlank.getId());
		mTypeIdList.add(mType7.getId());
		mTypeIdList.add(mTypeSus2.getId());
		mTypeIdList.add(mType9.getId());
		mTypeIdList.add(mType6.getId());
		mTypeIdList.add(mTypeM.getId());
		mTypeIdList.add(mTypeM7.getId());
		mTypeIdList.add(mTypeSus4.getId());
		mTypeIdList.add(mTypeMaj9.getId());
		mTypeIdList.add(mTypeM6.getId());
		mTypeIdList.add(mTypeAug.getId());
		mTypeIdList.add(mTypeMaj7.getId());
		mTypeIdList.add(mType7sus2.getId());
		mTypeIdList.add(mType11.getId());
		mTypeIdList.add(mTypeAdd9.getId());
		mTypeIdList.add(mTypeDim.getId());
		mTypeIdList.add(mTypeAug7.getId());
		mTypeIdList.add(mType7Sus4.getId());
		mTypeIdList.add(mTypeM11.getId());
		mTypeIdList.add(mTypeM9.getId());
		mTypeIdList.add(mType7Dim.getId());
		mTypeIdList.add(mType13.getId());
		mTypeIdList.add(mTypeMMaj7.getId());
		mTypeIdList.add(mTypeM13.getId());
		mTypeIdList.add(mTypeOther5.getId());
		mTypeIdList.add(mTypeM7b5.getId());

		// The type gets the same treatment as the key: the returned id is highlighted and stored
		// as the previous id.
		mPreviousTypeId = ChordUtil.checkType(mTypeIdList);
		ChordUtil.selectCurrentType(mTableLayout.findViewById(mPreviousTypeId));

		Button close = mTableLayout.findViewById(R.id.close);
		close.setOnClickListener(onClickListener);

		int notationKey = App.get().getSelectedNotationKey();

		// Notation setting 1 relabels B as H; setting 2 switches the natural notes to solfège
		// names; any other value keeps the letters from the layout.
		switch (notationKey) {
			case 1:
				mKeyB.setText("H");
				break;
			case 2:
				mKeyA.setText("La");
				mKeyB.setText("Si");
				mKeyC.setText("Do");
				mKeyD.setText("Re");
				mKeyE.setText("Mi");
				mKeyF.setText("Fa");
				mKeyG.setText("Sol");
				break;
		}
		// Runs after the labels above are set, so its text changes act on the labels in the
		// selected notation.
		ChordUtil.replaceSlashedChordsTextNormalDialog(mTableLayout, mKeyIdList);

		mChordTypeDialog.show();
	}

	/**
	 * Maps the tapped cell to a key or type name, moves the highlight from the previous cell of
	 * that group to the tapped one, and records it. A key tap keeps the dialog open and only
	 * rebuilds the list, a type tap closes it, and Close just closes it.
	 */
	public View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			int id = view.getId();
			if (id == R.id.A) {
				mChordKeyValue = "A";
				ChordUtil.highlightView(mTableLayout, mPreviousKeyId, view.getId());
				mPreviousKeyId = view.getId();
				selectKey();
			} else if (id == R.id.Bb) {
				mChordKeyValue = "Bb";
				ChordUtil.highlightView(mTableLayout, mPreviousKeyId, view.getId());
				mPreviousKeyId = view.getId();
				selectKey();
			} else if (id == R.id.B) {
				mChordKeyValue = "B";
				ChordUtil.highlightView(mTableLayout, mPreviousKeyId, view.getId());
				mPreviousKeyId = view.getId();
				selectKey();
			} else if (id == R.id.C) {
				mChordKeyValue = "C";
				ChordUtil.highlightView(mTableLayout, mPreviousKeyId, view.getId());
				mPreviousKeyId = view.getId();
				selectKey();
			} else if (id == R.id.Db) {
				mChordKeyValue = "Db";
				ChordUtil.highlightView(mTableLayout, mPreviousKeyId, view.getId());
				mPreviousKeyId = view.getId();
				selectKey();
			} else if (id == R.id.D) {
				mChordKeyValue = "D";
				ChordUtil.highlightView(mTableLayout, mPreviousKeyId, view.getId());
				mPreviousKeyId = view.getId();
				selectKey();
			} else if (id == R.id.Eb) {
				mChordKeyValue = "Eb";
				ChordUtil.highlightView(mTableLayout, mPreviousKeyId, view.getId());
				mPreviousKeyId = view.getId();
				selectKey();
			} else if (id == R.id.E) {
				mChordKeyValue = "E";
				ChordUtil.highlightView(mTableLayout, mPreviousKeyId, view.getId());
				mPreviousKeyId = view.getId();
				selectKey();
			} else if (id == R.id.F) {
				mChordKeyValue = "F";
				ChordUtil.highlightView(mTableLayout, mPreviousKeyId, view.getId());
				mPreviousKeyId = view.getId();
				selectKey();
			} else if (id == R.id.Gb) {
				mChordKeyValue = "Gb";
				ChordUtil.highlightView(mTableLayout, mPreviousKeyId, view.getId());
				mPreviousKeyId = view.getId();
				selectKey();
			} else if (id == R.id.G) {
				mChordKeyValue = "G";
				ChordUtil.highlightView(mTableLayout, mPreviousKeyId, view.getId());
				mPreviousKeyId = view.getId();
				selectKey();
			} else if (id == R.id.Ab) {
				mChordKeyValue = "Ab";
				ChordUtil.highlightView(mTableLayout, mPreviousKeyId, view.getId());
				mPreviousKeyId = view.getId();
				selectKey();
			} else if (id == R.id.triad_major) {
				mChordTypeValue = "major";
				ChordUtil.highlightView(mTableLayout, mPreviousTypeId, view.getId());
				mPreviousTypeId = view.getId();
				selectType();
			} else if (id == R.id.seventh_7) {
				mChordTypeValue = "7";
				ChordUtil.highlightView(mTableLayout, mPreviousTypeId, view.getId());
				mPreviousTypeId = view.getId();
				selectType();
			} else if (id == R.id.suspended_sus2) {
				mChordTypeValue = "sus2";
				ChordUtil.highlightView(mTableLayout, mPreviousTypeId, view.getId());
				mPreviousTypeId = view.getId();
				selectType();
			} else if (id == R.id.extended_9) {
				mChordTypeValue = "9";
				ChordUtil.highlightView(mTableLayout, mPreviousTypeId, view.getId());
				mPreviousTypeId = view.getId();
				selectType();
			} else if (id == R.id.added_6) {
				mChordTypeValue = "6";
				ChordUtil.highlightView(mTableLayout, mPreviousTypeId, view.getId());
				mPreviousTypeId = view.getId();
				selectType();
			} else if (id == R.id.triad_m) {
				mChordTypeValue = "m";
				ChordUtil.highlightView(mTableLayout, mPreviousTypeId, view.getId());
				mPreviousTypeId = view.getId();
				selectType();
			} else if (id == R.id.seventh_m7) {
				mChordTypeValue = "m7";
				ChordUtil.highlightView(mTableLayout, mPreviousTypeId, view.getId());
				mPreviousTypeId = view.getId();
				selectType();
			} else if (id == R.id.suspended_sus4) {
				mChordTypeValue = "sus4";
				ChordUtil.highlightView(mTableLayout, mPreviousTypeId, view.getId());
				mPreviousTypeId = view.getId();
				selectType();
			} else if (id == R.id.extended_maj9) {
				mChordTypeValue = "maj9";
				ChordUtil.highlightView(mTableLayout, mPreviousTypeId, view.getId());
				mPreviousTypeId = view.getId();
				selectType();
			} else if (id == R.id.added_m6) {
				mChordTypeValue = "m6";
				ChordUtil.highlightView(mTableLayout, mPreviousTypeId, view.getId());
				mPreviousTypeId = view.getId();
				selectType();
			} else if (id == R.id.triad_aug) {
				mChordTypeValue = "aug";
				ChordUtil.highlightView(mTableLayout, mPreviousTypeId, view.getId());
				mPreviousTypeId = view.getId();
				selectType();
			} else if (id == R.id.seventh_maj7) {
				mChordTypeValue = "maj7";
				ChordUtil.highlightView(mTableLayout, mPreviousTypeId, view.getId());
				mPreviousTypeId = view.getId();
				selectType();
			} else if (id == R.id.suspended_7sus2) {
				mChordTypeValue = "7sus2";
				ChordUtil.highlightView(mTableLayout, mPreviousTypeId, view.getId());
				mPreviousTypeId = view.getId();
				selectType();
			} else if (id == R.id.extended_11) {
				mChordTypeValue = "11";
				ChordUtil.highlightView(mTableLayout, mPreviousTypeId, view.getId());
				mPreviousTypeId = view.getId();
				selectType();
			} else if (id == R.id.added_add9) {
				mChordTypeValue = "add9";
				ChordUtil.highlightView(mTableLayout, mPreviousTypeId, view.getId());
				mPreviousTypeId = view.getId();
				selectType();
			} else if (id == R.id.triad_dim) {
				mChordTypeValue = "dim";
				ChordUtil.highlightView(mTableLayout, mPreviousTypeId, view.getId());
				mPreviousTypeId = view.getId();
				selectType();
			} else if (id == R.id.seventh_aug7) {
				mChordTypeValue = "aug7";
				ChordUtil.highlightView(mTableLayout, mPreviousTypeId, view.getId());
				mPreviousTypeId = view.getId();
				selectType();
			} else if (id == R.id.suspended_7sus4) {
				mChordTypeValue = "7sus4";
				ChordUtil.highlightView(mTableLayout, mPreviousTypeId, view.getId());
				mPreviousTypeId = view.getId();
				selectType();
			} else if (id == R.id.extended_m11) {
				mChordTypeValue = "m11";
				ChordUtil.highlightView(mTableLayout, mPreviousTypeId, view.getId());
				mPreviousTypeId = view.getId();
				selectType();
			} else if (id == R.id.added_m9) {
				mChordTypeValue = "m9";
				ChordUtil.highlightView(mTableLayout, mPreviousTypeId, view.getId());
				mPreviousTypeId = view.getId();
				selectType();
			} else if (id == R.id.seventh_dim7) {
				mChordTypeValue = "dim7";
				ChordUtil.highlightView(mTableLayout, mPreviousTypeId, view.getId());
				mPreviousTypeId = view.getId();
				selectType();
			} else if (id == R.id.extended_13) {
				mChordTypeValue = "13";
				ChordUtil.highlightView(mTableLayout, mPreviousTypeId, view.getId());
				mPreviousTypeId = view.getId();
				selectType();
			} else if (id == R.id.seventh_mMaj7) {
				mChordTypeValue = "mMaj7";
				ChordUtil.highlightView(mTableLayout, mPreviousTypeId, view.getId());
				mPreviousTypeId = view.getId();
				selectType();
			} else if (id == R.id.extended_m13) {
				mChordTypeValue = "m13";
				ChordUtil.highlightView(mTableLayout, mPreviousTypeId, view.getId());
				mPreviousTypeId = view.getId();
				selectType();
			} else if (id == R.id.other_5) {
				mChordTypeValue = "5";
				ChordUtil.highlightView(mTableLayout, mPreviousTypeId, view.getId());
				mPreviousTypeId = view.getId();
				selectType();
			} else if (id == R.id.seventh_m7_b7) {
				mChordTypeValue = "m7/b5";
				ChordUtil.highlightView(mTableLayout, mPreviousTypeId, view.getId());
				mPreviousTypeId = view.getId();
				selectType();
			} else if (id == R.id.close) {
				hideDialog();
			}
		}
	};

	/**
	 * The key is written both as the selected key and as the slashed key, so the slashed dialog
	 * opens on the same key. keySelected keeps this rebuild out of the interstitial count, and
	 * changeByMenu is used once as selectFirst and then set back to true.
	 */
	private void selectKey() {
		App.get().setSelectedKey(mChordKeyValue);
		App.get().setSlashedKey(mChordKeyValue);
		keySelected = true;
		reloadUI(true, null, changeByMenu);
		changeByMenu = true;
	}

	/**
	 * hideDialog runs before reloadUI and sets changeByMenu to true, so a type tap always makes
	 * the first chord of the rebuilt list current.
	 */
	private void selectType() {
		App.get().setSelectedType(mChordTypeValue);
		hideDialog();
		reloadUI(true, null, changeByMenu);
		changeByMenu = true;
	}

	/**
	 * Closing the key/type dialog also leaves the wizard and hides its back button, since the list
	 * that follows no longer holds wizard results.
	 */
	private void hideDialog() {
		stopWizard();
		hideWizard();
		changeByMenu = true;
		mChordTypeDialog.dismiss();
	}

	/**
	 * Like hideDialog, but it also clears mIsSlashed; the picker label shows the slashed state
	 * only during the reloadUI that runs right before this on a match.
	 */
	private void hideSlashedChordDialog() {
		stopWizard();
		hideWizard();
		mIsSlashed = false;
		changeByMenu = true;
		mSlashedChordsDialog.dismiss();
	}

	Dialog mSlashedChordsDialog;
	TableLayout mSlashedTableLayout;

	/**
	 * Builds a new slashed-chord dialog with twelve key cells, four type cells and twelve
	 * altered-key cells, all on onSlashedClickListener. The slashed key starts from the selected
	 * key; the type starts from ChordUtil's pick or else from the first cell, "major", which sets
	 * an empty slashed type. The altered key is cleared, so a bass note has to be picked before a
	 * search can succeed.
	 */
	private void showSlashedChordsDialog() {
		mKeyIdList.clear();
		mTypeIdList.clear();
		// This tuning's slashed chords are kept for the search in onSlashedClickListener; the
		// array may be null.
		mSlashedChords = App.get().getInstrument().getTuningByName(instrumentView.getCurrentTuning()).getChords("slashed");
		mSlashedChordsDialog = new Dialog(getActivity());
		mSlashedChordsDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mSlashedChordsDialog.setContentView(R.layout.table_slashed_chords);
		mSlashedChordsDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		mSlashedTableLayout = mSlashedChordsDialog.findViewById(R.id.table_layout);

		TextView mKeyA = mSlashedTableLayout.findViewById(R.id.key_A);
		mKeyA.setOnClickListener(onSlashedClickListener);
		TextView mKeyBb = mSlashedTableLayout.findViewById(R.id.key_Bb);
		mKeyBb.setOnClickListener(onSlashedClickListener);
		TextView mKeyB = mSlashedTableLayout.findViewById(R.id.key_B);
		mKeyB.setOnClickListener(onSlashedClickListener);
		TextView mKeyC = mSlashedTableLayout.findViewById(R.id.key_C);
		mKeyC.setOnClickListener(onSlashedClickListener);
		TextView mKeyDb = mSlashedTableLayout.findViewById(R.id.key_Db);
		mKeyDb.setOnClickListener(onSlashedClickListener);
		TextView mKeyD = mSlashedTableLayout.findViewById(R.id.key_D);
		mKeyD.setOnClickListener(onSlashedClickListener);
		TextView mKeyEb = mSlashedTableLayout.findViewById(R.id.key_Eb);
		mKeyEb.setOnClickListener(onSlashedClickListener);
		TextView mKeyE = mSlashedTableLayout.findViewById(R.id.key_E);
		mKeyE.setOnClickListener(onSlashedClickListener);
		TextView mKeyF = mSlashedTableLayout.findViewById(R.id.key_F);
		mKeyF.setOnClickListener(onSlashedClickListener);
		TextView mKeyGb = mSlashedTableLayout.findViewById(R.id.key_Gb);
		mKeyGb.setOnClickListener(onSlashedClickListener);
		TextView mKeyG = mSlashedTableLayout.findViewById(R.id.key_G);
		mKeyG.setOnClickListener(onSlashedClickListener);
		TextView mKeyAb = mSlashedTableLayout.findViewById(R.id.key_Ab);
		mKeyAb.setOnClickListener(onSlashedClickListener);

		mKeyIdList.add(mKeyA.getId());
		mKeyIdList.add(mKeyBb.getId());
		mKeyIdList.add(mKeyB.getId());
		mKeyIdList.add(mKeyC.getId());
		mKeyIdList.add(mKeyDb.getId());
		mKeyIdList.add(mKeyD.getId());
		mKeyIdList.add(mKeyEb.getId());
		mKeyIdList.add(mKeyE.getId());
		mKeyIdList.add(mKeyF.getId());
		mKeyIdList.add(mKeyGb.getId());
		mKeyIdList.add(mKeyG.getId());
		mKeyIdList.add(mKeyAb.getId());

		// The selected key is copied into the slashed key before checkKey picks the cell to
		// highlight.
		App.get().setSlashedKey(App.get().getSelectedKey());
		mPreviousSlashedKeyId = ChordUtil.checkKey(mKeyIdList);
		ChordUtil.selectCurrentKey(mSlashedTableLayout.findViewById(mPreviousSlashedKeyId));

		TextView mTypeBlank = mSlashedTableLayout.findViewById(R.id.type_major);
		mTypeBlank.setOnClickListener(onSlashedClickListener);
		TextView mTypeM = mSlashedTableLayout.findViewById(R.id.type_m);
		mTypeM.setOnClickListener(onSlashedClickListener);
		TextView mTypeAug = mSlashedTableLayout.findViewById(R.id.type_aug);
		mTypeAug.setOnClickListener(onSlashedClickListener);
		TextView mTypeDim = mSlashedTableLayout.findViewById(R.id.type_dim);
		mTypeDim.setOnClickListener(onSlashedClickListener);

		mTypeIdList.add(mTypeBlank.getId());
		mTypeIdList.add(mTypeM.getId());
		mTypeIdList.add(mTypeAug.getId());
		mTypeIdList.add(mTypeDim.getId());

		// A -1 result means no type cell fits, and the first cell, major, is used instead.
		mPreviousSlashedTypeId = ChordUtil.checkSlashedType(mTypeIdList);
		if (mPreviousSlashedTypeId == -1) {
			mPreviousSlashedTypeId = mTypeIdList.get(0);
		}

		// The major cell maps to an empty slashed type, while any other cell copies the selected
		// type across.
		if (mPreviousSlashedTypeId == mTypeIdList.get(0)) {
			App.get().setSlashedType("");
		} else {
			App.get().setSlashedType(App.get().getSelectedType());
		}

		TextView mAlterKeyA = mSlashedTableLayout.findViewById(R.id.altered_key_A);
		mAlterKeyA.setOnClickListener(onSlashedClickListener);
		TextView mAlterKeyBb = mSlashedTableLayout.findViewById(R.id.altered_key_Bb);
		mAlterKeyBb.setOnClickListener(onSlashedClickListener);
		TextView mAlterKeyB = mSlashedTableLayout.findViewById(R.id.altered_key_B);
		mAlterKeyB.setOnClickListener(onSlashedClickListener);
		TextView mAlterKeyC = mSlashedTableLayout.findViewById(R.id.altered_key_C);
		mAlterKeyC.setOnClickListener(onSlashedClickListener);
		TextView mAlterKeyDB = mSlashedTableLayout.findViewById(R.id.altered_key_Db);
		mAlterKeyDB.setOnClickListener(onSlashedClickListener);
		TextView mAlterKeyD = mSlashedTableLayout.findViewById(R.id.altered_key_D);
		mAlterKeyD.setOnClickListener(onSlashedClickListener);
		TextView mAlterKeyEB = mSlashedTableLayout.findViewById(R.id.altered_key_Eb);
		mAlterKeyEB.setOnClickListener(onSlashedClickListener);
		TextView mAlterKeyE = mSlashedTableLayout.findViewById(R.id.altered_key_E);
		mAlterKeyE.setOnClickListener(onSlashedClickListener);
		TextView mAlterKeyF = mSlashedTableLayout.findViewById(R.id.altered_key_F);
		mAlterKeyF.setOnClickListener(onSlashedClickListener);
		TextView mAlterKeyGB = mSlashedTableLayout.findViewById(R.id.altered_key_Gb);
		mAlterKeyGB.setOnClickListener(onSlashedClickListener);
		TextView mAlterKeyG = mSlashedTableLayout.findViewById(R.id.altered_key_G);
		mAlterKeyG.setOnClickListener(onSlashedClickListener);
		TextView mAlterKeyAb = mSlashedTableLayout.findViewById(R.id.altered_key_Ab);
		mAlterKeyAb.setOnClickListener(onSlashedClickListener);

		// The altered-key ids are appended after the twelve key ids, so the text change below sees
		// all 24 cells.
		mKeyIdList.add(mAlterKeyA.getId());
		mKeyIdList.add(mAlterKeyBb.getId());
		mKeyIdList.add(mAlterKeyB.getId());
		mKeyIdList.add(mAlterKeyC.getId());
		mKeyIdList.add(mAlterKeyDB.getId());
		mKeyIdList.add(mAlterKeyD.getId());
		mKeyIdList.add(mAlterKeyEB.getId());
		mKeyIdList.add(mAlterKeyE.getId());
		mKeyIdList.add(mAlterKeyF.getId());
		mKeyIdList.add(mAlterKeyGB.getId());
		mKeyIdList.add(mAlterKeyG.getId());
		mKeyIdList.add(mAlterKeyAb.getId());

		Button close = mSlashedTableLayout.findViewById(R.id.close);
		close.setOnClickListener(onSlashedClickListener);

		int notationKey = App.get().getSelectedNotationKey();

		// Same notation relabelling as the key/type dialog, applied to both the key row and the
		// altered-key row.
		switch (notationKey) {
			case 1:
				mKeyB.setText("H");
				mAlterKeyB.setText("H");
				break;
			case 2:
				mKeyA.setText("La");
				mAlterKeyA.setText("La");
				mKeyB.setText("Si");
				mAlterKeyB.setText("Si");
				mKeyC.setText("Do");
				mAlterKeyC.setText("Do");
				mKeyD.setText("Re");
				mAlterKeyD.setText("Re");
				mKeyE.setText("Mi");
				mAlterKeyE.setText("Mi");
				mKeyF.setText("Fa");
				mAlterKeyF.setText("Fa");
				mKeyG.setText("Sol");
				mAlterKeyG.setText("Sol");
				break;
		}
		ChordUtil.replaceSlashedChordsTextSlashedDialog(mSlashedTableLayout, mKeyIdList);
		if (mPreviousSlashedTypeId != -1) {
			ChordUtil.selectCurrentType(mSlashedTableLayout.findViewById(mPreviousSlashedTypeId));
		}
		// Cleared on every open, so a bass note picked during an earlier visit does not carry
		// over.
		App.get().setSlashedAlterKey(null);
		mSlashedChordsDialog.show();
	}

	/**
	 * Passed to ChordUtil.updateChordText by reloadUI; set only when a slashed chord is found and
	 * cleared again when the dialog closes.
	 */
	private boolean mIsSlashed = false;
	Chord[] mSlashedChords;

	/**
	 * Records the tapped key, type or altered key in App and moves that group's highlight. After
	 * every tap, Close included, it checks whether the slashed values are complete; if so it looks
	 * for a chord whose name equals the converted search name. The first match becomes the only
	 * list item and the current chord, and the dialog closes; no match shows a long warning naming
	 * the slashed key.
	 */
	public View.OnClickListener onSlashedClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			int id = view.getId();
			if (id == R.id.key_A) {
				mSlashedKeyValue = "A";
				ChordUtil.highlightView(mSlashedTableLayout, mPreviousSlashedKeyId, view.getId());
				mPreviousSlashedKeyId = view.getId();
				selectSlashedKey();
			} else if (id == R.id.key_Bb) {
				mSlashedKeyValue = "Bb";
				ChordUtil.highlightView(mSlashedTableLayout, mPreviousSlashedKeyId, view.getId());
				mPreviousSlashedKeyId = view.getId();
				selectSlashedKey();
			} else if (id == R.id.key_B) {
				mSlashedKeyValue = "B";
				ChordUtil.highlightView(mSlashedTableLayout, mPreviousSlashedKeyId, view.getId());
				mPreviousSlashedKeyId = view.getId();
				selectSlashedKey();
			} else if (id == R.id.key_C) {
				mSlashedKeyValue = "C";
				ChordUtil.highlightView(mSlashedTableLayout, mPreviousSlashedKeyId, view.getId());
				mPreviousSlashedKeyId = view.getId();
				selectSlashedKey();
			} else if (id == R.id.key_Db) {
				mSlashedKeyValue = "Db";
				ChordUtil.highlightView(mSlashedTableLayout, mPreviousSlashedKeyId, view.getId());
				mPreviousSlashedKeyId = view.getId();
				selectSlashedKey();
			} else if (id == R.id.key_D) {
				mSlashedKeyValue = "D";
				ChordUtil.highlightView(mSlashedTableLayout, mPreviousSlashedKeyId, view.getId());
				mPreviousSlashedKeyId = view.getId();
				selectSlashedKey();
			} else if (id == R.id.key_Eb) {
				mSlashedKeyValue = "Eb";
				ChordUtil.highlightView(mSlashedTableLayout, mPreviousSlashedKeyId, view.getId());
				mPreviousSlashedKeyId = view.getId();
				selectSlashedKey();
			} else if (id == R.id.key_E) {
				mSlashedKeyValue = "E";
				ChordUtil.highlightView(mSlashedTableLayout, mPreviousSlashedKeyId, view.getId());
				mPreviousSlashedKeyId = view.getId();
				selectSlashedKey();
			} else if (id == R.id.key_F) {
				mSlashedKeyValue = "F";
				ChordUtil.highlightView(mSlashedTableLayout, mPreviousSlashedKeyId, view.getId());
				mPreviousSlashedKeyId = view.getId();
				selectSlashedKey();
			} else if (id == R.id.key_Gb) {
				mSlashedKeyValue = "Gb";
				ChordUtil.highlightView(mSlashedTableLayout, mPreviousSlashedKeyId, view.getId());
				mPreviousSlashedKeyId = view.getId();
				selectSlashedKey();
			} else if (id == R.id.key_G) {
				mSlashedKeyValue = "G";
				ChordUtil.highlightView(mSlashedTableLayout, mPreviousSlashedKeyId, view.getId());
				mPreviousSlashedKeyId = view.getId();
				selectSlashedKey();
			} else if (id == R.id.key_Ab) {
				mSlashedKeyValue = "Ab";
				ChordUtil.highlightView(mSlashedTableLayout, mPreviousSlashedKeyId, view.getId());
				mPreviousSlashedKeyId = view.getId();
				selectSlashedKey();
			} else if (id == R.id.type_major) {
				// The major cell stands for an empty type string, the same value the dialog sets
				// on open.
				mSlashedTypeValue = "";
				ChordUtil.highlightView(mSlashedTableLayout, mPreviousSlashedTypeId, view.getId());
				mPreviousSlashedTypeId = view.getId();
				selectSlashedType();
			} else if (id == R.id.type_m) {
				mSlashedTypeValue = "m";
				ChordUtil.highlightView(mSlashedTableLayout, mPreviousSlashedTypeId, view.getId());
				mPreviousSlashedTypeId = view.getId();
				selectSlashedType();
			} else if (id == R.id.type_aug) {
				mSlashedTypeValue = "aug";
				ChordUtil.highlightView(mSlashedTableLayout, mPreviousSlashedTypeId, view.getId());
				mPreviousSlashedTypeId = view.getId();
				selectSlashedType();
			} else if (id == R.id.type_dim) {
				mSlashedTypeValue = "dim";
				ChordUtil.highlightView(mSlashedTableLayout, mPreviousSlashedTypeId, view.getId());
				mPreviousSlashedTypeId = view.getId();
				selectSlashedType();
			} else if (id == R.id.altered_key_A) {
				mSlashedAlterKeyValue = "A";
				ChordUtil.highlightView(mSlashedTableLayout, mPreviousSlashedAlterKeyId, view.getId());
				mPreviousSlashedAlterKeyId = view.getId();
				selectSlashedAlterKey();
			} else if (id == R.id.altered_key_Bb) {
				mSlashedAlterKeyValue = "Bb";
				ChordUtil.highlightView(mSlashedTableLayout, mPreviousSlashedAlterKeyId, view.getId());
				mPreviousSlashedAlterKeyId = view.getId();
				selectSlashedAlterKey();
			} else if (id == R.id.altered_key_B) {
				mSlashedAlterKeyValue = "B";
				ChordUtil.highlightView(mSlashedTableLayout, mPreviousSlashedAlterKeyId, view.getId());
				mPreviousSlashedAlterKeyId = view.getId();
				selectSlashedAlterKey();
			} else if (id == R.id.altered_key_C) {
				mSlashedAlterKeyValue = "C";
				ChordUtil.highlightView(mSlashedTableLayout, mPreviousSlashedAlterKeyId, view.getId());
				mPreviousSlashedAlterKeyId = view.getId();
				selectSlashedAlterKey();
			} else if (id == R.id.altered_key_Db) {
				mSlashedAlterKeyValue = "Db";
				ChordUtil.highlightView(mSlashedTableLayout, mPreviousSlashedAlterKeyId, view.getId());
				mPreviousSlashedAlterKeyId = view.getId();
				selectSlashedAlterKey();
			} else if (id == R.id.altered_key_D) {
				mSlashedAlterKeyValue = "D";
				ChordUtil.highlightView(mSlashedTableLayout, mPreviousSlashedAlterKeyId, view.getId());
				mPreviousSlashedAlterKeyId = view.getId();
				selectSlashedAlterKey();
			} else if (id == R.id.altered_key_Eb) {
				mSlashedAlterKeyValue = "Eb";
				ChordUtil.highlightView(mSlashedTableLayout, mPreviousSlashedAlterKeyId, view.getId());
				mPreviousSlashedAlterKeyId = view.getId();
				selectSlashedAlterKey();
			} else if (id == R.id.altered_key_E) {
				mSlashedAlterKeyValue = "E";
				ChordUtil.highlightView(mSlashedTableLayout, mPreviousSlashedAlterKeyId, view.getId());
				mPreviousSlashedAlterKeyId = view.getId();
				selectSlashedAlterKey();
			} else if (id == R.id.altered_key_F) {
				mSlashedAlterKeyValue = "F";
				ChordUtil.highlightView(mSlashedTableLayout, mPreviousSlashedAlterKeyId, view.getId());
				mPreviousSlashedAlterKeyId = view.getId();
				selectSlashedAlterKey();
			} else if (id == R.id.altered_key_Gb) {
				mSlashedAlterKeyValue = "Gb";
				ChordUtil.highlightView(mSlashedTableLayout, mPreviousSlashedAlterKeyId, view.getId());
				mPreviousSlashedAlterKeyId = view.getId();
				selectSlashedAlterKey();
			} else if (id == R.id.altered_key_G) {
				mSlashedAlterKeyValue = "G";
				ChordUtil.highlightView(mSlashedTableLayout, mPreviousSlashedAlterKeyId, view.getId());
				mPreviousSlashedAlterKeyId = view.getId();
				selectSlashedAlterKey();
			} else if (id == R.id.altered_key_Ab) {
				mSlashedAlterKeyValue = "Ab";
				ChordUtil.highlightView(mSlashedTableLayout, mPreviousSlashedAlterKeyId, view.getId());
				mPreviousSlashedAlterKeyId = view.getId();
				selectSlashedAlterKey();
			} else if (id == R.id.close) {
				hideSlashedChordDialog();
			}

			if (ChordUtil.isSlashedValuesValid()) {
				String chordToSearch = ChordUtil.replaceToOtherNotationSystem();
				boolean isFound = false;
				// A tuning without slashed chords finds none.
				for (Chord chord : mSlashedChords == null ? new Chord[0] : mSlashedChords) {
					if (chordToSearch.equals(chord.toString())) {
						isFound = true;
						mIsSlashed = true;
						// A list with only the match and selectFirst true makes the slashed chord
						// current, and mIsSlashed is already true while reloadUI refreshes the
						// picker label.
						reloadUI(true, Collections.singletonList(chord), true);
						hideSlashedChordDialog();
						break;
					}
				}

				if (!isFound) {
					String warning = getString(R.string.altered_bass_note_play_warning) + " " + ChordUtil.getKeyFormatted(App.get().getSlashedKey());
					Toast.makeText(getActivity(), warning, Toast.LENGTH_LONG).show();
				}
			}
		}
	};

	/**
	 * Writes both the slashed and the normal selected key, so the key/type picker follows what was
	 * chosen here.
	 */
	private void selectSlashedKey() {
		App.get().setSlashedKey(mSlashedKeyValue);
		App.get().setSelectedKey(mSlashedKeyValue);
	}

	/**
	 * Writes both the slashed and the normal selected type, in the same way as the key.
	 */
	private void selectSlashedType() {
		App.get().setSlashedType(mSlashedTypeValue);
		App.get().setSelectedType(mSlashedTypeValue);
	}

	/**
	 * Only the slashed state gets the bass note; the normal selection has no field for it.
	 */
	private void selectSlashedAlterKey() {
		App.get().setSlashedAlterKey(mSlashedAlterKeyValue);
	}

	/**
	 * Values from the last taps in the slashed dialog; they stay set between dialog openings.
	 */
	String mSlashedKeyValue;
	String mSlashedTypeValue;
	String mSlashedAlterKeyValue;

	/**
	 * Replaces the list with the files ChordUtil picks for the current tuning and handedness, so
	 * each play uses the current state.
	 */
	private void updateAudioFiles() {
		mAudioFiles.clear();
		mAudioFiles.addAll(ChordUtil.getAudioFiles(getActivity(), instrumentView.getCurrentTuning(), mRightHanded));
	}

	/**
	 * Called only from the speaker tap, right after the button has been marked selected.
	 */
	private void playSound(){
		updateAudioFiles();
		ChordUtil.playAudioFiles(getActivity(), mAudioFiles);

		// After 4000 ms the speaker is turned off and the default background restored. This is
		// skipped once the fragment has no activity.
		new Handler().postDelayed(() -> {
			if (getActivity() != null) {
				mIsSpeakerClicked = false;
				mSpeakerButton.setBackground(getResources().getDrawable(R.drawable.rounded_bg_default));
			}
		}, 4000);
	}

}
