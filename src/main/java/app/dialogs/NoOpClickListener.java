/*
 * Dialog click listener whose clicks do nothing, so the button only closes the dialog; the stored
 * index only tells instances apart.
 */
package app.dialogs;

import android.content.DialogInterface;

public final class NoOpClickListener implements DialogInterface.OnClickListener {

    /**
     * Shared instance with index 0 for callers that need no distinct number; the only field is
     * final, so one instance can be reused anywhere.
     */
    public static final NoOpClickListener NO_OP = new NoOpClickListener(0);

    /**
     * Set once in the constructor; ActionClickListener passes 4 and 5 for its two "no tile
     * servers" notice dialogs.
     */
    public final int index;

    public NoOpClickListener(int i) {
        this.index = i;
    }

    // Every kind of this listener does nothing when clicked.
    @Override
    public final void onClick(DialogInterface di, int i) {
        // The value is read but not acted on; closing is left to AlertDialog, which dismisses
        // itself after a button click.
        int index = this.index;
    }

    private void noOpUpperA(DialogInterface di, int i) {}
    private void noOpUpperB(DialogInterface di, int i) {}
    private void noOpUpperC(DialogInterface di, int i) {}
    private void noOpUpperD(DialogInterface di, int i) {}
    private void noOpA(DialogInterface di, int i) {}
    private void noOpB(DialogInterface di, int i) {}
    private void noOpC(DialogInterface di, int i) {}
    private void noOpD(DialogInterface di, int i) {}
    private void noOpE(DialogInterface di, int i) {}
    private void noOpF(DialogInterface di, int i) {}
    private void noOpG(DialogInterface di, int i) {}
    private void noOpH(DialogInterface di, int i) {}
    private void noOpI(DialogInterface di, int i) {}
    private void noOpJ(DialogInterface di, int i) {}
    private void noOpK(DialogInterface di, int i) {}
    private void noOpL(DialogInterface di, int i) {}
    private void noOpM(DialogInterface di, int i) {}
    private void noOpN(DialogInterface di, int i) {}
    private void noOpO(DialogInterface di, int i) {}
    private void noOpP(DialogInterface di, int i) {}
    private void noOpQ(DialogInterface di, int i) {}
    private void noOpR(DialogInterface di, int i) {}
    private void noOpS(DialogInterface di, int i) {}
    private void noOpT(DialogInterface di, int i) {}
    private void noOpU(DialogInterface di, int i) {}
    private void noOpV(DialogInterface di, int i) {}
    private void noOpW(DialogInterface di, int i) {}
    private void noOpX(DialogInterface di, int i) {}
    private void noOpY(DialogInterface di, int i) {}
    private void noOpZ(DialogInterface di, int i) {}
}
