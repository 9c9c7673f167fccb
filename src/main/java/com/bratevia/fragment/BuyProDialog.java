/*
 * Dialog offering the pro upgrade: its buy button asks MainActivity to start the purchase, and its
 * close button reloads the main UI; each then dismisses the dialog. onCreateDialog removes the
 * title and reports the dialog to MainFragment. onResume makes the window background transparent
 * and logs an analytics screen named after the class.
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
import android.widget.Button;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.bratevia.App;
import com.bratevia.MainActivity;
import com.bratevia.R;

public class BuyProDialog extends DialogFragment implements DialogCreated {
    /**
     * Required by DialogCreated; nothing is done with the main fragment here.
     */
    @Override
    public void setOnDialogCreated(MainFragment mainFragment) {

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v=inflater.inflate(R.layout.fragment_buypro,container,false);
        View panel=v.findViewById(R.id.customPanel);
        panel.setVisibility(View.GONE);

        Button b=v.findViewById(R.id.buyPro);
        b.setOnClickListener((view)->{
            // The activity is reached through the MainFragment singleton and cast, so this assumes
            // the dialog is hosted by MainActivity.
            MainActivity ma=(MainActivity) MainFragment.getInstance().getActivity();
            ma.purchaseProVersion();
            getDialog().dismiss();
        });

        // getDialog() is already set because DialogFragment creates its dialog before inflating
        // the view; the close lambda below captures this reference.
        final Dialog dialog = getDialog();
        Button closeInfoButton = v.findViewById(R.id.closeSettingsButton);
        closeInfoButton.setOnClickListener((view)->{
            MainFragment mf=MainFragment.getInstance();
            mf.reloadUI(false,null,true);
            dialog.dismiss();
        });
        setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Light_Panel);
        return v;
    }

    @Override
    public void onDismiss(DialogInterface dialog) { super.onDismiss(dialog); }

    @Override
    public void onResume() {
        super.onResume();
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
        setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme);
        App.get().sendAnalyticsScreen(getActivity(),getClass().getName());
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog=super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        MainFragment.getInstance().onDialogCreated(dialog);
        return dialog;
    }
}
