// Stand-in for the outside cloud printing service (which no longer exists), written from the
// app's callers: it shows the text file it is given instead of printing it.
package google.com.android.cloudprint;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

/**
 * Shows the text of the file: Uri in the intent data.
 */
public class PrintDialogActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        text.setPadding(padding, padding, padding, padding);
        Uri data = getIntent().getData();
        if (data != null && data.getPath() != null) {
            StringBuilder content = new StringBuilder();
            try {
                // Unlike the public class, which sends the data with its type and title extra to a
                // web print dialog, this stub only reads a file path as text.
                BufferedReader reader = new BufferedReader(new FileReader(data.getPath()));
                try {
                    for (String line; (line = reader.readLine()) != null; )
                        content.append(line).append('\n');
                } finally {
                    reader.close();
                }
            } catch (IOException e) {
                content.append(e.getMessage());
            }
            text.setText(content);
        }
        ScrollView scroll = new ScrollView(this);
        scroll.addView(text);
        setContentView(scroll);
    }
}
