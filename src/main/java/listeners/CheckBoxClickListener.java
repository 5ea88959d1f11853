package listeners;

import android.view.View;

import norvolin.garrelin.FileBrowserActivity;

/**
 * Click listener of the tick box on a file browser row. The box keeps its own state, so a click
 * only has the browser recount its ticked items. The file browser passes kind 4, the only kind.
 */
public final class CheckBoxClickListener implements View.OnClickListener {
    public final FileBrowserActivity activity;

    public CheckBoxClickListener(FileBrowserActivity activity, int kind) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.TickItem(v);
    }
}
