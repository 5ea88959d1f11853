package app.garrelin.ui;

import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextWatcher;
import android.widget.EditText;

import androidx.emoji2.text.j_2;

import app.emoji.EmojiSpanWatcher;
import app.widget.EmojiEditTextView;
import norvolin.garrelin.GarreLinPrefsActivity;

/**
 * Android TextWatcher implementation for the weight and height input fields
 * in the preferences dialog, and for emoji processing in an EmojiEditTextView.
 */
public final class InputTextWatcher
implements TextWatcher
{
	/**
	 * Acts only for mode 1 and a view attached to a window. Runs processor.e over the whole text,
	 * then restores the selection found beforehand.
	 */
	public static void refreshEmojiText(EditText text, int mode)
	{
		if (mode == 1 && text != null && text.isAttachedToWindow())
		{
			Editable editableText = text.getEditableText();
			int selectionStart = Selection.getSelectionStart(editableText);
			int selectionEnd = Selection.getSelectionEnd(editableText);
			j_2 processor = j_2.a();
			int length;
			// A null editable is passed on with length 0.
			if (editableText == null)
			{
				length = 0;
			}
			else
			{
				processor.getClass();
				length = editableText.length();
			}
			processor.e(editableText, 0, length);
			// If both ends were found, the range is restored. If only one was, a caret is placed
			// there. If neither was, the selection is left as it is.
			if (selectionStart >= 0 && selectionEnd >= 0)
			{
				Selection.setSelection(editableText, selectionStart, selectionEnd);
			}
			else if (selectionStart >= 0)
			{
				Selection.setSelection(editableText, selectionStart);
			}
			else if (selectionEnd >= 0)
			{
				Selection.setSelection(editableText, selectionEnd);
			}
		}
	}

	private final int mode;

	/**
	 * Not final: in mode 2 it starts null and is filled on first use.
	 */
	private Object owner;  // GarreLinPrefsActivity (mode 0/1) or EmojiSpanWatcher (mode 2)
	private final EditText text;
	private boolean metric;

	public void onTextChanged(CharSequence s, int start, int before, int count)
	{
		switch (mode)
		{
		case 0:
			break;
		case 1:
			break;
		default:
			EmojiEditTextView editText = (EmojiEditTextView) text;
			// Edits that shrink the text (before > count) are skipped, and so is non-spannable
			// text. The metric check always passes in mode 2, since that constructor sets it true.
			if (editText.isInEditMode() || !metric || j_2.k == null || before > count || !(s instanceof Spannable))
				break;
			int loadState = j_2.a().b();
			// State 1 processes only the changed range, start to start + count. States 0 and 3
			// fall through to register the watcher, and any other state does nothing.
			if (loadState == 1)
			{
				Spannable spannable = (Spannable) s;
				j_2.a().e(spannable, start, start + count);
				break;
			}
			else if (loadState != 0 && loadState != 3)
			{
				break;
			}
			// Not loaded yet: process the text once loading has finished.
			j_2 emoji = j_2.a();
			// One EmojiSpanWatcher is created on first need and reused for later edits.
			if ((EmojiSpanWatcher) owner == null)
			{
				owner = new EmojiSpanWatcher(editText);
			}
			emoji.f((EmojiSpanWatcher) owner);
			break;
		}
	}

	public void beforeTextChanged(CharSequence s, int start, int count, int after)
	{
		switch (mode)
		{
		case 0:
			break;
		case 1:
			break;
		case 2:
			break;
		}
	}

	public void afterTextChanged(Editable s)
	{
		switch (mode)
		{
		case 0:
			// Entered weight.
			String input = text.getText().toString();

			if (input.length() > 0)
			{
				try
				{
					// A comma decimal separator is accepted, as in "70,5".
					double value = Double.parseDouble(input.replaceAll(",", "."));

					SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(((GarreLinPrefsActivity) owner).getApplicationContext());

					Editor prefsedit = prefs.edit();
					// Weight is always stored in kg. In imperial units the input is pounds, so 154
					// lb is stored as about 69.85 kg.
					if (metric)
						prefsedit.putFloat("WeightKG", (float) value);
					else
						prefsedit.putFloat("WeightKG", (float) (value / 2.204622622)); // Convert to kg
					prefsedit.commit();
				}
				catch (Exception ex)
				{
				}
			}
			break;
		case 1:
		{
			// Entered height.
			input = text.getText().toString();

			if (input.length() > 0)
			{
				try
				{
					double value = Double.parseDouble(input.replaceAll(",", "."));

					SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(((GarreLinPrefsActivity) owner).getApplicationContext());

					Editor prefsedit = prefs.edit();
					// Height is always stored in cm. In imperial units the input is inches, so 70
					// in is stored as 177.8 cm.
					if (metric)
						prefsedit.putFloat("HeightCM", (float) value);
					else
						prefsedit.putFloat("HeightCM", (float) (value * 2.54));
					prefsedit.commit();
				}
				catch (Exception ex)
				{
				}
			}
			break;
		}
		case 2:
			break;
		}
	}

	/**
	 * Mode 0 is weight and mode 1 is height; b says whether input is metric.
	 */
	public InputTextWatcher(GarreLinPrefsActivity c, EditText v, boolean b, int m)
	{
		mode = m;
		owner = c;
		text = v;
		metric = b;
	}

	public InputTextWatcher(EmojiEditTextView emojiEditTextView)
	{
		mode = 2;
		text = emojiEditTextView;
		metric = true;
	}
}
