/*
 * Records vehicle entries typed on an on-screen keypad and exports them to a file. Digit buttons
 * append to the token field while the Token switch is off and to the sticker field once it is on.
 * The text watcher turns the switch on when the token reaches four characters, so typing flows
 * from token to sticker. The Add button saves sticker, token and remarks with SQLite's current
 * time into table VIN of the private VehicleInOut database, then resets the form. The Export
 * button reads every VIN row back and writes them as comma-separated lines to a file on external
 * storage.
 */
package je.vio;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Environment;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.ActivityCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;

public class Activityinout extends Activity {
    /**
     * Attached only to the token field. It checks length, not content, so it fires whenever the
     * text ends at exactly four characters, whether by typing or by deleting from five.
     */
    private final TextWatcher label_token_watcher = new TextWatcher() {

        @Override
        public void afterTextChanged(Editable editable) {
            // A complete token switches input over to the sticker field
            if (editable.length()==4)
            {
                Switch TokenState = ((Switch) findViewById(R.id.Token));
                TokenState.setChecked(true);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence c, int i, int i1, int i2) {
            // Do nothing.
        }

        @Override
        public void onTextChanged(CharSequence c, int i, int i1, int i2) {
            // Do nothing.
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inout);
        final Button btnAdd = (Button) findViewById(R.id.bAdd);
        final Button btnExport = (Button) findViewById(R.id.bexport);
        final Button ButtonB0 = (Button) findViewById(R.id.btn_search);
        final Button ButtonB1 = (Button) findViewById(R.id.B1);
        final Button ButtonB2 = (Button) findViewById(R.id.B2);
        final Button ButtonB3 = (Button) findViewById(R.id.B3);
        final Button ButtonB4 = (Button) findViewById(R.id.B4);
        final Button ButtonB5 = (Button) findViewById(R.id.B5);
        final Button ButtonB6 = (Button) findViewById(R.id.B6);
        final Button ButtonB7 = (Button) findViewById(R.id.B7);
        final Button ButtonB8 = (Button) findViewById(R.id.B8);
        final Button ButtonB9 = (Button) findViewById(R.id.B9);
        final Button btndel = (Button) findViewById(R.id.bdel);
        final TextView label_token = (TextView) findViewById(R.id.label_token1);
        final TextView label_sticker = (TextView) findViewById(R.id.label_sticker1);
        final TextView txt_remarks = (TextView) findViewById(R.id.txt_remarks);
        final Switch TokenState = ((Switch) findViewById(R.id.Token));

        // Asked on every start; the request runs asynchronously and onCreate wires the buttons
        // without waiting for the answer.
        ActivityCompat.requestPermissions(this,new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},1);

        label_token.addTextChangedListener(label_token_watcher);

        btnAdd.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Opened on each click and closed before each return, including both validation
                // failures.
                SQLiteDatabase db = openOrCreateDatabase("VehicleInOut", Context.MODE_PRIVATE, null);

                // The sticker is checked before the token, so when both are empty only the sticker
                // error shows.
                if (label_sticker.getText().toString().length()==0)
                {   Toast.makeText(getApplicationContext(),"Error: Sticker number is empty.",Toast.LENGTH_LONG).show();
                    db.close();
                    return;
                }
                if (label_token.getText().toString().length()==0)
                {   Toast.makeText(getApplicationContext(),"Error: Token number is empty.",Toast.LENGTH_LONG).show();
                    db.close();
                    return;
                }

                // Created on the first saved entry; IF NOT EXISTS makes later calls harmless. The
                // columns are, in order, id, insert time, sticker, token and remarks, and the
                // export reads them by these indexes.
                db.execSQL("CREATE TABLE IF NOT EXISTS VIN(_id integer primary key autoincrement , InsertDate date, stickerno VARCHAR,tokenno VARCHAR,remarks VARCHAR);");

                // null lets SQLite assign the autoincrement id. datetime() stamps the current UTC
                // time as text in the yyyy-MM-dd HH:mm:ss form the export parses. The three field
                // values are bound as arguments, not spliced into the SQL.
                db.execSQL("INSERT INTO VIN VALUES(null, datetime(),?,?,?);",
                        new Object[]{label_sticker.getText().toString(), label_token.getText().toString(),
                                txt_remarks.getText().toString()});
                db.close();

                Toast.makeText(getApplicationContext(), "Entry done", Toast.LENGTH_SHORT).show();
                label_sticker.setText("");
                label_token.setText("");
                // Turning the switch off sends the next digits back to the token field for a new
                // entry.
                TokenState.setChecked(false);
                txt_remarks.setText("");
            }
        });


        btnExport.setOnClickListener(new View.OnClickListener() {
            // Appended directly to the external storage path, so it has to begin with a separator.
            final static String fileName="/VehicleInOut.xls";
            public void onClick(View v) {
                try {
                    String filePath = Environment.getExternalStorageDirectory().toString();
                    File file = new File(filePath + fileName);
                    // createNewFile keeps an existing file; the stream opened below then truncates
                    // it, so each export overwrites the last one.
                    file.createNewFile();

                    FileOutputStream fOut_w = new FileOutputStream(file);

                    OutputStreamWriter osw = new OutputStreamWriter(fOut_w);

                    SQLiteDatabase db = openOrCreateDatabase("VehicleInOut", Context.MODE_PRIVATE, null);

                    Cursor c = db.rawQuery("SELECT * FROM VIN", null);
                    c.moveToNext();

                    // Lines end with \n\r, and the five header columns match the order of the
                    // values written for each row.
                    osw.append("Serial No."+","+"Date Time Insert"+","+"Sticker"+","+"Token"+","+"Remarks\n\r");

                    // The number of rows to write, shown to the user before the loop starts.
                    int MySize=c.getCount();
                    Toast.makeText(getApplicationContext(),"Please be patient, we will process "+String.valueOf(MySize)+" records.",Toast.LENGTH_LONG).show();
                    // The loop writes every row except the last and leaves the cursor on it for
                    // the block below. With three rows, rows 1 and 2 are written in the loop and
                    // row 3 after it.
                    c.moveToFirst();
                    while (!c.isLast()) {
                        String inputString = c.getString(1);
                        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        // Parsed and later printed in the device's default time zone, so with the
                        // shift below a stored 08:00:00 prints as 13:30:00.
                        java.util.Date date = format.parse(inputString);
                        long epoch = date.getTime();
                        // Shift the stored time by 5 h 30 min
                        date.setTime(epoch+19800000);
                        // The literal text "GMT+05:30 27" is removed from Date.toString output
                        // when it appears; any other text is kept as is.
                        String outdate = date.toString().replace("GMT+05:30 27","");
                        osw.append(c.getString(0) + "," + outdate + "," + c.getString(2) + "," + c.getString(3)+ "," + c.getString(4) + "\n\r");
                        c.moveToNext();
                    }
                    // The cursor and both streams are closed, and the success toast shown, only in
                    // this block.
                    if (c.isLast())
                    {
                        String inputString = c.getString(1);
                        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        java.util.Date date = format.parse(inputString);
                        long epoch = date.getTime();
                        date.setTime(epoch+19800000);
                        String outdate = date.toString().replace("GMT+05:30 27","");

                        osw.append(c.getString(0) + "," + outdate + "," + c.getString(2) + "," + c.getString(3)+ "," + c.getString(4) + "\n\r");
                        c.close();
                        osw.close();
                        fOut_w.close();

                        Toast.makeText(getApplicationContext(),"File exported as "+file.toString(),Toast.LENGTH_LONG).show();
                    }

                } catch (Exception ex) {
                    // Any failure, from creating the file to parsing a date, is reported as a
                    // short toast with the exception message.
                    Toast.makeText(getBaseContext(), ex.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });


        // Every digit key from B0 to B9 follows the same rule. It appends to the sticker when the
        // switch is on and otherwise to the token, where the watcher may then turn the switch on.
        ButtonB0.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                if (TokenState.isChecked()) {
                    label_sticker.append("0");
                }
                else
                    label_token.append("0");
            }
        });

        ButtonB1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                if (TokenState.isChecked()) {
                    label_sticker.append("1");
                }
                else
                    label_token.append("1");
            }
        });

        ButtonB2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                if (TokenState.isChecked()) {
                    label_sticker.append("2");
                }
                else
                    label_token.append("2");
            }
        });
        ButtonB3.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                if (TokenState.isChecked()) {
                    label_sticker.append("3");
                }
                else
                    label_token.append("3");
            }
        });

        ButtonB4.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                if (TokenState.isChecked()) {
                    label_sticker.append("4");
                }
                else
                    label_token.append("4");
            }
        });

        ButtonB5.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                if (TokenState.isChecked()) {
                    label_sticker.append("5");
                }
                else
                    label_token.append("5");
            }
        });

        ButtonB6.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                if (TokenState.isChecked()) {
                    label_sticker.append("6");
                }
                else
                    label_token.append("6");
            }
        });
        ButtonB7.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                if (TokenState.isChecked()) {
                    label_sticker.append("7");
                }
                else
                    label_token.append("7");
            }
        });
        ButtonB8.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                if (TokenState.isChecked()) {
                    label_sticker.append("8");
                }
                else
                    label_token.append("8");
            }
        });
        ButtonB9.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                if (TokenState.isChecked()) {
                    label_sticker.append("9");
                }
                else
                    label_token.append("9");
            }
        });

        btndel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Removes the last character of whichever field the switch selects. An empty
                // active field is left alone, and the other field is not touched.
                if (TokenState.isChecked() && (label_sticker.getText().toString().length()>0))
                {
                    label_sticker.setText(label_sticker.getText().toString().substring(0,(label_sticker.getText().toString().length()-1)));
                }
                else if (!TokenState.isChecked() && (label_token.getText().toString().length()>0))
                    label_token.setText(label_token.getText().toString().substring(0,(label_token.getText().toString().length()-1)));
            }
        });


        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        // Opens the information screen.
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), ActivityInfo.class);
                startActivity(intent);
            }
        });

    }

    /**
     * Writes "hello world" to the private file MyFile.txt, reads it back one byte at a time into
     * stickerno and shows it in the sticker field. Each byte becomes one char, so only single-byte
     * characters come back unchanged.
     */
    private void exportDB() {
        Toast.makeText(getApplicationContext(),getFilesDir().toString(),Toast.LENGTH_SHORT).show();

        try {
            FileOutputStream outputStream = openFileOutput("MyFile.txt",
                    MODE_PRIVATE);
            outputStream.write("hello world".getBytes());
            outputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        String stickerno="";

        try {
            FileInputStream inputStream = openFileInput("MyFile.txt");
            int data = 0;

            while ((data = inputStream.read()) != -1) {
                stickerno = stickerno + Character.toString((char) data);
            }
        } catch (IOException e) {
            // if cache not found, no issue for user
        }
        TextView label_sticker = (TextView) findViewById(R.id.label_sticker1);
        label_sticker.setText(stickerno);
    }

    /**
     * Writes a fixed test string to an external-storage file named by fileName. The name is
     * appended directly to the storage path, so it needs a leading separator; errors show as a
     * toast.
     */
    private void SaveOnSDCard(String fileName)
    {
        try {
            Toast.makeText(getBaseContext(), Environment.getExternalStorageDirectory().toString(), Toast.LENGTH_LONG).show();
            String filePath = Environment.getExternalStorageDirectory().toString();
            File file = new File(filePath+fileName);

            file.createNewFile();

            FileOutputStream fOut_w = new FileOutputStream(file);

            OutputStreamWriter osw = new OutputStreamWriter(fOut_w);
            osw.append("Test Data...VX");

            osw.close();
            fOut_w.close();
            Toast.makeText(getBaseContext(), "Done writing SD 'mysdfile.txt'", Toast.LENGTH_SHORT).show();
        }
        catch (Exception e)
        {
            Toast.makeText(getBaseContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_scrolling, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Only request_parking is handled here; any other item goes to the superclass.
        switch (item.getItemId()) {
            case R.id.request_parking:
                Menu_Req_Parking();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows the same long toast text as the empty-token check in the Add handler.
     */
    private void Menu_Req_Parking() {
        Toast.makeText(getApplicationContext(),"Error: Token number is empty.",Toast.LENGTH_LONG).show();

    }
}
