/*
 * Shows a modal entry dialog with an on-screen keypad, either a numeric pad or a letter-and-digit
 * pad chosen by bNumber, and hands back the entered string through getText after OK. showDialog
 * inflates the layout, pre-fills the EditText with the given text, and wires each key button to
 * write its own label, or a fixed period or space, into that field. The first key press replaces
 * the preset text and later presses append; the shared m_bModified flag records which of the two
 * happens. Pressing OK copies the field into m_sText and then calls the caller's listener, so that
 * listener can read the result, while Cancel leaves everything unchanged.
 */
package norvolin.garrelin;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

/**
 * Each instance carries its committed text and the replace-or-append flag across calls, so reusing
 * one instance for several dialogs shares both. m_bModified is only ever set to true in the shown
 * code, so once any key has been pressed on this instance, a later dialog appends to its preset
 * text instead of replacing it.
 */
public class AlphaNumEntryBox {

    /**
     * Text committed by the last OK press. It starts empty and Cancel leaves it unchanged, so
     * getText keeps returning the previous value when the user cancels.
     */
    String m_sText="";
    // Until a key is pressed, the first key replaces the preset text instead of appending to it
    boolean m_bModified = false;


    /**
     * Returns the committed value, not the live content of the field, so keypad edits made while a
     * dialog is open, or discarded by Cancel, are not visible here.
     */
    public String getText(){ return m_sText; }

    /**
     * Builds and shows the dialog, then returns at once; the result arrives later through
     * finalListener when OK is pressed. finalListener must not be null, because the OK handler
     * calls it directly. text becomes the initial field content and may be empty, in which case
     * the first key simply fills the field.
     */
    public void showDialog(Context context, boolean bNumber,String Title,String text, final DialogInterface.OnClickListener finalListener)
    {
        // The chosen layout decides which key ids are looked up below, and each branch expects its
        // layout to contain every one of them. findViewById returns null for a missing id, and the
        // setOnClickListener call that follows would then throw a NullPointerException.
        final View view = LayoutInflater.from(context).inflate((bNumber) ? (R.layout.number_layout) : (R.layout.alpha_num_layout_old), null);
        // editTextName is the single field that every key handler writes into and that OK reads
        // from; both layouts need it, since this lookup runs before the branch.
        final EditText eName = (EditText) view.findViewById(R.id.editTextName);

        // Pre-fills the field. Because m_bModified starts false on a fresh instance, this preset
        // is shown but is replaced wholesale by the first key press: preset "42" followed by key 7
        // gives "7", not "427".
        eName.setText(text);

        // Backspace is wired before the branch because both layouts share the buttonBackspace id.
        Button butBs = (Button)  view.findViewById(R.id.buttonBackspace);
        butBs.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                String n = eName.getText().toString();
                // An empty field is a no-op; without this check, substring(0, -1) would throw.
                // Backspace never sets m_bModified, so deleting from the preset does not switch to
                // append mode: preset "42", backspace gives "4", then key 7 gives "7", not "47".
                if(n.length()>0) {
                    eName.setText(n.substring(0,n.length()-1));
                    // Keys always add at the end of the string, whatever the caret position, so
                    // the caret is moved to the end to match where the next key will write.
                    eName.setSelection(eName.getText().length());
                }
            } });

        // Numeric pad: digits 0 to 9, a period key and a minus key. The alphanumeric branch below
        // wires its own keys and builds its own dialog, so the two branches share only the field
        // and the backspace key.
        if(bNumber) {
            // Each key handler follows the same steps: read the button's label, replace or append
            // depending on m_bModified, move the caret to the end, then set the flag.
            Button but0 = (Button) view.findViewById(R.id.button0);
            but0.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The typed character comes from the button's label at click time, not from
                    // its id, so the text the layout gives button0 decides what is entered.
                    String n = but0.getText().toString();
                    // First key press replaces the whole field and later presses append: preset
                    // "42", press 7 gives "7", then press 3 gives "73". Joining the Editable with
                    // a String goes through its toString.
                    if (m_bModified) eName.setText(eName.getText() + n);
                    else eName.setText(n);
                    eName.setSelection(eName.getText().length());
                    // Set after writing, so this press still counted as the replacing one. The
                    // flag is an instance field, shared by every key handler in both layouts and
                    // by later dialogs from the same instance.
                    m_bModified = true;
                }
            });
            // Same replace-or-append handler as button0, reading button1's label.
            Button but1 = (Button) view.findViewById(R.id.button1);
            but1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String n = but1.getText().toString();
                    if (m_bModified) eName.setText(eName.getText() + n);
                    else eName.setText(n);
                    eName.setSelection(eName.getText().length());
                    m_bModified = true;
                }
            });
            // Digits are appended without looking at what precedes them, so "-3.5" and "3-5" are
            // both built the same way, one key at a time.
            Button but2 = (Button) view.findViewById(R.id.button2);
            but2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String n = but2.getText().toString();
                    if (m_bModified) eName.setText(eName.getText() + n);
                    else eName.setText(n);
                    eName.setSelection(eName.getText().length());
                    m_bModified = true;
                }
            });
            // Each handler captures its own button in the closure so that it reads that button's
            // label; copying a handler without renaming the captured button would type another
            // key's character.
            Button but3 = (Button) view.findViewById(R.id.button3);
            but3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String n = but3.getText().toString();
                    if (m_bModified) eName.setText(eName.getText() + n);
                    else eName.setText(n);
                    eName.setSelection(eName.getText().length());
                    m_bModified = true;
                }
            });
            Button but4 = (Button) view.findViewById(R.id.button4);
            but4.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String n = but4.getText().toString();
                    if (m_bModified) eName.setText(eName.getText() + n);
                    else eName.setText(n);
                    eName.setSelection(eName.getText().length());
                    m_bModified = true;
                }
            });
            // The digit handlers differ only in which button they read; the replace-or-append
            // logic is repeated in each copy, so a change to that rule has to be made in every one
            // of them.
            Button but5 = (Button) view.findViewById(R.id.button5);
            but5.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String n = but5.getText().toString();
                    if (m_bModified) eName.setText(eName.getText() + n);
                    else eName.setText(n);
                    eName.setSelection(eName.getText().length());
                    m_bModified = true;
                }
            });
            Button but6 = (Button) view.findViewById(R.id.button6);
            but6.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String n = but6.getText().toString();
                    if (m_bModified) eName.setText(eName.getText() + n);
                    else eName.setText(n);
                    eName.setSelection(eName.getText().length());
                    m_bModified = true;
                }
            });
            Button but7 = (Button) view.findViewById(R.id.button7);
            but7.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String n = but7.getText().toString();
                    if (m_bModified) eName.setText(eName.getText() + n);
                    else eName.setText(n);
                    eName.setSelection(eName.getText().length());
                    m_bModified = true;
                }
            });
            Button but8 = (Button) view.findViewById(R.id.button8);
            but8.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String n = but8.getText().toString();
                    if (m_bModified) eName.setText(eName.getText() + n);
                    else eName.setText(n);
                    eName.setSelection(eName.getText().length());
                    m_bModified = true;
                }
            });
            // Last digit key of the numeric pad; like the others it sets m_bModified, so after it
            // every key appends.
            Button but9 = (Button) view.findViewById(R.id.button9);
            but9.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String n = but9.getText().toString();
                    if (m_bModified) eName.setText(eName.getText() + n);
                    else eName.setText(n);
                    eName.setSelection(eName.getText().length());
                    m_bModified = true;
                }
            });
            
            // The "space" key of the number pad enters the decimal point
            Button butSpace = (Button) view.findViewById(R.id.buttonSpace);
            // This key types a period regardless of its label, so the label on screen and the
            // character entered can differ.
            butSpace.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String n = butSpace.getText().toString();
                    // After an earlier key has left "3" in the field, this gives "3.", and a
                    // following 5 gives "3.5"; pressed first, it replaces the preset with ".". A
                    // second press appends another period, since nothing looks for an existing
                    // one.
                    if (m_bModified) eName.setText(eName.getText() + ".");
                    else eName.setText(".");
                    eName.setSelection(eName.getText().length());
                    m_bModified = true;
                }
            });


            // Minus reads its label and is appended at the end like any other key, so pressing it
            // after digits gives for example "5-" rather than changing the sign of the number.
            Button butMinus = (Button) view.findViewById(R.id.buttonMinus);
            butMinus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String n = butMinus.getText().toString();
                    if (m_bModified) eName.setText(eName.getText() + n);
                    else eName.setText(n);
                    eName.setSelection(eName.getText().length());
                    m_bModified = true;
                }
            });


            // The dialog is built only after every handler is attached. The keypad buttons live
            // inside the custom view and edit the field without closing the dialog, while the
            // AlertDialog's own OK and Cancel buttons close it.
            new AlertDialog.Builder(context).setView(view)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // m_sText is updated before the listener runs, so a call to getText
                            // from inside the listener sees the new value; in the reverse order it
                            // would still see the previous one.
                            m_sText = eName.getText().toString();
                            // The listener receives the dialog and the positive-button id; it is
                            // not called at all on Cancel.
                            finalListener.onClick(dialog, id);
                        }
                    })

                    .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        // Cancel discards the field content: m_sText keeps its previous value,
                        // finalListener is not called, and m_bModified is not reset.
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    })

                    .show();
        }

        else {
            // Alphanumeric pad: letters A to Z, underscore, minus, digits 0 to 9, a period key and
            // a space key. Letters are entered exactly as their labels read, so their case follows
            // the layout text.
            Button butA = (Button) view.findViewById(R.id.buttonA);
            butA.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Label read at click time as in the numeric pad; the first letter pressed
                    // replaces the preset, e.g. preset "OLD" then A gives "A", and B then gives
                    // "AB".
                    String n = butA.getText().toString();
                    if (m_bModified) eName.setText(eName.getText() + n);
                    else eName.setText(n);
                    eName.setSelection(eName.getText().length());
                    m_bModified = true;
                }
            });
            Button butB = (Button) view.findViewById(R.id.buttonB);
            butB.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String n = butB.getText().toString();
                    if (m_bModified) eName.setText(eName.getText() + n);
                    else eName.setText(n);
                    eName.setSelection(eName.getText().length());
                    m_bModified = true;
                }
            });
            Button butC = (Button) view.findViewById(R.id.buttonC);
            butC.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String n = butC.getText().toString();
                    if (m_bModified) eName.setText(eName.getText() + n);
                    else eName.setText(n);
                    eName.setSelection(eName.getText().length());
                    m_bModified = true;
                }
            });
            Button butD = (Button) view.findViewById(R.id.buttonD);
            butD.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String n = butD.getText().toString();
                    if (m_bModified) eName.setText(eName.getText() + n);
                    else eName.setText(n);
                    eName.setSelection(eName.getText().length());
                    m_bModified = true;
                }
            });
            Button butE = (Button) view.findViewById(R.id.buttonE);
            butE.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String n = butE.getText().toString();
                    if (m_bModified) eName.setText(eName.getText() + n);
                    else eName.setText(n);
                    eName.setSelection(eName.getText().length());
                    m_bModified = true;
                }
            });
            Button butF = (Button) view.findViewById(R.id.buttonF);
            butF.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String n = butF.getText().toString();
                    if (m_bModified) eName.setText(eName.getText() + n);
                    else eName.setText(n);
                    eName.setSelection(eName.getText().length());
                    m_bModified = true;
                }
            });
            // Same handler pattern for G; every letter key writes one label at the end of the
            // field and switches to append mode.
            Button butG = (Button) view.findViewById(R.id.buttonG);
            butG.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String n = butG.getText().toString();
                    if (m_bModified) eName.setText(eName.getText() + n);
                    else eName.setText(n);
                    eName.setSelection(eName.getText().length());
                    m_bModified = true;
                }
            });
            Button butH = (Button) view.findViewById(R.id.buttonH);
            butH.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String n = butH.getText().toString();
                    if (m_bModified) eName.setText(eName.getText() + n);
                    else eName.setText(n);
                    eName.setSelection(eName.getText().length());
                    m_bModified = true;
                }
            });
            Button butI = (Button) view.findViewById(R.id.buttonI);
            butI.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String n = butI.getText().toString();
                    if (m_bModified) eName.setText(eName.getText() + n);
                    else eName.setText(n);
                    eName.setSelection(eName.getText().length());
                    m_bModified = true;
                }
            });
            Button butJ = (Button) view.findViewById(R.id.buttonJ);
            butJ.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String n = butJ.getText().toString();
                    if (m_bModified) eName.setText(eName.getText() + n);
                    else eName.setText(n);
                    eName.setSelection(eName.getText().length());
                    m_bModified = true;
                }
            });
            Button butK = (Button) view.findViewById(R.id.buttonK);
            butK.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String n = butK.getText().toString();
                    if (m_bModified) eName.setText(eName.getText() + n);
                    else eName.setText(n);
                    eName.setSelection(eName.getText().length());
                    m_bModified = true;
                }
            });
            Button butL = (Button) view.findViewById(R.id.buttonL);
            butL.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String n = butL.getText().toString();
                    if (m_bModified) eName.setText(eName.getText() + n);
                    else eName.setText(n);
                    eName.setSelection(eName.getText().length());
                    m_bModified = true;
                }
            });
            // M handler; like all keys it writes only at the end of the string, so letters cannot
            // be inserted in the middle even if the user moves the caret.
            Button butM = (Button) view.findViewById(R.id.buttonM);
            butM.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String n = butM.getText().toString();
                    if (m_bModified) eName.setText(eName.getText() + n);
                    else eName.setText(n);
                    eName.setSelection(eName.getText().length());
                    m_bModified = true;
                }
            });
            Button butN = (Button) view.findViewById(R.id.buttonN);
            butN.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String n = butN.getText().toString();
                    if (m_bModified) eName.setText(eName.getText() + n);
                    else eName.setText(n);
                    eName.setSelection(eName.getText().length());
                    m_bModified = true;
                }
            });
            Button butO = (Button) view.findViewById(R.id.buttonO);
            butO.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String n = butO.getText().toString();
                    if (m_bModified) eName.setText(eName.getText() + n);
                    else eName.setText(n);
                    eName.setSelection(eName.getText().length());
                    m_bModified = true;
                }
            });
            Button butP = (Button) view.findViewById(R.id.buttonP);
            butP.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String n = butP.getText().toString();
                    if (m_bModified) eName.setText(eName.getText() + n);
                    else eName.setText(n);
                    eName.setSelection(eName.getText().length());
                    m_bModified = true;
                }
            });
            Button butQ = (Button) view.findViewById(R.id.buttonQ);
            butQ.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String n = butQ.getText().toString();
                    if (m_bModified) eName.setText(eName.getText() + n);
                    else eName.setText(n);
                    eName.setSelection(eName.getText().length());
                    m_bModified = true;
                }
            });
            Button butR = (Button) view.findViewById(R.id.buttonR);
            butR.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String n = butR.getText().toString();
                    if (m_bModified) eName.setText(eName.getText() + n);
                    else eName.setText(n);
                    eName.setSelection(eName.getText().length());
                    m_bModified = true;
                }
            });
            Button butS = (Button) view.findViewById(R.id.buttonS);
            butS.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String n = butS.getText().toString();
                    if (m_bModified) eName.setText(eName.getText() + n);
                    else eName.setText(n);
                    eName.setSelection(eName.getText().length());
                    m_bModified = true;
                }
            });
            // T handler, identical to the other letters apart from the captured button.
            Button butT = (Button) view.findViewById(R.id.buttonT);
            butT.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String n = butT.getText().toString();
                    if (m_bModified) eName.setText(eName.getText() + n);
                    else eName.setText(n);
                    eName.setSelection(eName.getText().length());
                    m_bModified = true;
                }
            });

            Button butU = (Button) view.findViewById(R.id.buttonU);
            butU.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String n = butU.getText().toString();
                    if (m_bModified) eName.setText(eName.getText() + n);
                    else eName.setText(n);
                    eName.setSelection(eName.getText().length());
                    m_bModified = true;
                }
            });
            Button butV = (Button) view.findViewById(R.id.buttonV);
            butV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String n = butV.getText().toString();
                    if (m_bModified) eName.setText(eName.getText() + n);
                    else eName.setText(n);
                    eName.setSelection(eName.getText().length());
                    m_bModified = true;
                }
            });
            Button butW = (Button) view.findViewById(R.id.buttonW);
            butW.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String n = butW.getText().toString();
                    if (m_bModified) eName.setText(eName.getText() + n);
                    else eName.setText(n);
                    eName.setSelection(eName.getText().length());
                    m_bModified = true;
                }
            });
            Button butX = (Button) view.findViewById(R.id.buttonX);
            butX.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String n = butX.getText().toString();
                    if (m_bModified) eName.setText(eName.getText() + n);
                    else eName.setText(n);
                    eName.setSelection(eName.getText().length());
                    m_bModified = true;
                }
            });
            Button butY = (Button) view.findViewById(R.id.buttonY);
            butY.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String n = butY.getText().toString();
                    if (m_bModified) eName.setText(eName.getText() + n);
                    else eName.setText(n);
                    eName.setSelection(eName.getText().length());
                    m_bModified = true;
                }
            });
            // Z is the last letter key; the symbol and digit keys below use the same handler body.
            Button butZ = (Button) view.findViewById(R.id.buttonZ);
            butZ.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String n = butZ.getText().toString();
                    if (m_bModified) eName.setText(eName.getText() + n);
                    else eName.setText(n);
                    eName.setSelection(eName.getText().length());
                    m_bModified = true;
                }
            });

            // Underscore writes its label like the letter keys, so whatever character the layout
            // gives it is what gets entered.
            Button butUnderscore = (Button) view.findViewById(R.id.buttonUnderscore);
            butUnderscore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String n = butUnderscore.getText().toString();
                    if (m_bModified) eName.setText(eName.getText() + n);
                    else eName.setText(n);
                    eName.setSelection(eName.getText().length());
                    m_bModified = true;
                }
            });

            // buttonMinus is the same id as in the numeric layout, but here it is looked up in the
            // alphanumeric view tree and gets its own listener.
            Button butMinus = (Button) view.findViewById(R.id.buttonMinus);
            butMinus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String n = butMinus.getText().toString();
                    if (m_bModified) eName.setText(eName.getText() + n);
                    else eName.setText(n);
                    eName.setSelection(eName.getText().length());
                    m_bModified = true;
                }
            });
            // The digit keys are wired again in this branch because the two layouts are separate
            // view trees, each needing its own listeners on its own buttons.
            Button but0 = (Button) view.findViewById(R.id.button0);
            but0.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String n = but0.getText().toString();
                    if (m_bModified) eName.setText(eName.getText() + n);
                    else eName.setText(n);
                    eName.setSelection(eName.getText().length());
                    m_bModified = true;
                }
            });
            // Digit 1 in the alphanumeric pad; digits and letters share the flag, so a digit
            // pressed first also replaces the preset.
            Button but1 = (Button) view.findViewById(R.id.button1);
            but1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String n = but1.getText().toString();
                    if (m_bModified) eName.setText(eName.getText() + n);
                    else eName.setText(n);
                    eName.setSelection(eName.getText().length());
                    m_bModified = true;
                }
            });
            Button but2 = (Button) view.findViewById(R.id.button2);
            but2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String n = but2.getText().toString();
                    if (m_bModified) eName.setText(eName.getText() + n);
                    else eName.setText(n);
                    eName.setSelection(eName.getText().length());
                    m_bModified = true;
                }
            });
            Button but3 = (Button) view.findViewById(R.id.button3);
            but3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String n = but3.getText().toString();
                    if (m_bModified) eName.setText(eName.getText() + n);
                    else eName.setText(n);
                    eName.setSelection(eName.getText().length());
                    m_bModified = true;
                }
            });
            Button but4 = (Button) view.findViewById(R.id.button4);
            but4.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String n = but4.getText().toString();
                    if (m_bModified) eName.setText(eName.getText() + n);
                    else eName.setText(n);
                    eName.setSelection(eName.getText().length());
                    m_bModified = true;
                }
            });
            // Digit 5, same body as the digit keys of the numeric pad.
            Button but5 = (Button) view.findViewById(R.id.button5);
            but5.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String n = but5.getText().toString();
                    if (m_bModified) eName.setText(eName.getText() + n);
                    else eName.setText(n);
                    eName.setSelection(eName.getText().length());
                    m_bModified = true;
                }
            });
            Button but6 = (Button) view.findViewById(R.id.button6);
            but6.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String n = but6.getText().toString();
                    if (m_bModified) eName.setText(eName.getText() + n);
                    else eName.setText(n);
                    eName.setSelection(eName.getText().length());
                    m_bModified = true;
                }
            });
            Button but7 = (Button) view.findViewById(R.id.button7);
            but7.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String n = but7.getText().toString();
                    if (m_bModified) eName.setText(eName.getText() + n);
                    else eName.setText(n);
                    eName.setSelection(eName.getText().length());
                    m_bModified = true;
                }
            });
            Button but8 = (Button) view.findViewById(R.id.button8);
            but8.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String n = but8.getText().toString();
                    if (m_bModified) eName.setText(eName.getText() + n);
                    else eName.setText(n);
                    eName.setSelection(eName.getText().length());
                    m_bModified = true;
                }
            });
            // Last digit key of this pad; the two space-row keys below differ in that they ignore
            // their labels.
            Button but9 = (Button) view.findViewById(R.id.button9);
            but9.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String n = but9.getText().toString();
                    if (m_bModified) eName.setText(eName.getText() + n);
                    else eName.setText(n);
                    eName.setSelection(eName.getText().length());
                    m_bModified = true;
                }
            });

            // buttonSpace enters a period, buttonSpace2 a real space
            Button butSpace = (Button) view.findViewById(R.id.buttonSpace);
            // As in the numeric pad, buttonSpace types a period whatever its label says.
            butSpace.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String n = butSpace.getText().toString();
                    // After "AB" this gives "AB."; as the first key it replaces the preset with
                    // ".".
                    if (m_bModified) eName.setText(eName.getText() + ".");
                    else eName.setText(".");
                    eName.setSelection(eName.getText().length());
                    m_bModified = true;
                }
            });
            // buttonSpace2 types a single space instead of its label: "AB", then this key, then C
            // gives "AB C".
            Button butSpace2 = (Button) view.findViewById(R.id.buttonSpace2);
            butSpace2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String n = butSpace2.getText().toString();
                    // Pressed first, it replaces the preset with a lone space; pressed repeatedly,
                    // it appends one space each time.
                    if (m_bModified) eName.setText(eName.getText() + " ");
                    else eName.setText(" ");
                    eName.setSelection(eName.getText().length());
                    m_bModified = true;
                }
            });
            // Same OK/Cancel construction as the numeric branch; the two copies have to stay in
            // step, since each commits m_sText and then calls finalListener in that order.
            new AlertDialog.Builder(context).setView(view)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // Commit the field before notifying, so getText inside the listener
                            // already returns this text.
                            m_sText = eName.getText().toString();
                            // Called with the dialog and the positive-button id, just as in the
                            // numeric branch.
                            finalListener.onClick(dialog, id);
                        }
                    })

                    .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        // Cancel here also leaves m_sText, m_bModified and the listener untouched.
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    })

                    .show();



        }

    }


}
