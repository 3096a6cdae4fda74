/*
 * Hosts the admin web pages behind a bottom navigation bar. Each page item builds an address into
 * StartActivity.URLCalling from StartActivity's static parking code and serial, plus the user's
 * details for support. It then calls load_webpage, which loads whatever that field holds, so the
 * field has to be set first. Home closes the activity.
 */
package je.vio;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomNavigationView;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class AdminArea extends AppCompatActivity {
    private WebView my_page;


    private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener
            = new BottomNavigationView.OnNavigationItemSelectedListener() {

        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item) {
            // Returning true marks the item as selected; an unlisted id returns false and the bar
            // keeps its current selection.
            switch (item.getItemId()) {
                case R.id.navigation_approvals:
                    // The parking code is URL-encoded, but the serial goes in as it stands.
                    StartActivity.URLCalling = "https://parkhub.example/vioapp/AppRej.php?Src=VIOApp&Ver=1.0&RegTo=" + Uri.encode(StartActivity.RegisteredTo) + "&SIM=" + StartActivity.mSerial;
                    load_webpage();
                    return true;
                case R.id.navigation_home:
                    finish();
                    return true;
                case R.id.skill_workers:
                    StartActivity.URLCalling ="https://parkhub.example/vioapp/InsertSkillWorker.php?parkingcode=" + Uri.encode(StartActivity.RegisteredTo) + "&sim=" + StartActivity.mSerial+"&adminmode=1";
                    load_webpage();
                    return true;
                case R.id.navigation_requestsupport:
                    // User name, flat number, phone and email are each encoded, while AdminState
                    // and the serial are added as they stand.
                    StartActivity.URLCalling = "https://parkhub.example/vioapp/InsertTicketStep2.php?parkingcode="
                            +Uri.encode(StartActivity.RegisteredTo)+"&sim="+StartActivity.mSerial+"&flatname="
                            +Uri.encode(StartActivity.UserName)+"&adminmode="+StartActivity.AdminState+"&flatno="
                            +Uri.encode(StartActivity.UserFlatNo)+"&phoneno="+Uri.encode(StartActivity.UserPhone)+"&email="
                            +Uri.encode(StartActivity.UserEmail)+"&id=1";
                    load_webpage();
                    return true;
                case R.id.navigation_notifications:
                    StartActivity.URLCalling = "https://parkhub.example/vioapp/createnotify.php?parkingcode=" + Uri.encode(StartActivity.RegisteredTo) + "&sim=" + StartActivity.mSerial;
                    load_webpage();

                    return true;
            }
            return false;
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_admin_area);
        BottomNavigationView navigation = (BottomNavigationView) findViewById(R.id.navigation);
        navigation.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);
        my_page=(WebView) findViewById(R.id.admin_browser);
        my_page.getSettings().setJavaScriptEnabled(true);
        // LOAD_NO_CACHE sends every page request to the network instead of the WebView cache.
        my_page.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
    }

    private void load_webpage(){
        // Installs a new client on each call, replacing the previous one. A load failure shows an
        // inline offline message, while HTTP errors and page completion are ignored.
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
            @Override
            public void onPageFinished(WebView view, String url) {
            }
        });

        // Reads the shared static field at call time, so it loads whatever was stored there last.
        my_page.loadUrl(StartActivity.URLCalling);
    }
}
