/*
 * Drives the vehicle in/out screen through its on-screen keypad: digits fill the token field first
 * and then the sticker field, the add button checks both fields, and added entries are exported to
 * VehicleInOut.xls on external storage. The floating button and a menu item reach the other
 * actions. Each test starts a fresh activity through AppTestBase.
 */
package je.vio;

import android.os.Environment;
import android.widget.Switch;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ActivityinoutTest extends AppTestBase {
    /**
     * Indexed by digit: KEYS[0] is btn_search, which serves as the 0 key, and KEYS[1] to KEYS[9]
     * are B1 to B9.
     */
    private static final int[] KEYS = {R.id.btn_search, R.id.B1, R.id.B2, R.id.B3, R.id.B4, R.id.B5, R.id.B6, R.id.B7,
            R.id.B8, R.id.B9};

    private static void type(Activityinout activity, String digits) {
        for (char digit : digits.toCharArray()) {
            // Subtracting '0' turns a digit character into its index, so '7' - '0' = 7 clicks B7;
            // a non-digit character would fall outside the array.
            activity.findViewById(KEYS[digit - '0']).performClick();
        }
    }

    private static String text(Activityinout activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void keypadFillsTokenThenStickerAndDeletes() {
        Activityinout activity = start(Activityinout.class);
        type(activity, "1234");
        // After four token digits the Token switch is on, and the digits that follow go to the
        // sticker.
        assertTrue(((Switch) activity.findViewById(R.id.Token)).isChecked());
        type(activity, "5067");
        // With the switch on, delete trims the sticker, 5067 to 506; with it off, delete trims the
        // token, 1234 to 123.
        activity.findViewById(R.id.bdel).performClick();
        assertEquals("1234", text(activity, R.id.label_token1));
        assertEquals("506", text(activity, R.id.label_sticker1));
        ((Switch) activity.findViewById(R.id.Token)).setChecked(false);
        activity.findViewById(R.id.bdel).performClick();
        assertEquals("123", text(activity, R.id.label_token1));
    }

    @Test
    public void addWantsStickerAndToken() {
        Activityinout activity = start(Activityinout.class);
        type(activity, "12");
        // Only two digits are typed, so the token has text and the sticker is still empty.
        activity.findViewById(R.id.bAdd).performClick();
        assertEquals("Error: Sticker number is empty.", ShadowToast.getTextOfLatestToast());
        ((TextView) activity.findViewById(R.id.label_token1)).setText("");
        ((TextView) activity.findViewById(R.id.label_sticker1)).setText("77");
        activity.findViewById(R.id.bAdd).performClick();
        assertEquals("Error: Token number is empty.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void addedEntriesAreExportedWithTheirDates() throws Exception {
        Activityinout activity = start(Activityinout.class);
        // Each entry types four token digits and then one sticker digit, so 12349 is token 1234
        // with sticker 9.
        for (String entry : new String[]{"12349", "43218"}) {
            type(activity, entry);
            ((TextView) activity.findViewById(R.id.txt_remarks)).setText("guest " + entry);
            activity.findViewById(R.id.bAdd).performClick();
            assertEquals("Entry done", ShadowToast.getTextOfLatestToast());
            assertFalse(((Switch) activity.findViewById(R.id.Token)).isChecked());
        }
        long now = System.currentTimeMillis();
        activity.findViewById(R.id.bexport).performClick();

        File file = new File(Environment.getExternalStorageDirectory(), "VehicleInOut.xls");
        assertEquals("File exported as " + file, ShadowToast.getTextOfLatestToast());
        // Rows are separated by a newline followed by a carriage return; the header plus two
        // entries makes three rows.
        String[] lines = new String(Files.readAllBytes(file.toPath())).split("\n\r");
        assertEquals(3, lines.length);
        assertEquals("Serial No.,Date Time Insert,Sticker,Token,Remarks", lines[0]);
        for (int i = 1; i <= 2; i++) {
            String[] cells = lines[i].split(",");
            assertEquals(String.valueOf(i), cells[0]);
            // SQLite keeps UTC; the export reads it as local time and shifts it by 5:30
            long exported = new SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy", Locale.US).parse(cells[1]).getTime();
            // 19800000 ms is 5 h 30 min; the 120000 ms tolerance allows two minutes between adding
            // and exporting.
            long expected = now - TimeZone.getDefault().getOffset(now) + 19800000L;
            assertTrue(cells[1], Math.abs(exported - expected) < 120000);
            assertEquals(i == 1 ? "9|1234|guest 12349" : "8|4321|guest 43218", cells[2] + "|" + cells[3] + "|" + cells[4]);
        }
    }

    @Test
    public void exportWithoutEntriesTellsWhy() {
        Activityinout activity = start(Activityinout.class);
        activity.findViewById(R.id.bexport).performClick();
        // With no entry added the table does not exist, and the toast carries the SQLite error
        // text.
        assertTrue(ShadowToast.getTextOfLatestToast().contains("no such table: VIN"));
    }

    @Test
    public void floatingButtonOpensInformationAndMenuItemToasts() {
        Activityinout activity = start(Activityinout.class);
        activity.findViewById(R.id.fab).performClick();
        assertEquals(ActivityInfo.class.getName(), opened(activity));
        // The menu item is handled, and with no token typed it gives the same error toast as the
        // add button.
        assertTrue(shadowOf(activity).clickMenuItem(R.id.request_parking));
        assertEquals("Error: Token number is empty.", ShadowToast.getTextOfLatestToast());
    }
}
