/*
 * Shows a registered user's parking history as a table with four values per row. onCreate turns
 * away users with no email, builds the history request from StartActivity's static serial and
 * parking code, and starts OkHttpHandler. The handler fetches the page body on a background
 * thread. Back on the UI thread it either stores the body in HistoryField and calls ShowHist, or
 * writes the raw text or an error into txtString. ShowHist splits the comma-separated body and
 * lays the values out in rows of alternating colours.
 */
package je.vio;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class ActivityHistory extends AppCompatActivity {
    TextView txtString;
    /**
     * onCreate replaces this before any request is sent, so only its shape matters here.
     */
    public String url = "https://parkhub.example/vioapp/CheckHistory.php?Src=VIOApp&Ver=1.0&IMEI=8901410321111851072&parkingcode=mega";
    public String mSerial;
    OkHttpClient client = new OkHttpClient();
    public String HistoryField="";
    public List<TextView> txtList = new ArrayList<TextView>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history);
        txtString = (TextView) findViewById(R.id.textView);

        // finish() does not end onCreate, so the return is what stops the request below for a user
        // with no email.
        if (StartActivity.UserEmail.length()<1) {
            Toast.makeText(getApplicationContext(), "This module can be used by registered users only.", Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        // Only the parking code is URL-encoded; the serial goes in as it stands.
        url="https://parkhub.example/vioapp/CheckHistory.php?Src=VIOApp&Ver=1.0&IMEI="+StartActivity.mSerial+"&parkingcode="+Uri.encode(StartActivity.RegisteredTo);

        // The second argument tags the request so onPostExecute builds the table instead of
        // showing plain text.
        new OkHttpHandler().execute(url,"HISTORY");
    }

    private static Float scale;
    /**
     * Converts dp to pixels by multiplying by the display density. The density is read once into
     * the static scale and reused, so later calls ignore their context. With density 2.0, 5 dp
     * gives 10 px, and any fraction is dropped by the int cast.
     */
    public static int dpToPixel(int dp, Context context) {
        if (scale == null)
            scale = context.getResources().getDisplayMetrics().density;
        return (int) ((float) dp * scale);
    }

    /**
     * Runs one GET per execute call: params[0] is the URL and params[1] is a tag that decides how
     * the result is shown.
     */
    public class OkHttpHandler extends AsyncTask<String, Integer, String> {

        OkHttpClient client = new OkHttpClient();
        public String Calling_Method="Initialize";

        @Override
        protected String doInBackground(String... params) {

            Request.Builder builder = new Request.Builder();
            builder.url(params[0]);
            Request request = builder.build();
            Calling_Method=params[1];
            String response=null;
            try {
                // A blocking call, which is allowed here because doInBackground runs off the UI
                // thread.
                Response itsResponse = client.newCall(request).execute();
                // A non-2xx response and any exception both end as null, which onPostExecute turns
                // into the error text.
                if (!itsResponse.isSuccessful()) {
                    Log.d("VioHist","Connection to site could not be established.");
                    return null;
                }
                response = itsResponse.body().string();
            }
            catch (Exception e)
            {
                e.printStackTrace();
                Log.d("VioHist","Exception ambush, either the URL is down or database on server is having connectivity issue.");
            }
            return response;

        }

        @Override
        protected void onPostExecute(String result) {
            if (result==null){
                txtString.setText("Exception ambush, either the URL is down or database on server is having connectivity issue.");
            }
            else
            {
                super.onPostExecute(result);

                // onCreate passes this same literal, so its requests take this branch; any other
                // tag shows the raw body.
                if (Calling_Method=="HISTORY") {
                    HistoryField =result;
                    ShowHist();
                }
                else {
                    txtString.setText(result);
                }
            }
        }

    }

    public void ShowHist()
    {
        TableLayout layout = findViewById(R.id.tableLayout1);
        TableRow.LayoutParams layoutParams = new TableRow.LayoutParams();
        layoutParams.rightMargin = dpToPixel(5,this);
        layoutParams.bottomMargin = dpToPixel(8,this);
        // setMargins replaces the two margins set above, so every cell ends with 5, 5, 2 and 8 raw
        // pixels on the left, top, right and bottom.
        layoutParams.setMargins(5, 5, 2, 8);

        // After clearing, rowCount below is zero, so the first value opens a new row.
        layout.removeAllViews();

        int rowCount=layout.getChildCount();

        // An empty body still splits into one empty string, which gives a single blank cell.
        String[] HistArray = HistoryField.split("[,]");

        int cellCount=0;
        TableRow row = null;

        // Trace: at i=1 rowCount is 0, so a row is created. For i=2 to 4 the last row is read back
        // and extended. At i=5 cellCount is 4, so a second row starts, and each four values form
        // one row.
        for (int i = 1; i <= HistArray.length; i++) {
            if (rowCount != 0 && cellCount != 4) {
                if (rowCount > 0) {
                    row = (TableRow) layout.getChildAt(rowCount - 1);
                    cellCount = row.getChildCount();
                }
            }
            else {
                // Creating a new row once the current one holds four cells
                row = new TableRow(this);
                layout.addView(row);
                rowCount=layout.getChildCount();
                cellCount=0;
            }
            if (cellCount<4) {
                TextView t = new TextView(this);
                int column = row.getChildCount();
                txtList.add(new TextView(this));
                // Only the first two columns are trimmed, e.g. "10:30:00" becomes "10:30"; the
                // other columns keep their ":00".
                if ((column == 0) || (column == 1)) {
                    // Drop the trailing seconds from the time columns
                    if (HistArray[i-1].endsWith(":00"))
                    {
                        HistArray[i-1]=HistArray[i-1].substring(0,HistArray[i-1].length()-3);
                    }
                }
                txtList.get(txtList.size() - 1).setLayoutParams(layoutParams);
                // Odd rows (1, 3, ...) get white text on the primary colour and even rows the
                // reverse, which stripes the table.
                if (rowCount % 2 == 1)  // IN COLOR
                {
                    txtList.get(txtList.size() - 1).setTextColor(getResources().getColor(R.color.myWhite));
                    row.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                } else {
                    txtList.get(txtList.size() - 1).setTextColor(getResources().getColor(R.color.colorPrimary));
                    row.setBackgroundColor(getResources().getColor(R.color.myWhite));
                }
                txtList.get(txtList.size() - 1).setTextSize(12);
                txtList.get(txtList.size() - 1).setText(HistArray[i - 1]);


                // The 100 by 100 pixel size given here is replaced on the next line by the shared
                // margin parameters.
                row.addView(txtList.get(txtList.size() - 1), 100, 100);

                txtList.get(txtList.size() - 1).setLayoutParams(layoutParams);

                // Read back after adding so the next pass knows whether this row has reached four
                // cells.
                cellCount = row.getChildCount();
                //----------------------------------------------------------------------------
                // For Drawing lines around tables
                ShapeDrawable shape = new ShapeDrawable(new RectShape());
                shape.getPaint().setStyle(Paint.Style.STROKE);
                shape.getPaint().setColor(Color.BLACK);
                // The same black stroke is set again for each cell, so the border looks the same
                // however many cells there are.
                layout.setBackground(shape);
                //----------------------------------------------------------------------------
                LinearLayout llt = (LinearLayout) findViewById(R.id.LL);
                // Each cell also adds an empty TextView to the LL layout.
                llt.addView(t);
            }
        }
    }

}
