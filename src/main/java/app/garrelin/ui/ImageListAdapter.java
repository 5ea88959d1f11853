/*
 * Shows each photo item as a list row with its path as text and its bitmap as icon, reusing
 * recycled rows through a RowHolder kept as the view's tag.
 */
package app.garrelin.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import norvolin.garrelin.ImagePicker;
import norvolin.garrelin.R;

import java.util.ArrayList;
import java.util.List;

public final class ImageListAdapter
extends ArrayAdapter<PhotoItem>
{
	public int layoutResource;
	public ArrayList<PhotoItem> items;

	/**
	 * Reads the public fields items, layoutResource and picker, none of which the constructor
	 * sets, so the caller must assign them before the list is drawn.
	 */
	@Override
	public View getView(final int position, View convertView, final ViewGroup parent)
	{
		RowHolder holder = null;
		final PhotoItem item = items.get(position);
		ImagePicker picker = this.picker;
		if (convertView == null)
		{
			convertView = picker.getLayoutInflater().inflate(layoutResource, parent, false);
			holder = new RowHolder();
			holder.label = (TextView) convertView.findViewById(R.id.appName);
			holder.icon = (ImageView) convertView.findViewById(R.id.appIcon);
			convertView.setBackgroundColor(0xFF000000);
			convertView.setTag(holder);
		}
		else
		{
			holder = (RowHolder) convertView.getTag();
			// Recycled rows get the black background again as well as new ones.
			convertView.setBackgroundColor(0xFF000000);
		}
		holder.label.setText(item.path);
		holder.icon.setImageBitmap(item.bitmap);
		return convertView;
	}

	public ImageListAdapter(Context ctx, int layoutId, List<PhotoItem> items)
	{
		super(ctx, layoutId, items);
	}

	public ImagePicker picker;
}
