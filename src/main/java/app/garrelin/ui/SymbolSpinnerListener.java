/*
 * Saves the chosen symbol to shared preferences each time the spinner selection changes; every
 * mode behaves the same.
 */
package app.garrelin.ui;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.AdapterView;

import app.dialogs.CoordResult;

public final class SymbolSpinnerListener implements AdapterView.OnItemSelectedListener {
    public final SharedPreferences prefs;
    public final int mode;

    /**
     * symbols must line up with the spinner's items, because the selected position indexes it
     * directly.
     */
    public SymbolSpinnerListener(SharedPreferences preferences, CoordResult[] symbols, int mode) {
        this.mode = mode;
        this.prefs = preferences;
        this.symbols = symbols;
    }

    public final CoordResult[] symbols;

  @Override
  public final void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
      switch (this.mode) {
          case 0:
          default:
              CoordResult[] symbols = this.symbols;
              SharedPreferences.Editor edit = this.prefs.edit();
              // Stores the second field of the chosen entry under CurrentSymbol; commit writes
              // synchronously, so the value is saved before the next selection.
              edit.putString("CurrentSymbol", symbols[position].second);
              edit.commit();
              return;
      }
  }

  @Override
  public final void onNothingSelected(AdapterView<?> adapterView) {
      // Clearing the selection keeps the last saved symbol.
      switch (this.mode) {
          case 0:
          case 1:
              return;
          default:
              return;
      }
  }

  private final void onSpinnerChanged(AdapterView adapterView) {
  }

  private final void onSpinnerCleared(AdapterView adapterView) {
  }
}
