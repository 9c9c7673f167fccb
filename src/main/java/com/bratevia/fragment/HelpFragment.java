/*
 * Full-screen help overlay that shows a fixed sample chord in a ChordView. The chord is mirrored
 * for left-handed players when the persistent setting is not right-handed, and the overlay closes
 * on a tap anywhere on its background. The content is pushed down by the main fragment's header
 * offset. onResume sizes the window to the whole main view, makes it transparent and logs an
 * analytics screen.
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
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.bratevia.App;
import com.bratevia.R;
import com.bratevia.datalayer.Chord;
import com.bratevia.datalayer.Persistent;
import com.bratevia.view.ChordView;

public class HelpFragment extends BaseDialogFragment {
    public HelpFragment() {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_help, container, false);

        // Only the top padding is replaced; left, right and bottom keep their inflated values.
        view.setPadding(view.getPaddingLeft(), mActivity.getMainFragment().getHeaderOffset(),
                view.getPaddingRight(), view.getPaddingBottom());

        ChordView chordView = view.findViewById(R.id.view0);
        // The sample chord is built locally rather than taken from the app state, and its title is
        // hidden so only the diagram shows.
        Chord chord = new Chord("C", "major",
                new int[]{0, 0, 0, 3}, new int[][]{{0, 1,2,3}}, false, 0);
        chordView.setChord(chord);
        chordView.setTitleVisibility(View.GONE);

        if(!Persistent.getPersistent().rightHanded) {
            chordView.setLeftHanded(true);
        }

        LinearLayout layout = view.findViewById(R.id.helpBackground);
        layout.setOnClickListener((v) -> {
           dismiss();
        });
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        return view;
    }

    @Override
    public void onDismiss(DialogInterface dialog) { super.onDismiss(dialog); }

    @Override
    public void onResume() {
        super.onResume();
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Unlike FavouritesFragment, nothing is subtracted here, so the overlay covers the main
        // view's full measured size; with no main view the window keeps its default size.
        View mainView = mActivity.getMainFragment().getView();
        if (mainView != null) {
            int w = mainView.getMeasuredWidth();
            int h = mainView.getMeasuredHeight();
            getDialog().getWindow().setLayout(w, h);
        }
        App.get().sendAnalyticsScreen(getActivity(),getClass().getName());
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog=super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mActivity.getMainFragment().onDialogCreated(dialog);
        return dialog;
    }
}
