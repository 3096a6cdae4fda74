/*
 * Web screen that loads whatever StartActivity.URLCalling holds, with JavaScript on and caching
 * off, and shows an offline notice when loading fails. After each registration page finishes, it
 * reads the page title. A "success" title saves the code from the URL to registeredto.txt, which
 * StartActivity reads on its next startup.
 */
package je.vio;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.FileOutputStream;

public class register_user extends AppCompatActivity {
    private WebView my_page;

    @Override
    @SuppressLint("JavascriptInterface")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register_user);
        // Makes the next StartActivity onCreate rerun full startup and reread the profile file
        // this screen may overwrite.
        StartActivity.AppStartedFlag = "False";
        my_page = (WebView)findViewById(R.id.mybrowser);
        my_page.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        my_page.getSettings().setJavaScriptEnabled(true);
        my_page.setWebViewClient(new WebViewClient() {

            @Override
            @SuppressLint("NewApi")
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

                String html_data = "<html><body><h1>Website is not accessible, check your internet connectivity</h1></body></html>";
                String mime_type = "text/html";
                String encoding = "UTF-8";
                // Replaces the failed page with inline HTML in place of the browser's error page.
                my_page.loadData(html_data, mime_type, encoding);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                Log.d("PK", "URL ININSERT IN AUTH"+url.split("[?]")[0]);
                // Only registration pages that carry a RegTo parameter are inspected; history and
                // other pages pass through untouched.
                if ((url.contains("RegTo=")) && (url.contains("InsertInAuth.php")))
                {
                    Log.d("PKHUR",url.substring(url.length()-4,url.length()));
                    // The page title carries the server's result; the invalid-parking and
                    // already-registered titles are only logged or ignored.
                    switch (view.getTitle()) {
                        case "Request cannot be completed as the mentioned parking is not valid as per our records.":
                            break;
                        case "ALREADY REGISTERED FOR THIS PARKING":
                            Log.d("PKHUR","ALREADY REGISTERED");
                            break;
                        case "success":
                            // The parking code is the last four characters of the URL
                            String Codeaspassedfrompageload;
                            // Works only when RegTo is the last parameter and four characters
                            // long, e.g. "...&RegTo=ab12" gives "ab12". Case is kept here, and
                            // StartActivity lower-cases it on read.
                            Codeaspassedfrompageload=url.substring(url.length()-4,url.length());
                            try {
                                FileOutputStream my_output_stream = openFileOutput("registeredto.txt", Context.MODE_PRIVATE);
                                my_output_stream.write(Codeaspassedfrompageload.getBytes());
                                my_output_stream.close();
                            }
                            catch (Exception excep)
                            {
                                excep.printStackTrace();
                            }
                            Log.d("PKHUR", view.getTitle());
                            break;
                    }
                }

            }
            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            }

        });
        my_page.loadUrl(StartActivity.URLCalling);
    }

}
