/*
 * Dialog listing saved favourite chords in a grid backed by SavedChordsAdapter, with an info text
 * shown only when the persistent favourites list is empty. A settings button toggles an edit mode
 * that shows or hides the remove button in every layout the adapter currently holds. onResume fits
 * the window to the main fragment's view and logs an analytics screen. onCreateDialog reports the
 * new dialog to the main fragment.
 */
package com.bratevia.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import com.bratevia.App;
import com.bratevia.R;
import com.bratevia.adapters.SavedChordsAdapter;
import com.bratevia.datalayer.Persistent;
import com.bratevia.view.JustifiedTextView;

import java.util.Collection;

public class FavouritesFragment extends BaseDialogFragment {

    private SavedChordsAdapter adapter;
    /**
     * Starts false, so the first settings click turns edit mode on and reveals the remove buttons.
     */
    private boolean editMode = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_favourites, container, false);

        final GridView chordGridView = view.findViewById(R.id.chordsGridView);
        JustifiedTextView favouritesInfo = view.findViewById(R.id.favouritesInfo);

        // Whether the info text shows is decided here, from the persistent favourites at the time
        // the view is created.
        if(Persistent.getPersistent().favourites.chords.isEmpty())
        {
            favouritesInfo.setVisibility(View.VISIBLE);
        }else {
            favouritesInfo.setVisibility(View.GONE);
        }

        adapter =
                new SavedChordsAdapter(chordGridView, this);
        chordGridView.setAdapter(adapter);

        final ImageButton settingButton = view.findViewById(R.id.settingsButton);
        settingButton.setOnClickListener((v)->{
            editMode = !editMode;
            // Only the layouts the adapter already holds at click time are updated.
            Collection<RelativeLayout> layouts = adapter.getLayouts();
            if (editMode) {
                for (RelativeLayout rl : layouts) {
                    Button removeButton = rl.findViewById(R.id.removeBtn);
                    removeButton.setVisibility(View.VISIBLE);
                }
            } else {
                for (RelativeLayout rl : layouts) {
                    Button removeButton = rl.findViewById(R.id.removeBtn);
                    removeButton.setVisibility(View.GONE);
                }
            }
            // invalidate asks the grid to redraw after the button visibility changes.
            chordGridView.invalidate();
        });


        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

        return view;
    }


    @Override
    public void onDismiss(DialogInterface dialog) { super.onDismiss(dialog); }

    // sizes the dialog to the main view minus the top menu and the bar below it
    @Override
    public void onResume() {
        super.onResume();
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Sizes come from the main view's measured dimensions: a 1080x1920 main view with a 150
        // top menu and a 120 bar gives a 1080x1650 window. Without a main view the window keeps
        // its default size.
        View mainView = mActivity.getMainFragment().getView();
        if (mainView != null) {
            int ch = mainView.findViewById(R.id.topMenuLayout).getMeasuredHeight()
                    + mainView.findViewById(R.id.linearLayout4).getMeasuredHeight();
            int w = mainView.getMeasuredWidth();
            int h = mainView.getMeasuredHeight();
            getDialog().getWindow().setLayout(w, h-ch);
        }
        App.get().sendAnalyticsScreen(getActivity(), getClass().getName());
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog=super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mActivity.getMainFragment().onDialogCreated(dialog);
        return dialog;
    }
}
