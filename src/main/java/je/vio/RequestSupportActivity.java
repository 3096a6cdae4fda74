/*
 * Hosts a WebView showing ticket pages for the registered user, switched by a bottom navigation
 * bar. onCreate and each navigation item build a page address into the shared static
 * StartActivity.URLCalling from StartActivity's user fields, URL-encoding the text fields. They
 * then call load_webpage, which installs a WebViewClient and loads that address. The home item
 * finishes the activity.
 */
package je.vio;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomNavigationView;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class RequestSupportActivity extends AppCompatActivity {

    private WebView my_page;

    /**
     * Returning true marks the tapped item as selected; unhandled ids return false, so the bar
     * keeps its current selection.
     */
    private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener
            = new BottomNavigationView.OnNavigationItemSelectedListener() {

        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item) {
            switch (item.getItemId()) {
                case R.id.navigation_home:
                    // Finishing returns to the activity below this one in the back stack.
                    finish();
                    return true;

                case R.id.navigation_new:
                    StartActivity.URLCalling = "https://portal.example/vioapp/InsertTicket.php?name="+Uri.encode(StartActivity.UserName)+"&parkingcode="
                            +Uri.encode(StartActivity.RegisteredTo)+"&sim="+StartActivity.mSerial+"&flatno="+Uri.encode(StartActivity.UserFlatNo)+"&phoneno="+Uri.encode(StartActivity.UserPhone)+"&email="+Uri.encode(StartActivity.UserEmail)+"&adminmode="+StartActivity.AdminState;
                    // Only the part before "?" is logged, which leaves the user's name, phone and
                    // email out of the log.
                    Log.d("PKHUR",StartActivity.URLCalling.split("[?]")[0]);
                    load_webpage();

                    return true;


                case R.id.navigation_view:
                    // Only admin states "0" and "3" set a new address. For any other state,
                    // URLCalling keeps its previous value and load_webpage reloads that page.
                    if(StartActivity.AdminState.contentEquals("0"))
                        StartActivity.URLCalling = "https://portal.example/vioapp/InsertTicketActiveViewer.php?flatname="+Uri.encode(StartActivity.UserName)+"&parkingcode="
                                +Uri.encode(StartActivity.RegisteredTo)+"&sim="+StartActivity.mSerial+"&flatno="+Uri.encode(StartActivity.UserFlatNo)+"&phoneno="+Uri.encode(StartActivity.UserPhone)+"&email="+Uri.encode(StartActivity.UserEmail)+"&adminmode="+StartActivity.AdminState+"&histactmode=active&id=1";
                   else
                    if(StartActivity.AdminState.contentEquals("3"))
                        StartActivity.URLCalling = "https://portal.example/vioapp/InsertTicketStep3.php?flatname="+Uri.encode(StartActivity.UserName)+"&parkingcode="
                                +Uri.encode(StartActivity.RegisteredTo)+"&sim="+StartActivity.mSerial+"&flatno="+Uri.encode(StartActivity.UserFlatNo)+"&phoneno="+Uri.encode(StartActivity.UserPhone)+"&email="+Uri.encode(StartActivity.UserEmail)+"&adminmode="+StartActivity.AdminState+"&id=1";
                    Log.d("PKHUR",StartActivity.URLCalling.split("[?]")[0]);
                    load_webpage();
                    return true;


                case R.id.navigation_requestforclosure:
                    StartActivity.URLCalling = "https://portal.example/vioapp/InsertTicketStep4.php?flatname="
                            +Uri.encode(StartActivity.UserName)+"&parkingcode="+Uri.encode(StartActivity.RegisteredTo)
                            +"&sim="+StartActivity.mSerial+"&adminmode="+StartActivity.AdminState+"&flatno="+Uri.encode(StartActivity.UserFlatNo)+"&phoneno="+Uri.encode(StartActivity.UserPhone)+"&email="+Uri.encode(StartActivity.UserEmail)+"&id=1";
                    Log.d("PKHUR",StartActivity.URLCalling.split("[?]")[0]);
                    load_webpage();

                    return true;

                case R.id.navigation_history:
                    // This is the same page as the view item uses for state "0", but with
                    // histactmode=history instead of active.
                    StartActivity.URLCalling = "https://portal.example/vioapp/InsertTicketActiveViewer.php?flatname="+Uri.encode(StartActivity.UserName)+"&parkingcode="
                            +Uri.encode(StartActivity.RegisteredTo)+"&sim="+StartActivity.mSerial+"&flatno="+Uri.encode(StartActivity.UserFlatNo)+"&phoneno="+Uri.encode(StartActivity.UserPhone)+"&email="+Uri.encode(StartActivity.UserEmail)+"&adminmode="+StartActivity.AdminState+"&histactmode=history&id=1";
                    Log.d("PKHUR",StartActivity.URLCalling.split("[?]")[0]);
                    load_webpage();

                    return true;
            }
            return false;
        }
    };



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_request_support);
        Log.d("PKHUR","Inside request module:"+ StartActivity.RegisteredTo );

        BottomNavigationView navigation = (BottomNavigationView) findViewById(R.id.navigationRequestSupport);
        navigation.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);

        my_page =(WebView) findViewById(R.id.admin_browser);
        // JavaScript is enabled for the served pages, and LOAD_NO_CACHE makes every load fetch
        // from the network, so each tab switch shows the server's current data.
        my_page.getSettings().setJavaScriptEnabled(true);
        my_page.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);


        // The activity opens on the new-ticket page, the same address the navigation_new item
        // builds.
        StartActivity.URLCalling = "https://portal.example/vioapp/InsertTicket.php?name="+Uri.encode(StartActivity.UserName)+"&parkingcode="
                +Uri.encode(StartActivity.RegisteredTo)+"&sim="+StartActivity.mSerial+"&flatno="+Uri.encode(StartActivity.UserFlatNo)+"&phoneno="+Uri.encode(StartActivity.UserPhone)+"&email="+Uri.encode(StartActivity.UserEmail)+"&adminmode="+StartActivity.AdminState;
        Log.d("PKHUR",StartActivity.URLCalling.split("[?]")[0]);

        load_webpage();

    }

    private void load_webpage()
    {
        // Each call installs a new client in place of the previous one. Having a WebViewClient
        // keeps link navigation inside this WebView instead of handing it to a browser.
        my_page.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
            }


            @SuppressLint("NewApi")
            @Override
            public void onReceivedError(@NonNull WebView view, int errorCode, @Nullable String description, @Nullable String failingUrl) {
                String mydata = "<html><body><h1>Website is not accessible, check your internet connectivity</h1></body></html>";
                my_page.loadData(mydata, "text/html", "UTF-8");
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            }
        });



        // Loads whatever URLCalling holds at call time, so it must be set before this runs; the
        // messaging service also writes it.
        my_page.loadUrl(StartActivity.URLCalling);

    }

}
