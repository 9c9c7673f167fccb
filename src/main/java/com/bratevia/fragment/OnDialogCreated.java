/*
 * Declares one callback that receives a Dialog right after its creation.
 */
package com.bratevia.fragment;

import android.app.Dialog;

public interface OnDialogCreated {
    public abstract void onDialogCreated(Dialog dialog);
}
