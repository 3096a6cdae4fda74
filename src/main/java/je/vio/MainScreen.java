/*
 * Home screen that shows the user's profile line and a grid of cards, one per role the account
 * holds. All six cards are first removed from the layout; then a card is added back for each
 * recognised name in StartActivity.AllowedActivity, in array order, with a click listener that
 * opens its activity. When AllowedActivity is null, a showcase hint is shown instead,
 * StartActivity.URLCalling is set and register_user is started. perform_action saves a parking
 * code into a private file and ends the process.
 */
package je.vio;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.FileOutputStream;

import me.toptas.fancyshowcase.FancyShowCaseQueue;
import me.toptas.fancyshowcase.FancyShowCaseView;
import me.toptas.fancyshowcase.FocusShape;

public class MainScreen extends AppCompatActivity {

    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_screen);
        Log.d("PK",StartActivity.AdminState);
        // rotateonce is played on every card as it is added. It is replaced by a fade-in only for
        // the showcase shown when there are no roles.
        animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rotateonce);
        GridLayout myGrid = (GridLayout) findViewById(R.id.myGrid);
        TextView tv_welcome = (TextView) findViewById(R.id.tv_profile);
        tv_welcome.setText(StartActivity.RegisteredTo+"-"+StartActivity.UserFlatNo+"-"+StartActivity.UserName);

        final CardView card_history = (CardView) findViewById(R.id.card1);
        final CardView card_inout= (CardView) findViewById(R.id.card2);
        final CardView card_parking= (CardView) findViewById(R.id.card3);
        final CardView card_ticket= (CardView) findViewById(R.id.card4);
        final CardView card_info= (CardView) findViewById(R.id.card5);
        final CardView card_listgmail= (CardView) findViewById(R.id.card6);
        // Removing every card first means the grid holds only the cards allowed below. card6 has
        // no matching case, so it never returns.
        myGrid.removeView(card_history);
        myGrid.removeView(card_inout);
        myGrid.removeView(card_parking);
        myGrid.removeView(card_ticket);
        myGrid.removeView(card_info);
        myGrid.removeView(card_listgmail);

        // A null array means the account's roles could not be read, so the user is sent to
        // registration.
        if (StartActivity.AllowedActivity == null){
            Log.d("PK","Could not read roles for your account");
            animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fscv_fade_in);
            FancyShowCaseView fancyShowCaseView1 = new FancyShowCaseView.Builder(MainScreen.this)
                    .focusOn(tv_welcome)
                    .titleStyle(R.style.Fonter, Gravity.FILL)
                    .focusShape(FocusShape.ROUNDED_RECTANGLE)
                    .title("Please provide your details for registration. This will further go for approval to parking administrator")
                    .enterAnimation(animation)
                    .build();
            FancyShowCaseQueue fancyShowCaseQueue1 = new FancyShowCaseQueue()
                    .add(fancyShowCaseView1)
                    ;
            fancyShowCaseQueue1.show();
            // The SIM query parameter carries StartActivity.mSerial.
            StartActivity.URLCalling ="https://parkingservice.example/vioapp/InsertInAuthFromApp.php?SIM="+StartActivity.mSerial;
            Intent intent = new Intent(getApplicationContext(),register_user.class);
            startActivity(intent);
        } else {


            for (int i = 0; i < StartActivity.AllowedActivity.length; i++) {

                String App = StartActivity.AllowedActivity[i];
                // An unrecognised name keeps -1, matches no case and adds nothing. A name listed
                // twice would make addView throw IllegalStateException, because that card already
                // has a parent.
                int acode = -1;
                switch (App) {
                    case "Main2Activity":
                        acode = 0;
                        break;
                    case "Activityinout":
                        acode = 1;
                        break;
                    case "TemporaryParking":
                        acode = 2;
                        break;
                    case "CheckTicket":
                        acode = 3;
                        break;
                    case "Information":
                        acode = 4;
                        break;
                }

                // Cards appear in the order their names occur in AllowedActivity, not in layout
                // order.
                switch (acode) {
                    case 0:
                        myGrid.addView(card_history);
                        card_history.startAnimation(animation);
                        card_history.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                Intent intent = new Intent(getApplicationContext(), ActivityHistory.class);
                                startActivity(intent);
                            }
                        });
                        break;
                    case 1:
                        myGrid.addView(card_inout);
                        card_inout.startAnimation(animation);
                        card_inout.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                Intent intent = new Intent(getApplicationContext(), Activityinout.class);
                                startActivity(intent);
                            }
                        });
                        break;
                    case 2:
                        myGrid.addView(card_parking);
                        card_parking.startAnimation(animation);
                        card_parking.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                                startActivity(intent);
                            }
                        });
                        break;

                    case 3:
                        myGrid.addView(card_ticket);
                        card_ticket.startAnimation(animation);
                        card_ticket.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                Intent intent = new Intent(getApplicationContext(), RequestSupportActivity.class);
                                startActivity(intent);
                            }
                        });
                        break;
                    case 4:
                        myGrid.addView(card_info);
                        card_info.startAnimation(animation);
                        card_info.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                Intent intent = new Intent(getApplicationContext(), ActivityInfo.class);
                                startActivity(intent);
                            }
                        });
                        break;
                }

            }
        }

    }

    @Override
    public void onBackPressed() {
        // Sends the task to the background instead of finishing this screen, so pressing back
        // never returns to the screen before it.
        moveTaskToBack(true);
    }

    public Animation animation;



    /**
     * Asks for a parking code; Save stores it and Cancel closes the dialog without changes.
     */
    public void perform_action(View v) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Mention your parking code here.App restart will be required");
        final EditText input = new EditText(this);
        input.setInputType(InputType.TYPE_CLASS_TEXT);
        builder.setView(input);

        builder.setPositiveButton("Save", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String m_Text = input.getText().toString();

                try {
                    // MODE_PRIVATE overwrites the file, so it holds only the latest code entered.
                    FileOutputStream fos = openFileOutput("registeredto.txt",MODE_PRIVATE);
                    fos.write(m_Text.getBytes());
                    fos.close();
                    // Ends the process right after writing, which is why the dialog title tells
                    // the user that a restart is required.
                    System.exit(0);

                } catch (Exception e) {
                    e.printStackTrace();
                    // Reached only if the write fails; the process then keeps running and the old
                    // code is not replaced.
                    Toast.makeText(getApplicationContext(), "The parking code could not be saved: " + e.getMessage(), Toast.LENGTH_LONG).show();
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
}
