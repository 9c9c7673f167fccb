/*
 * Declares one hook through which an implementing dialog receives the MainFragment.
 */
package com.bratevia.fragment;

public interface DialogCreated {
    public void setOnDialogCreated(MainFragment mainFragment);
}
