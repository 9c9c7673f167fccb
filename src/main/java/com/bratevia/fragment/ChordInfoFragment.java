/*
 * Dialog describing one chord: the app's current chord, or MainFragment's first chord while it is
 * in wizard mode. Its name, type, intervals, formula, alternate positions, fingering and
 * difficulty are filled in through Constants formatting helpers. When the chord has a photo url, a
 * button opens a second plain Dialog that loads the photo with Glide if the network is available
 * and otherwise shows a toast. onCreateDialog reports the created dialog to the main fragment, and
 * onResume makes the window transparent and logs an analytics screen.
 */
package com.bratevia.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.bumptech.glide.Glide;
import com.bratevia.App;
import com.bratevia.R;
import com.bratevia.datalayer.Chord;
import com.bratevia.datalayer.Constants;
import com.bratevia.datalayer.SlashedChord;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ChordInfoFragment extends BaseDialogFragment {
    /**
     * Photo button; its parent container is made visible only when the chord has a url.
     */
    ImageView mShowPhotoButton;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v=inflater.inflate(R.layout.chordinfo_popup,container,false);
        Dialog dialog = getDialog();
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        TextView name=v.findViewById(R.id.chordName);
        TextView type=v.findViewById(R.id.chordType);
        TextView intervals=v.findViewById(R.id.chordIntervals);
        TextView intervalsAdditional=v.findViewById(R.id.chordIntervalsAdditional);
        TextView formula=v.findViewById(R.id.chordFormula);
        TextView alternatePositions=v.findViewById(R.id.alternatePositions);
        TextView fingering=v.findViewById(R.id.fingering);
        TextView difficulty=v.findViewById(R.id.difficulty);
        mShowPhotoButton=v.findViewById(R.id.showPhotoButton);
        Chord chord = App.get().getActualChord();
        if (MainFragment.getInstance().isWizard()) {
            chord=MainFragment.getInstance().getFirst();
        }
        if (chord!=null) {
            name.setText(chord.toString());
            // Slashed chords get a fixed resource string instead of a type name from Constants.
            if (chord instanceof SlashedChord) {
                type.setText(mActivity.getResources().getString(R.string.slashedChordInfo));
            } else {
                type.setText(Constants.toTypeString(chord));
            }
            intervals.setText(Constants.toIntervalString(chord));
            formula.setText(Constants.chordFormula(chord));
            alternatePositions.setText(Constants.chordNotation(chord));
            fingering.setText(Constants.chordFingering(chord));
            difficulty.setText(Constants.chordDifficulty(chord));

            // The extra intervals text appears only when the interval string has more than four
            // comma-separated entries.
            if(getIntervalSize(chord) > 4){
                intervalsAdditional.setVisibility(View.VISIBLE);
            }

            if(chord.getUrl()!= null){
                ((View) mShowPhotoButton.getParent()).setVisibility(View.VISIBLE);
            }
        }

        Button closeInfoButton = v.findViewById(R.id.closeSettingsButton);
        closeInfoButton.setOnClickListener((view)->dialog.dismiss());

        // chord may be reassigned above, so the lambda needs this effectively final copy to
        // capture it.
        final Chord actualChord = chord;

        mShowPhotoButton.setOnClickListener((view)-> showAdditionalInfoDialog(actualChord.getUrl(),actualChord.isReal()));

        setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Light_Panel);
        return v;
    }

    @Override
    public void onDismiss(DialogInterface dialog) { super.onDismiss(dialog); }

    @Override
    public void onResume() {
        super.onResume();
        // ColorDrawable(0) is fully transparent, so only the inflated layout is visible.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
        setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme);
        App.get().sendAnalyticsScreen(getActivity(),getClass().getName());
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog=super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mActivity.getMainFragment().onDialogCreated(dialog);
        return dialog;
    }

    /**
     * Builds the photo address by appending url to a fixed host path and shows it in a full-width,
     * content-height dialog; the note text becomes visible only for photos that are not real.
     */
    private void showAdditionalInfoDialog(String url,boolean isReal){

        if(App.get().isNetworkAvailable()) {

            String fullUrl = "https://photo-host.example/img/chord/photo/" + url;

            final Dialog dialog = new Dialog(getActivity());

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_addition_info);
            Window window = dialog.getWindow();
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

            TextView additionalText = dialog.findViewById(R.id.additionalText);

            if (!isReal) {
                additionalText.setVisibility(View.VISIBLE);
            }

            ImageView photo = dialog.findViewById(R.id.photo);

            // Glide loads the image into the view asynchronously, so the dialog can be shown
            // before the photo arrives.
            Glide.with(getActivity()).load(fullUrl).into(photo);

            Button buttonClose = dialog.findViewById(R.id.closeDialogButton);

            buttonClose.setOnClickListener((view)-> dialog.dismiss());

            dialog.show();
        }else{
            Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.check_connection), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Counts entries by splitting the interval string on commas: five entries give 5, and an empty
     * string still gives 1 because split returns the whole string.
     */
    private int getIntervalSize(Chord chord){

        String intervals=Constants.toIntervalString(chord);

        List<String> intervalsList = new ArrayList<String>(Arrays.asList(intervals.split(",")));

        return intervalsList.size();
    }
}
