/*
 * Displays a text file as a white list with one bold, selectable TextView per line, and copies a
 * line to the clipboard when its context menu opens. onCreate only builds filePath from the Path
 * and Filename extras and sets the title. onResume resets the layout and rereads the whole file
 * each time the activity comes to the front.
 */
package norvolin.garrelin;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.internal.ads.StringHelper;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class TextFileViewerActivity extends Activity {
    /**
     * Holds every line's TextView in file order; rebuilt on each onResume.
     */
    public ArrayList lineViews;
    public String filePath;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_text_file_viewer);

        Bundle extras = getIntent().getExtras();
        if(extras != null) {
            String folder = extras.getString("Path");
            String filename = extras.getString("Filename");
            filePath = StringHelper.join(folder, "/", filename);

            setTitle(filename);
        }
    }

    /**
     * Returning true allows an options menu, though no items are added.
     */
    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    /**
     * A long press on a line calls this; the line's text is copied as the menu is built, before
     * Copy is picked, and the menu item takes the line's view id.
     */
    @Override
    public final void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        menu.add(0, v.getId(), 0, "Copy");

        TextView view = (TextView) v;
        ClipboardManager cm = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
        cm.setText(view.getText());
        Toast.makeText(this, "The text for this line has been copied to the clipboard", Toast.LENGTH_SHORT).show();
    }

    @Override
    public final void onResume() {
        // Setting the content view again discards the rows from an earlier resume, so lines are
        // not added twice.
        setContentView(R.layout.activity_text_file_viewer);

        lineViews = new ArrayList();
        lineViews.clear();

        Toast.makeText(this, "Loading file...", Toast.LENGTH_SHORT).show();

        LinearLayout layout = (LinearLayout)findViewById(R.id.svLinearLayout);
        if(layout != null) {
            layout.setBackgroundColor(Color.WHITE);

            Resources r = this.getResources();

            File file = new File(filePath);
            // Read text from file, one TextView per line
            try {
                // A missing or unreadable file throws an IOException that ends reading; rows
                // already added stay on screen.
                FileInputStream fis = new FileInputStream(file);
                DataInputStream in = new DataInputStream(fis);
                BufferedReader br = new BufferedReader(new InputStreamReader(in));

                String line;

                // Line i becomes a TextView with id i + 1, so the first line has id 1 and ids
                // follow line numbers.
                for(int i = 0; (line = br.readLine()) != null; i++) {
                    View v = new View(this.getApplicationContext());
                    v.setBackgroundColor(Color.WHITE);
                    v.setLayoutParams(new ViewGroup.LayoutParams(9, ViewGroup.LayoutParams.MATCH_PARENT));

                    // Each line sits in its own horizontal row with 5 px padding at the sides and
                    // 7 px at top and bottom.
                    LinearLayout ll = new LinearLayout(this.getApplicationContext());
                    ll.setOrientation(LinearLayout.HORIZONTAL);
                    ll.setGravity(Gravity.CENTER_VERTICAL);
                    ll.setPadding(5, 7, 5, 7);

                    TextView lineView = new TextView(this.getApplicationContext());
                    lineView.setText(line);
                    lineView.setId(i + 1);
                    lineView.setTextColor(Color.BLACK);
                    ViewGroup.LayoutParams trowParams = new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    lineView.setLayoutParams(trowParams);
                    lineView.setTypeface(null, Typeface.BOLD);
                    lineView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                    lineView.setTextIsSelectable(true);
                    // Registering makes a long press on this line open onCreateContextMenu.
                    registerForContextMenu(lineView);

                    ll.addView(lineView);

                    layout.addView(ll);
                   lineViews.add(lineView);
                }
                br.close();
                in.close();
                fis.close();
            }
            catch (IOException e){
            }
        }

        super.onResume();
    }
}
