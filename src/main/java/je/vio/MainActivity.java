/*
 * Lets a user choose a date, start time, vehicle type and duration, asks the parking server which
 * slots are free, and books a slot when its button is tapped. Button builds a search URL and runs
 * an OkHttpHandler tagged "SEARCH". Its onPostExecute stores the comma-separated reply in
 * VacantSeats, and AddBox turns that into a grid of buttons, three per row. Tapping a slot calls
 * onClick, which sends an insert request with a random code under the tag "INSERT"; a reply
 * containing "SUCCESS" clears the grid and shows a ticket popup. Dismissing the popup saves it as
 * a PNG and opens a share chooser.
 */
package je.vio;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v13.app.ActivityCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class MainActivity extends Activity implements View.OnClickListener{
    /**
     * Comma-separated slot names from the latest search reply. AddBox splits this string, and an
     * empty string yields no buttons.
     */
    public String VacantSeats = "";
    TextView txtString;
    /**
     * Button and onClick each rebuild this string before they start a request.
     */
    public String url = "https://parkingservice.example/vioapp/CheckVacant.php?Src=VIOApp&Ver=1.0&RequestedDateStart=2017-12-27%2010:59:03&RequestedDateStop=2017-12-27%2010:59:03&Ptype=2&TimeWindow=0.5&parkingcode=mega";
    public Animation animation;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Request code 1. Write access to external storage is needed later, when saveBitMap stores
        // the ticket image.
        ActivityCompat.requestPermissions(this,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                1);
        // finish() does not end onCreate, so the listeners below are still attached before the
        // activity closes.
        if(StartActivity.UserEmail.length()<1){
            Toast.makeText(getApplicationContext(), "This module can be used by registered users only.",Toast.LENGTH_LONG).show();
            finish();
        }

        this.setTitle("VIO- Temporary Parking Request");
        txtString = (TextView) findViewById(R.id.textView);
        final EditText RequestDate = (EditText) findViewById(R.id.Request_Date);
        // The bounce animation is played in Button on whichever required field is empty, to draw
        // the eye to it.
        animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bounce);
        // Date picker launch
        RequestDate.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Each tap inflates a new popup with its own DatePicker, so no picker state
                // carries over between taps.
                LayoutInflater layoutInflater = (LayoutInflater) getBaseContext()
                        .getSystemService(LAYOUT_INFLATER_SERVICE);
                View popupView = layoutInflater.inflate(R.layout.date_pick, null);
                popupView.setClickable(true);

                final PopupWindow popupWindow = new PopupWindow(popupView,
                        LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                final DatePicker datepicker = (DatePicker) popupView.findViewById(R.id.datePicker);
                // The popup is given a background drawable so that setOutsideTouchable can close
                // it when the user touches outside it.
                popupWindow.setBackgroundDrawable(new BitmapDrawable(null,""));
                popupWindow.setOutsideTouchable(true);
                popupWindow.showAtLocation(RequestDate, Gravity.CENTER, 10, 10);
                Button dismissButton = (Button) popupView.findViewById(R.id.dismiss);
                dismissButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // DatePicker months start at zero, hence the +1. For example, March is 2,
                        // becomes "3" and is then padded to "03".
                        String month = String.valueOf(datepicker.getMonth()+1);
                        String day = String.valueOf(datepicker.getDayOfMonth());
                        if (month.length()<2){
                            month="0"+month;
                        }
                        if (day.length()<2){
                            day="0"+day;
                        }
                        // Gives yyyy-MM-dd, e.g. 2017-03-05, which Button puts into
                        // RequestedDateStart.
                        RequestDate.setText(String.valueOf(datepicker.getYear())+"-"+ month+"-"+
                                day);

                        popupWindow.dismiss();
                    }
                });


            }});


        //Time Picker Launch
        final EditText RequestTime = (EditText) findViewById(R.id.Request_Time);
        RequestTime.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                LayoutInflater layoutInflater = (LayoutInflater) getBaseContext()
                        .getSystemService(LAYOUT_INFLATER_SERVICE);
                View popupView = layoutInflater.inflate(R.layout.time_pick, null);
                popupView.setClickable(true);

                final PopupWindow popupWindow = new PopupWindow(popupView,
                        LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                final TimePicker timepicker = (TimePicker) popupView.findViewById(R.id.timePicker);
                popupWindow.setBackgroundDrawable(new BitmapDrawable(null,""));
                popupWindow.setOutsideTouchable(true);
                // The time popup is anchored on the date field; with CENTER gravity the anchor
                // only provides the window token.
                popupWindow.showAtLocation(RequestDate, Gravity.CENTER, 10, 10);
                Button dismissButton = (Button) popupView.findViewById(R.id.dismiss);
                dismissButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // getCurrentHour is 0–23, so 9:05 becomes "09:05". Button and onClick
                        // append ":00" to make HH:mm:ss.
                        String hour = String.valueOf(timepicker.getCurrentHour());
                        String min = String.valueOf(timepicker.getCurrentMinute());
                        if (hour.length()<2){
                            hour="0"+hour;
                        }
                        if (min.length()<2){
                            min="0"+min;
                        }
                        RequestTime.setText(hour+":"+min);

                        popupWindow.dismiss();
                    }
                });


            }});
        RequestDate.requestFocus();

    }
    /**
     * Checks the form and starts the vacancy search. For example, "2017-12-27" and "10:59" give
     * datetime "2017-12-27 10:59:00".
     */
    public void Button(View v) {
        EditText DateSelected = (EditText) findViewById(R.id.Request_Date);
        EditText TimeSelected = (EditText) findViewById(R.id.Request_Time);
        RadioButton rb = (RadioButton) findViewById(R.id.radioButton);
        RadioGroup rg = (RadioGroup) findViewById(R.id.radioButtonGroup);
        Spinner spin = (Spinner) findViewById(R.id.spinner);
        TextView tv = (TextView) findViewById(R.id.textView);
        // datetime is built before the checks run, but it is only used once both fields are known
        // to be non-empty.
        String datetime =  DateSelected.getText()+" "+TimeSelected.getText()+":00";

        if (DateSelected.getText().toString().isEmpty()){
            Toast.makeText(getApplicationContext(), "Date for which parking is required is not mentioned.", Toast.LENGTH_SHORT).show();
            DateSelected.startAnimation(animation);
            return;
        }
        if (TimeSelected.getText().toString().isEmpty()){
            Toast.makeText(getApplicationContext(), "Time from which parking is required is not mentioned.", Toast.LENGTH_SHORT).show();
            TimeSelected.startAnimation(animation);
            return;
        }
        // The duration chosen in the spinner is sent as TimeWindow, e.g. "0.5".
        if (spin.getSelectedItem().toString().isEmpty()){
            Toast.makeText(getApplicationContext(), "Duration (hours) for which parking is required is not mentioned.", Toast.LENGTH_SHORT).show();
            return;
        }
        // Start and stop both receive the same datetime, and the duration travels separately as
        // TimeWindow. Only parkingcode is passed through Uri.encode.
        url = "https://parkingservice.example/vioapp/CheckVacant.php?Src=VIOApp&Ver=1.0&RequestedDateStart=" + datetime + "&RequestedDateStop=" + datetime + "&Ptype=";
        // Ptype is "2" when radioButton is checked and "4" otherwise. onClick uses the same rule,
        // and the ticket shows the value as "N wheeler pass".
        String RB = (rb.isChecked())?"2":"4";
        url+=RB+"&TimeWindow="+spin.getSelectedItem().toString()+"&parkingcode="+Uri.encode(StartActivity.RegisteredTo);
        OkHttpHandler okHttpHandler = new OkHttpHandler();
        // The request runs in the background; AddBox runs later, from onPostExecute on the main
        // thread.
        okHttpHandler.execute(url,"SEARCH");



    }

    /**
     * Rebuilds the slot grid from VacantSeats. The table and btnList are cleared first so that
     * button id 25000+i always sits at btnList index i-1, which onClick relies on.
     */
    public void AddBox(){
        TableLayout tbl = (TableLayout) findViewById(R.id.tableLayout1);
        TableRow.LayoutParams params = new TableRow.LayoutParams();
        params.rightMargin = dpToPixel(30, this);
        tbl.removeAllViews();
        btnList.clear();
        int maxrowcount = 3;
        // After removeAllViews this is 0, so the first iteration always creates a row.
        int childCount = tbl.getChildCount();
        TableRow lastrow = null;
        int lastCount = 0;
        // For example, "PK #1,PK #4,PK #7,PK #9" gives four slot names.
        String [] myStrings = VacantSeats.isEmpty() ? new String[0] : VacantSeats.split("[,]");
        int width = StartActivity.ScreenWidth;
        int height = StartActivity.ScreenHeight;



        Toast.makeText(getApplicationContext(), "Total free  slots:"+String.valueOf(myStrings.length),Toast.LENGTH_SHORT).show();

        // Trace with four names: i=1 creates row 1; i=2 and i=3 take the last row (lastCount 1,
        // then 2) and add to it; i=4 sees lastCount 3 and starts row 2.
        for (int i = 1; i <= myStrings.length; i++) {
            if (childCount == 0 || lastCount == maxrowcount) {
                lastrow = new TableRow(this);
                tbl.addView(lastrow);
                childCount = tbl.getChildCount();
                lastCount = 0;
            } else if (childCount > 0){
                lastrow = (TableRow)tbl.getChildAt(childCount-1);
                lastCount = lastrow.getChildCount();
            }
            if (lastCount<maxrowcount){


                // The button takes the slot name as its caption; onClick later sends that caption
                // as PSlot.
                btnList.add(new Button(this));

                (btnList.get(btnList.size() - 1)).setLayoutParams(params);
                (btnList.get(btnList.size()-1)).setOnClickListener(this);
                (btnList.get(btnList.size()-1)).setId(25000+i);
                (btnList.get(btnList.size()-1)).setBackgroundResource(R.drawable.roundedbutton);
                (btnList.get(btnList.size()-1)).setTextColor(getResources().getColor(R.color.myWhite));
                (btnList.get(btnList.size()-1)).setText(myStrings[i-1]);
                (btnList.get(btnList.size()-1)).setTextSize(10.5f);

                lastrow.addView(btnList.get(btnList.size()-1),100,100);



                // When the reported screen size is exactly 480 by 800, buttons are scaled to 70%.
                // Because params is one shared object, the zeroed margins also apply to buttons
                // that already hold it.
                if (width == 480 && height == 800) {
                    (btnList.get(btnList.size()-1)).setScaleX(0.7f);
                    (btnList.get(btnList.size()-1)).setScaleY(0.7f);
                    params.setMargins(0, 0, 0, 0);

                }
                (btnList.get(btnList.size()-1)).setLayoutParams(params);

                lastCount = lastrow.getChildCount();
            }



        }


    }

    /**
     * Buttons of the current grid in creation order; the index equals the button id minus 25001.
     */
    public List<Button> btnList = new ArrayList<Button>();
    /**
     * Books the tapped slot. For example, id 25003 maps to index 2, the third name in VacantSeats.
     */
    public void onClick(View v){
        EditText DateSelected = (EditText) findViewById(R.id.Request_Date);
        EditText TimeSelected = (EditText) findViewById(R.id.Request_Time);
        String datetime =  DateSelected.getText().toString()+" "+TimeSelected.getText().toString()+":00";
        RadioButton rb = (RadioButton) findViewById(R.id.radioButton);
        String RB = (rb.isChecked())?"2":"4";
        Spinner s = (Spinner) findViewById(R.id.spinner);
        //Get value of caption i.e PK #4 from the list of buttons; button ids are 25001, 25002, ... in list order.
        String myID = btnList.get(v.getId()-25000-1).getText().toString();

        Random rn = new SecureRandom();
        // nextInt(8888) returns 0–8887, so the code lies between 29 and 8916. It is sent as Code
        // and printed on the ticket.
        int answer = rn.nextInt(8888) + 29;
        // Here RequestedDateStop carries the spinner's duration value, while Button sends the
        // datetime in both fields.
        url = "https://parkingservice.example/vioapp/InsertRequest.php?Src=VIOApp&Ver=1.0&RequestedDateStart=" + datetime + "&RequestedDateStop=" + s.getSelectedItem().toString() + "&Ptype=" + RB+"&PSlot="+myID+"&Code="+ answer + "&IMEI=" + StartActivity.mSerial + "&parkingcode=" + Uri.encode(StartActivity.RegisteredTo);
        // Splitting at '?' logs only the base path, without the query parameters.
        Log.d("VioLog",url.split("[?]")[0]);
        OkHttpHandler okHttpHandler = new OkHttpHandler();
        okHttpHandler.execute(url,"INSERT");

        String DateTime = DateSelected.getText().toString() +" "+TimeSelected.getText().toString();
        // Setting these after execute is in time, because onPostExecute runs on the main thread
        // and so cannot run before this handler returns.
        okHttpHandler.TicketCode = String.valueOf(answer);
        okHttpHandler.TicketHint = RB+" wheeler pass. Parking Slot: "+myID+"\nHost: "+StartActivity.UserName+" [Flat: "+StartActivity.UserFlatNo+"]"
                +"\nDuration "+DateTime+"\n Hours: "+s.getSelectedItem().toString();
    }

    /**
     * The density is read on the first call only; later calls ignore their context. With density
     * 2.0, 30 dp becomes 60 px.
     */
    private static Float scale;
    public static int dpToPixel(int dp, Context context) {
        if (scale == null)
            scale = context.getResources().getDisplayMetrics().density;
        return (int) ((float) dp * scale);
    }
    /**
     * Shows the ticket code and booking details in a popup. Pressing dismiss first captures the
     * RL_Pic layout as an image, then closes the popup.
     */
    private void DisplayTicket(View view, String Code, String hint) {
        LayoutInflater layoutInflater = (LayoutInflater) getBaseContext().getSystemService(LAYOUT_INFLATER_SERVICE);
        View popupView = layoutInflater.inflate(R.layout.popimage, null);
        TextView ticket_code = (TextView) popupView.findViewById(R.id.ticket_num);
        TextView booking_hints = (TextView) popupView.findViewById(R.id.booking_detail);
        ticket_code.setText(Code);
        booking_hints.setText(hint);
        popupView.setClickable(true);
        final PopupWindow popupWindow = new PopupWindow(popupView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        popupWindow.setBackgroundDrawable(new BitmapDrawable(null,""));
        popupWindow.setOutsideTouchable(true);
        popupWindow.showAtLocation(view, Gravity.CENTER, 10, 10);
        Button dismissButton = (Button) popupView.findViewById(R.id.dismiss);
        dismissButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                RelativeLayout page = (RelativeLayout) popupView.findViewById(R.id.RL_Pic);
                saveBitMap(MainActivity.this, page);
                popupWindow.dismiss();
            }
        });

    }

    /**
     * Renders the view at its current size, drawing its background first or white if it has none.
     * The view must already be laid out, because createBitmap throws for a width or height of
     * zero.
     */
    private Bitmap getBitmapFromView(View view) {
        Bitmap returnedBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(returnedBitmap);
        Drawable bgDrawable = view.getBackground();
        if (bgDrawable != null)
            bgDrawable.draw(canvas);
        else
            canvas.drawColor(Color.WHITE);
        view.draw(canvas);
        return returnedBitmap;
    }

    /**
     * Returns null if the VIO directory cannot be created or the write fails. The file is named
     * after the current time in milliseconds, e.g. 1514372343000.png.
     */
    private File saveBitMap(Context context, View drawView){
        File pictureFileDir = new File(Environment.getExternalStorageDirectory(), "VIO");
        if (!pictureFileDir.exists()) {
            boolean isDirectoryCreated = pictureFileDir.mkdirs();
            if(!isDirectoryCreated) {
                Log.i("TAG", "Can't create directory to save the image");
                return null;
            }
        }
        String filename = pictureFileDir.getPath() + File.separator + System.currentTimeMillis() + ".png";
        File pictureFile = new File(filename);
        Bitmap bitmap = getBitmapFromView(drawView);
        try {
            pictureFile.createNewFile();
            FileOutputStream oStream = new FileOutputStream(pictureFile);
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, oStream);
            oStream.flush();
            oStream.close();
        } catch (IOException e) {
            e.printStackTrace();
            Log.i("VioLog", "There was an issue saving the image.");
            return null;
        }
        // The gallery scan runs only after a successful write.
        scanGallery( context,pictureFile.getAbsolutePath());
        Log.d("VIOLOG", "PATH OF FILE: " + pictureFile.getAbsolutePath());
        return pictureFile;
    }

    // used for scanning gallery
    private void scanGallery(Context cntx, String path) {
        try {
            // When the scan completes, the callback opens a share chooser using the content Uri
            // that the scanner returns.
            MediaScannerConnection.scanFile(cntx, new String[]{path}, null,
                    new MediaScannerConnection.OnScanCompletedListener() {
                        public void onScanCompleted(String path, Uri uri) {
                            Intent shareIntent = new Intent(Intent.ACTION_SEND);
                            shareIntent.setType("image/png");
                            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                            startActivity(Intent.createChooser(shareIntent, "Share image using"));
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("VioLog", "There was an issue scanning gallery.");
        }
    }

    /**
     * Each instance runs once, so a new handler is created for every request. Calling_Method,
     * taken from the second parameter, selects the branch taken in onPostExecute.
     */
    public class OkHttpHandler extends AsyncTask<String, Integer, String> {
        OkHttpClient client = new OkHttpClient();
        public String Calling_Method = "Initialize";
        // The ticket of a booking, shown once the server confirms it
        String TicketCode, TicketHint;
        @Override
        protected String doInBackground(String... params)  {
            //builds the request
            Request.Builder builder = new Request.Builder();
            builder.url(params[0]);
            Request request = builder.build();
            Calling_Method = params[1];
            try {
                // makes the request
                Response response = client.newCall(request).execute();

                // A non-2xx response returns null, which onPostExecute shows as the connection
                // error text.
                if (!response.isSuccessful()){
                    Log.d("VioLog","Connection to site could not be established.");
                    return null;
                }
                return  response.body().string();

            } catch (Exception e) {
                e.printStackTrace();
                Log.d("VioLog", "Exception ambush, either the URL is down or database on server is having connectivity issue.");
                Log.d("VioLog","return NULL");
                return null;
            }
        }
        @Override
        protected void onPostExecute(String result) {

            if (result == null) {

                //doInBackground failed; the error is printed in the log.
                txtString.setText("Exception ambush, either the URL is down or database on server is having connectivity issue.");
            } else {

                super.onPostExecute(result);

                // "SEARCH" replaces VacantSeats and rebuilds the grid. "INSERT" shows the reply
                // and, on success, the ticket. Any other tag only prints the reply.
                if (Calling_Method == "SEARCH"){
                    VacantSeats = result;
                    AddBox();
                } else if(Calling_Method == "INSERT"){
                    //for posting details to App server
                    Log.d("VioLog",result);
                    txtString.setText(result);
                    if (result.contains("SUCCESS")){
                        // Clearing the grid after a booking removes every slot button until the
                        // user searches again.
                        TableLayout tbl = (TableLayout) findViewById(R.id.tableLayout1);
                        tbl.removeAllViews();
                        btnList.clear();
                        DisplayTicket(txtString, TicketCode, TicketHint);
                    }


                } else {
                    txtString.setText(result);
                }


            }
        }
    }


}
