/*
 * Caches one list row's label and icon views for reuse.
 */
package app.garrelin.ui;

import android.widget.ImageView;
import android.widget.TextView;

public final class RowHolder
{
	public TextView label;
	public ImageView icon;
}
