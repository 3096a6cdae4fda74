/*
 * Acts as a splash screen. It loads the saved parking code from private storage, subscribes to
 * matching Firebase topics and asks for phone-state, internet and storage permissions. Once those
 * are granted it creates a notification channel, looks the device up on the server and opens
 * MainScreen after a delay. Other screens read the public static fields, so RegisteredTo, mSerial,
 * URLCalling and the user details act as app-wide shared state. Button handlers set URLCalling
 * before starting register_user, which loads that address, so it must be set before the intent.
 * OkHttpHandler chains requests: a lookup can lead to a demo insert or a device-token upload.
 */
package je.vio;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;
import com.muddzdev.styleabletoastlibrary.StyleableToast;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import me.toptas.fancyshowcase.FancyShowCaseQueue;
import me.toptas.fancyshowcase.FancyShowCaseView;
import me.toptas.fancyshowcase.FocusShape;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class StartActivity extends AppCompatActivity {
    /**
     * Delay in milliseconds that doStuff waits before handing over to MainScreen.
     */
    private static int TIME_OUT = 2000; //Delay before the main screen is launched
    /**
     * SIM serial, set only by IMEI.GetIMEI when phone-state permission is held; until then it
     * stays null, and string concatenation writes it into query strings as the text null.
     */
    public static String mSerial;
    /**
     * Filled from the comma-separated auth reply in OkHttpHandler.onPostExecute; AdminState is the
     * fifth field.
     */
    public static String AdminState = "", UserName = "", UserFlatNo = "", UserPhone = "", UserEmail = "";
    /**
     * Lower-cased parking code read from registeredto.txt, or "demo" on a first run; it drives
     * topic names and every server query.
     */
    public static String RegisteredTo;
    /**
     * Colon-separated sixth field of the auth reply, or the single entry "Information" when the
     * reply has exactly five fields.
     */
    public static String[] AllowedActivity;
    public static Integer ScreenHeight = 0, ScreenWidth = 0;
    public static float xDpi = 0, yDpi = 0;
    public static boolean FirstTime = false, FirstTimeInformationModule = false;
    /**
     * URLCalling is the page register_user loads. AppStartedFlag holds the text "True" or "False"
     * and guards the startup work in onCreate.
     */
    public static String URLCalling, AppStartedFlag = "False";
    /**
     * Fetched from Firebase only once, just before the first token upload, then reused.
     */
    public static String FCMToken;
    public Animation animation;
    /**
     * Reassigned by doStuff and onPostExecute before each request, so this initial value is only a
     * default.
     */
    public String url = "https://parking-app.example/vioapp/auth.php?Src=VIOApp&Ver=1.0&IMEI=123456789012345";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Button btn2, btn1, btn4, btn3, btn6, btn7, btnAdmin;
        FirstTimeInformationModule = false;
        setContentView(R.layout.activity_start);
        // When startup already ran, a recreated activity only refreshes the label and skips the
        // file read, permissions and auth; btn_profile_load and register_user reset the flag to
        // "False" so the next onCreate runs it all again.
        if (AppStartedFlag.contentEquals("True"))
        {
            TextView ActiveToProfile = (TextView) findViewById(R.id.reg_to);
            ActiveToProfile.setText("Profile in use: "+RegisteredTo);
            return;
        }
        AppStartedFlag = "True";

        final TextView ActiveToProfile = (TextView) findViewById(R.id.reg_to);
        String Codeaspassedfrompageload;
        try {
            // Each byte is cast to a char, so only single-byte characters come back unchanged; the
            // result is lower-cased, e.g. a stored "DEMO" reads back as "demo".
            FileInputStream fi1 = openFileInput("registeredto.txt");
            Codeaspassedfrompageload = "";

            int ch1;
            while ((ch1 = fi1.read()) != -1)
                Codeaspassedfrompageload = Codeaspassedfrompageload + Character.toString((char) ch1);
            fi1.close();
            RegisteredTo = Codeaspassedfrompageload.toLowerCase();

            ActiveToProfile.setText("Profile in use: "+RegisteredTo);
            // Each profile gets two topics, e.g. "demo" and "demoprom".
            FirebaseMessaging.getInstance().subscribeToTopic(RegisteredTo);
            FirebaseMessaging.getInstance().subscribeToTopic(RegisteredTo+"prom");
        } catch (IOException | IllegalArgumentException e) { // a code that is no valid topic name gets no topics
            // Only a missing file counts as a first run; any other read error, or an invalid topic
            // name, leaves RegisteredTo at whatever it already held.
            if (e.toString().contains("java.io.FileNotFoundException")) {
                Toast.makeText(getApplicationContext(), "First time user: DEMO user", Toast.LENGTH_SHORT).show();
                // A first run subscribes only to the plain demo topic, not the "prom" one.
                RegisteredTo = "demo";
                FirebaseMessaging.getInstance().subscribeToTopic(RegisteredTo);
                ActiveToProfile.setText("Profile in use: "+RegisteredTo);
                try {
                    FileOutputStream my1 = openFileOutput("registeredto.txt", Context.MODE_PRIVATE);
                    // Stored upper case; the read above lower-cases it, so later starts still see
                    // "demo".
                    my1.write("DEMO".getBytes());
                    my1.close();
                }
                catch (Exception excep)
                {
                    excep.printStackTrace();
                }
                // Set just before the check, so every first run shows the showcase overlay asking
                // for registration details.
                FirstTime=true;
                if (FirstTime)
                {
                    animation = AnimationUtils.loadAnimation(getApplicationContext(),R.anim.fscv_fade_in);
                    FancyShowCaseView fancyShowCaseView = new FancyShowCaseView.Builder(this).titleStyle(R.style.Fonter, Gravity.FILL)
                            .focusShape(FocusShape.ROUNDED_RECTANGLE).title("Please provide your details for registration. This will further go for approval to parking administrator").enterAnimation(animation).build();
                    FancyShowCaseQueue fancyShowCaseQueue = new FancyShowCaseQueue().add(fancyShowCaseView);
                    fancyShowCaseQueue.show();
                }
            }
        }

        // Replaces the plain labels set above with an underlined code, matching the toast's hint
        // that the label can be clicked.
        ActiveToProfile.setText(Html.fromHtml("Profile in use: "+"<u>"+RegisteredTo+"</u>"));

        new StyleableToast
                .Builder(StartActivity.this)
                .text("To change your active profile in handset, click on Profile in use")
                .textColor(Color.WHITE)
                .backgroundColor(Color.BLACK)
                .show();

        String PERMISSION_ALL[] = {Manifest.permission.READ_PHONE_STATE,Manifest.permission.INTERNET, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // If any of the three is missing, all three are requested under code 101 and doStuff waits
        // for onRequestPermissionsResult; otherwise it runs straight away.
        if (!(ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_PHONE_STATE)==PackageManager.PERMISSION_GRANTED)||
                !(ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.INTERNET)==PackageManager.PERMISSION_GRANTED)||
                !(ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)==PackageManager.PERMISSION_GRANTED))
        {
            Log.d("PKHUR"," user ...1");
            requestPermissions(PERMISSION_ALL,101);
            Log.d("PKHUR"," user ...2.RequestPermission fired...");
        }
        else
        {
            doStuff();
        }

        btn1 = (Button) findViewById(R.id.btn_temp_park);
        btn2 = (Button) findViewById(R.id.btn_inout);
        // A null transformation removes the button's default all-caps display, so labels show as
        // written.
        btn1.setTransformationMethod(null);
        btn2.setTransformationMethod(null);

        btn3 = (Button) findViewById(R.id.btn_history);
        btn3.setTransformationMethod(null);

        btn4 = (Button) findViewById(R.id.btn_info);
        btn4.setTransformationMethod(null);

        btn7 = (Button) findViewById(R.id.btn_CheckTick);
        btn7.setTransformationMethod(null);

        Button btn8 = (Button) findViewById(R.id.btn_Exit);
        btn8.setTransformationMethod(null);

        btn6 = (Button) findViewById(R.id.btn_request);
        btn6.setTransformationMethod(null);

        btnAdmin = (Button) findViewById(R.id.btn_Admin_Modules);
        btnAdmin.setTransformationMethod(null);

        Point size = new Point();

        // Pixel size and density are kept in statics for other screens to size their layouts.
        Display display = getWindowManager().getDefaultDisplay();
        display.getSize(size);
        ScreenWidth = size.x;
        ScreenHeight = size.y;

        // Every menu button stays hidden; this screen only shows the profile label until the
        // delayed switch to MainScreen.
        btn4.setVisibility(View.INVISIBLE);
        btnAdmin.setVisibility(View.INVISIBLE);
        btn6.setVisibility(View.INVISIBLE);
        btn1.setVisibility(View.INVISIBLE);
        btn3.setVisibility(View.INVISIBLE);
        btn8.setVisibility(View.INVISIBLE);
        btn2.setVisibility(View.INVISIBLE);
        btn7.setVisibility(View.INVISIBLE);

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        xDpi = metrics.xdpi;
        yDpi = metrics.ydpi;

        // Default page for register_user. If permissions were just requested, doStuff has not run
        // yet, so mSerial can still be null here.
        URLCalling = "https://parking-app.example/vioapp/AppRej.php?Src=VIOApp&Ver=1.0" +
                "&RegTo="+ Uri.encode(RegisteredTo)+
                "&SIM="+mSerial;
    }

    public void btn_1_click(View v) {
        Intent inext = new Intent(getApplicationContext(), MainActivity.class);
        startActivity(inext);

    }

    public void btn_2_click(View v) {
        Intent inextinout = new Intent(getApplicationContext(), Activityinout.class);
        startActivity(inextinout);
    }

    /**
     * Reuses the register_user web view as a history viewer by pointing URLCalling at the history
     * page before starting it.
     */
    public void btn_3_click(View v) {
        URLCalling = "https://parking-app.example/vioapp/CheckHistory1.php?Src=VIOApp&Ver=1.0&IMEI="+mSerial+"&parkingcode="+Uri.encode(RegisteredTo);
        Intent inext = new Intent(getApplicationContext(), register_user.class);
        startActivity(inext);

    }

    public void btn_4_click(View v) {
        Intent inext1 = new Intent(getApplicationContext(), ActivityInfo.class);
        startActivity(inext1);
    }

    public void btn_5_click(View v) {

        Intent inext2 = new Intent(getApplicationContext(), MainScreen.class);
        Log.d("PKHUR","before entering security button::: " + RegisteredTo);
        startActivity(inext2);
    }

    public void btn_6_click(View v) {

        // Registration page keyed only by SIM serial; the parking code is entered on the page
        // itself.
        URLCalling = "https://parking-app.example/vioapp/InsertInAuthFromApp.php?SIM="+mSerial;

        Intent inext2 = new Intent(getApplicationContext(), register_user.class);
        startActivity(inext2);
    }

    public void btn_7_click(View v) {
        Log.d("PKHUR","before entering request button" + RegisteredTo);
        Intent inext2 = new Intent(getApplicationContext(), RequestSupportActivity.class);
        startActivity(inext2);
    }

    /**
     * Asks for a parking code and writes the text exactly as typed, even empty, to
     * registeredto.txt. It then clears AppStartedFlag and starts a fresh StartActivity, so
     * onCreate rereads the file and redoes topics, permissions and auth.
     */
    public void btn_profile_load(View v) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Mention your parking code here");

        final EditText input = new EditText(this);
        input.setInputType(InputType.TYPE_CLASS_TEXT);
        builder.setView(input);

        // Set up the buttons
        builder.setPositiveButton("Save", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String m_Text = input.getText().toString();

                try
                {
                    FileOutputStream my_output_stream = openFileOutput("registeredto.txt", Context.MODE_PRIVATE);
                    my_output_stream.write(m_Text.getBytes());
                    my_output_stream.close();

                    AppStartedFlag = "False";
                    Intent mainIntent = new Intent(StartActivity.this,StartActivity.class);
                    startActivity(mainIntent);
                }
                catch (Exception excep)
                {
                    excep.printStackTrace();
                }
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        builder.show();
    }

    public void btn_Admin_Modules(View v) {
        Intent mainIntent = new Intent(getApplicationContext(),AdminArea.class);
        startActivity(mainIntent);

    }

    /**
     * Returns false and finishes the activity when ACCESS_NETWORK_STATE is not held or no network
     * is connected. A null network shows both toasts before finishing. A Throwable raised inside
     * the check is only logged and the method returns true.
     */
    public boolean hasActiveInternetConnection(Context context) {

        ConnectivityManager connectivity_manager= (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (this.checkCallingOrSelfPermission(android.Manifest.permission.ACCESS_NETWORK_STATE) == PackageManager.PERMISSION_GRANTED) {
            try {
                NetworkInfo active_network = connectivity_manager.getActiveNetworkInfo();
                if (active_network==null){
                    Toast.makeText(getApplicationContext(),"VIO requires permissions to run the app properly which has not been granted. VIO will not work as intended.", Toast.LENGTH_LONG).show();
                }
                if (active_network==null || !active_network.isConnected()) {
                    Toast.makeText(getApplicationContext(),"VIO will exit now as you are OFFLINE.", Toast.LENGTH_LONG).show();
                    StartActivity.this.finish();
                    return false;
                }
            }
            catch(Throwable e) {
                Log.d("PKHUR", "IN CATCH AREA");
                e.printStackTrace();
            }
        }
        else {
            Toast.makeText(getApplicationContext(),"VIO requires permissions to run the app properly which has not been granted. VIO will exit now.", Toast.LENGTH_LONG).show();
            this.finish();
            return false;
        }
        return true;
    }

    /**
     * Despite the constructor argument, GetIMEI uses the outer activity's system service and
     * application context. Without phone-state permission it returns "1" and leaves mSerial
     * unchanged; otherwise it stores the SIM serial in mSerial and returns it.
     */
    public class IMEI {
        Context mContext;

        public IMEI(Context mContext) {
            this.mContext = mContext;
        }

        public String GetIMEI() {
            TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
            if (ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                return "1";
            }
            mSerial = tm.getSimSerialNumber();
            return mSerial;
        }
    }

    /**
     * The dialog does not block, so mSerial is refreshed right away, not after OK is pressed.
     */
    private void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener) {

        new AlertDialog.Builder(StartActivity.this)
                .setMessage(message)
                .setPositiveButton("OK", okListener)
                .create()
                .show();

        mSerial = new IMEI(getApplicationContext()).GetIMEI();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Logging the int array prints its identity, not the individual results.
        Log.d("PKHUR", "On re    permission result- REQUESTCODE/GRANTRESULTS :" + requestCode + "::" + grantResults.toString());
        switch (requestCode) {
            case 101: {

            // Stays 1 only when no entry was denied; an empty result array, as on a cancelled
            // request, also leaves it at 1 and so runs doStuff.
            int j=1;
                // If request is cancelled, the result arrays are empty.
                for (int i=0; i<grantResults.length; i++)
                {
                    if ((grantResults[i] != PackageManager.PERMISSION_GRANTED)) {
                        Log.d("PKHUR", "Permission not given for :" + permissions[i]);
                        // Each denied permission opens its own non-cancellable dialog whose Quit
                        // button finishes the activity and ends the process.
                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(StartActivity.this);
                        alertDialog.setTitle("Permission Missing");
                        alertDialog.setIcon(R.mipmap.ic_launcher).setCancelable(false).setPositiveButton("Quit", new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int which) {
                                StartActivity.this.finish();
                                System.exit(1);
                            }
                        });
                        AlertDialog alert = alertDialog.create();
                        alert.show();
                        j=2;
                    }
                }
                if (j==1) {
                    doStuff();
                }
                return;
            }
        }
    }

    @SuppressLint("NewApi")
    private void doStuff() {
        Log.d("PKHUR", "I am in do stuff now");
        // Notification channels exist only from Android O; the id "notifications" is what
        // notifications posted to this channel must use.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel channel = new NotificationChannel("notifications", "notifications", NotificationManager.IMPORTANCE_HIGH);
            channel.setDescription("description");
            channel.enableLights(true);
            channel.setLightColor(Color.RED);
            channel.enableVibration(true);
            channel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
            if (nm != null) {
                nm.createNotificationChannel(channel);
            }
        }

        Log.d("PKHUR", "mSerial known: " + (mSerial != null));
        if (!(mSerial == "")) {
            // Reads the serial again, checks connectivity and then sends the device lookup tagged
            // SEARCHIMEI. Being offline finishes the activity and returns before the hand-off
            // below is scheduled.
            String SIMNumber = new IMEI(getApplicationContext()).GetIMEI();
            if (!hasActiveInternetConnection(this)) return;

            Log.d("PKHUR", "Value of RegisteredTo:" + RegisteredTo);
            url = "https://parking-app.example/vioapp/auth.php?Src=VIOApp&Ver=1.0&IMEI=" + SIMNumber + "&RegTo=" + Uri.encode(RegisteredTo.toLowerCase());
            // Only the part before '?' is logged, keeping the serial and code out of the log.
            Log.d("PK", "URL TO AUTH IS : " + url.split("[?]")[0]);
            new OkHttpHandler().execute(url, "SEARCHIMEI");
            }

        // Opens MainScreen after TIME_OUT whatever the auth reply turns out to be. The request may
        // still be running, and its result only updates the shared statics and shows toasts.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Log.d("PKHUR","In Runnable");
                Intent mainIntent = new Intent(StartActivity.this,MainScreen.class);
                mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(mainIntent);
                finish(); //kill current activity
            }
        }, TIME_OUT);
    }

    /**
     * Each instance runs one GET off the main thread. params[0] is the URL and params[1] a tag
     * saved in Calling_Method that picks the branch in onPostExecute. An AsyncTask runs only once,
     * so chained requests each need a new instance.
     */
    public class OkHttpHandler extends AsyncTask<String, Integer, String> {

        OkHttpClient client = new OkHttpClient();
        public String Calling_Method = "Initialize";

        @Override
        protected String doInBackground(String... params) {

            // Build Request, using GET method by default
            Request.Builder builder = new Request.Builder();
            builder.url(params[0]);
            Request request = builder.build();
            Calling_Method = params[1];
            try {
                // Synchronously execute HTTP request being built and
                // block until the HTTP response can be served or cause exception
                Response response = client.newCall(request).execute();

                // Return server response
                return response.body().string();
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String body) {

            if (body==null)
            {
                Toast.makeText(getApplicationContext(),"Exception ambush, either the URL is down or database on server is having connectivity issue.",Toast.LENGTH_SHORT).show();
                finishActivity(1);
                return;
            }
            super.onPostExecute(body);

            if (Calling_Method.equals("SEARCHIMEI"))
            {
                // A reply containing "Sorry" means this SIM is not registered for the code. The
                // demo profile registers itself with fixed placeholder details, while any other
                // code asks the user to register and sends no token.
                if (body.contains("Sorry"))
                {
                    if (RegisteredTo.equals("demo"))
                    {
                        Calling_Method = "INSERTDEMO";
                        url = "https://parking-app.example/vioapp/InsertInAuth.php?Src=VIOApp&Ver=1.0" +
                                "&UserName=TestingDemo"+
                                "&FlatNo=0000"+"&PhoneNo=0000000000"+"&EmailId=noone@parking-app.example&ActivatedBy=0000000"+
                                "&SIM="+mSerial+
                                "&RegTo="+ Uri.encode(RegisteredTo.toLowerCase());
                        new OkHttpHandler().execute(url, "INSERTDEMO");
                    }
                    else {
                        Toast.makeText(getApplicationContext(), "In order to use VIO app, please register. You will be able to use after your registration request is approved from parking admin.", Toast.LENGTH_LONG).show();
                        finishActivity(1);
                    }
                }
                else {
                    // Matched against the server's exact message texts; both the pending and the
                    // rejected case still fall through to the token upload below.
                    if ((body.contains("Building/Parking Admin approval is pending on your request for access of VIO services.")))
                    {
                        Toast.makeText(getApplicationContext(),"Your SIM is not approved by building administrator yet. We will notify you once the admin approves yours access",Toast.LENGTH_LONG).show();
                    }
                    else if ((body.contains("Your request for access has been rejected by Building/Parking Admin.")))
                    {
                        Toast.makeText(getApplicationContext(),"Your request for access has been rejected by Building/Parking Admin.",Toast.LENGTH_LONG).show();
                    }
                    else
                    {
                        String[] items = body.split("[,]"); //0-UserName, 1-UserFlatNo, 2-UserPhone, 3-UserEmail, 4-AdminState
                        // A reply with fewer than five fields counts as a failure and returns
                        // before the token upload.
                        if (items.length < 5)
                        {
                            Toast.makeText(getApplicationContext(),"Exception ambush, either the URL is down or database on server is having connectivity issue.",Toast.LENGTH_SHORT).show();
                            return;
                        }
                        UserName = items[0];
                        UserFlatNo = items[1];
                        UserPhone = items[2];
                        UserEmail = items[3];
                        AdminState = items[4];
                        Log.d("PKHUR",String.valueOf(items.length));
                        // Exactly five fields gives the default; more uses the sixth, e.g.
                        // "Information:History" yields two entries.
                        if (items.length==5)
                        {
                            AllowedActivity = "Information".split("[:]");
                        }
                        else {
                            AllowedActivity = items[5].split("[:]"); //5- Apps allowed for user
                        }
                    }
                    if (FCMToken==null)
                    {
                        FCMToken = FirebaseInstanceId.getInstance().getToken();
                    }
                    // The SIM serial goes in the email parameter. The INUPTOKEN reply matches none
                    // of the branches below, so it is ignored.
                    url = "https://parking-app.example/vioapp/devicetoken.php?parkingcode="+Uri.encode(RegisteredTo)+"&email="+mSerial+"&token="+FCMToken;
                    new OkHttpHandler().execute(url,"INUPTOKEN");
                }
            }
            else if (Calling_Method.equalsIgnoreCase("INSERTDEMO"))
            {
                Toast.makeText(getApplicationContext(),"We have updated our database with your SIM information.",Toast.LENGTH_SHORT).show();
            }
            else if (Calling_Method == "LOAD_PROFILE")
            {
                Toast.makeText(getApplicationContext(),"We have updated our database with your SIM information.",Toast.LENGTH_SHORT).show();

            }
        }

    }
}
