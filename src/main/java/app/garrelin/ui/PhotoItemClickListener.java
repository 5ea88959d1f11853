/*
 * Opens the ViewPhoto screen when an entry in a saved-photo list is clicked, passing the images
 * folder and the clicked item's file name as intent extras.
 */
package app.garrelin.ui;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import norvolin.garrelin.ImagePicker;
import norvolin.garrelin.ViewPhoto;

/**
 * Handles clicks on ListView items displaying saved photos.
 */
public final class PhotoItemClickListener implements AdapterView.OnItemClickListener {
	public final ImagePicker picker;
	public final ImagePicker host;

	public PhotoItemClickListener(ImagePicker host, ImagePicker picker) {
		this.picker = host;
		this.host = picker;
	}

	@Override
	public final void onItemClick(AdapterView<?> la, View v, int position, long id) {

		// The adapter must hold a PhotoItem at every position, or this cast throws
		// ClassCastException.
		PhotoItem item = (PhotoItem) la.getItemAtPosition(position);

		Intent intent = new Intent(this.host, ViewPhoto.class);
		intent.putExtra("Path", this.picker.imagesPath);
		intent.putExtra("Filename", item.fileName);

		picker.startActivity(intent);

	}
}
