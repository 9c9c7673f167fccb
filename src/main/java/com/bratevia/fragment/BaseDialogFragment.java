/*
 * Keeps the host in mActivity for subclasses: onAttach casts the context to MainActivity, and any
 * other host fails with ClassCastException.
 */
package com.bratevia.fragment;

import android.content.Context;

import androidx.fragment.app.DialogFragment;

import com.bratevia.MainActivity;

/**
 * Dialog attached to MainActivity, held in mActivity.
 */
public class BaseDialogFragment extends DialogFragment {
    protected MainActivity mActivity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mActivity = (MainActivity) context;
    }
}
