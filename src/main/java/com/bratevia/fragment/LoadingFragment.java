package com.bratevia.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.bratevia.R;

/**
 * Loading dialog shown while DataLoader reads the chords; MainFragment.hideLoading dismisses it.
 */
public class LoadingFragment extends BaseDialogFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_loading, container, false);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Hands the dialog to the main fragment, so hideLoading dismisses it.
        mActivity.getMainFragment().onDialogCreated(dialog);
        return dialog;
    }
}
