/*
 * Shows an information screen with a JavaScript-enabled WebView and two ways into register_user.
 * The floating button writes the notification page address into the static
 * StartActivity.URLCalling and then starts register_user. That address travels through the shared
 * field, not through the Intent. btn_register asks for a parking code, saves it to app-private
 * storage, loads a banner page and then also starts register_user.
 */
package je.vio;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;

import java.io.FileOutputStream;

public class ActivityInfo extends AppCompatActivity {
    private WebView my_page;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info);

        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                StartActivity.URLCalling = "https://parkhub.example/vioapp/createnotify.php?parkingcode=" + Uri.encode(StartActivity.RegisteredTo) + "&sim=" + StartActivity.mSerial;
                Intent intent = new Intent(getApplicationContext(), register_user.class);
                startActivity(intent);
            }
        });
        my_page=(WebView) findViewById(R.id.admin_browser);
        // A load failure replaces the page with an inline offline message. HTTP error responses
        // are ignored and display as the server sent them.
        my_page.setWebViewClient(new WebViewClient() {
            @SuppressLint("NewApi")
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                String summary = "<html><body><h1>Website is not accessible, check your internet connectivity</h1></body></html>";
                my_page.loadData(summary, "text/html", "UTF-8");
            }
            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest req, WebResourceResponse rerr) {
            }
        });
        my_page.getSettings().setJavaScriptEnabled(true);
    }


    /**
     * Builds and shows a dialog with one text field; nothing is stored until Save is pressed.
     */
    public void btn_register(View view) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle("Mention your parking code here");

        final EditText input = new EditText(this);

        input.setInputType(InputType.TYPE_CLASS_TEXT );
        builder.setView(input);

        builder.setPositiveButton("Save", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // Taken as typed, so an empty entry is saved as an empty file.
                String m_Text = input.getText().toString();

               //----------------------------------------------------------------------------------------
                try {
                    // Store the parking code, replacing any earlier one
                    FileOutputStream outputStream = openFileOutput("registeredto.txt",
                            MODE_PRIVATE);
                    // getBytes encodes with the platform default charset.
                    outputStream.write(m_Text.getBytes());
                    outputStream.close();
                    // These steps are inside the try, so a failed write leaves the page unchanged
                    // and does not start register_user; the error is only printed.
                    my_page.loadUrl("https://parkhub.example/vioapp/bannerrestart.html");
                    Intent intent = new Intent(getApplicationContext(), register_user.class);
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }

               //----------------------------------------------------------------------------------------
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Closes the dialog and leaves any stored code as it was.
                dialog.cancel();
            }
        });

        builder.show();

    }

}
