/*
 * Runs one of three dialog actions chosen by type: clearing the reference set, shutting down the
 * camera held by the main activity, or opening the app's store page. State changes go through
 * mainActivity. activityContext serves as the toast context and as the surface callback to remove.
 */
package app.garrelin.ui;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Camera;
import android.net.Uri;
import android.widget.Toast;

import norvolin.garrelin.GarreLinFreeActivity;

public final class GpsMenuClickListener
implements DialogInterface.OnClickListener {

    public final int type;
    public final GarreLinFreeActivity mainActivity;
    public final GarreLinFreeActivity activityContext;

    public GpsMenuClickListener(GarreLinFreeActivity mainActivity,
                                GarreLinFreeActivity activityContext,
                                int type) {
        this.type            = type;
        this.mainActivity    = mainActivity;
        this.activityContext = activityContext;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        GarreLinFreeActivity _this = mainActivity;

        if (type == 0) {
            _this.clearReferenceSet(activityContext, false);
            Toast.makeText(activityContext, "Reference set waypoints and tracklogs cleared", Toast.LENGTH_LONG).show();

        } else if (type == 1) {
            // Type 1 does nothing when no camera is held. The order is flash off, stop preview,
            // then release, because a released camera object can't be used again, so the fields
            // are nulled last. An exception at any step skips every step after it, including the
            // nulling.
            Camera camera = _this.camera;
            if (camera != null) {
                try {
                    // Switch the flash off before releasing the camera
                    Camera.Parameters parameters = camera.getParameters();
                    if (parameters != null) {
                        parameters.setFlashMode("off");
                        _this.camera.setParameters(parameters);
                    }
                    _this.camera.stopPreview();
                    _this.camera.release();
                    _this.surfaceHolder.removeCallback(activityContext);
                    _this.surfaceHolder = null;
                    _this.camera = null;
                } catch (Exception err) {
                }
            }

        } else {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // Any type other than 0 or 1 opens the store page. If no app can handle the intent, a
            // toast is shown instead of the exception escaping.
            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=norvolin.garrelin"));
            try {
                _this.startActivity(intent);
            } catch (ActivityNotFoundException err) {
                Toast.makeText(activityContext, "Could not open Google Play", Toast.LENGTH_LONG).show();
            }
        }
    }
}
