/*
 * Callback taking a selected Chord with updateList and selectFirst flags.
 */
package com.bratevia;

import com.bratevia.datalayer.Chord;

public interface OnChordSelected {
  void selectedActual(Chord chord, boolean updateList, boolean selectFirst);
}
