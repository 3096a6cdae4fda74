/*
 * Tests the parking request screen. Date and time come from picker popups, the search button sends
 * a vacancy query and lays out one button per vacant slot, and tapping a slot sends a booking
 * whose success shows a ticket popup. A refused booking keeps its slots, and a dismissed ticket is
 * saved as a picture.
 */
package je.vio;

import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.TimePicker;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainActivityTest extends AppTestBase {

    private static PopupWindow latestPopup() {
        // The popup Robolectric tracked last for the application; null when no popup has been
        // shown in this test.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private MainActivity searchFor(String date, String time) {
        MainActivity activity = start(MainActivity.class);
        ((EditText) activity.findViewById(R.id.Request_Date)).setText(date);
        ((EditText) activity.findViewById(R.id.Request_Time)).setText(time);
        return activity;
    }

    /**
     * Queues the answer before clicking so the search request has a reply; returns the URL that
     * request asked for.
     */
    private String search(MainActivity activity, String vacant) throws Exception {
        answer(vacant);
        activity.findViewById(R.id.search).performClick();
        settle();
        return request();
    }

    private static Button slot(MainActivity activity, int index) {
        // Slots are buttons in the first row of tableLayout1, in the order the answer lists them.
        return (Button) ((TableRow) ((TableLayout) activity.findViewById(R.id.tableLayout1)).getChildAt(0)).getChildAt(index);
    }

    @Test
    public void unregisteredUserIsTurnedAway() {
        StartActivity.UserEmail = "";
        MainActivity activity = start(MainActivity.class);
        assertEquals("This module can be used by registered users only.", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pickersFillDateAndTime() {
        MainActivity activity = start(MainActivity.class);
        activity.findViewById(R.id.Request_Date).performClick();
        View picker = latestPopup().getContentView();
        ((DatePicker) picker.findViewById(R.id.datePicker)).updateDate(2026, Calendar.JANUARY, 5);
        picker.findViewById(R.id.dismiss).performClick();
        assertEquals("2026-01-05", text(activity, R.id.Request_Date));

        activity.findViewById(R.id.Request_Time).performClick();
        picker = latestPopup().getContentView();
        ((TimePicker) picker.findViewById(R.id.timePicker)).setHour(7);
        ((TimePicker) picker.findViewById(R.id.timePicker)).setMinute(5);
        picker.findViewById(R.id.dismiss).performClick();
        // Hour 7 and minute 5 show as 07:05.
        assertEquals("07:05", text(activity, R.id.Request_Time));
    }

    @Test
    public void searchWantsDateAndTime() throws Exception {
        MainActivity activity = searchFor("", "10:30");
        activity.findViewById(R.id.search).performClick();
        // An empty date is reported before the time is looked at.
        assertEquals("Date for which parking is required is not mentioned.", ShadowToast.getTextOfLatestToast());
        ((EditText) activity.findViewById(R.id.Request_Date)).setText("2026-12-20");
        ((EditText) activity.findViewById(R.id.Request_Time)).setText("");
        activity.findViewById(R.id.search).performClick();
        assertEquals("Time from which parking is required is not mentioned.", ShadowToast.getTextOfLatestToast());
        // request() waits 2 s and returns null, so neither click sent anything to the server.
        assertNull(request());
    }

    @Test
    public void searchShowsVacantSlotsAndTappingOneBooksItsTicket() throws Exception {
        MainActivity activity = searchFor("2026-12-20", "10:30");
        // Date and time are joined with %20 and given :00 seconds, and start and stop are the same
        // instant.
        assertEquals("https://parkingservice.example/vioapp/CheckVacant.php?Src=VIOApp&Ver=1.0&RequestedDateStart=2026-12-20"
                + "%2010:30:00&RequestedDateStop=2026-12-20%2010:30:00&Ptype=2&TimeWindow=0.5&parkingcode=mega", search(activity, "PK1,PK2,PK3"));
        assertEquals("PK3", slot(activity, 2).getText().toString());

        assertTrue(search(activity, "PK2,PK3").contains("Ptype=2"));
        answer("SUCCESS: PK2 booked");
        // The second search rebuilt the row, so slot 0 is now PK2.
        slot(activity, 0).performClick();
        settle();
        View ticket = latestPopup().getContentView();
        // The code shown on the ticket must be the Code value sent in the booking URL.
        String code = ((TextView) ticket.findViewById(R.id.ticket_num)).getText().toString();
        assertTrue(((TextView) ticket.findViewById(R.id.booking_detail)).getText().toString()
                .startsWith("2 wheeler pass. Parking Slot: PK2\nHost: Asha [Flat: A-101]\nDuration 2026-12-20 10:30"));
        // RequestedDateStop here carries 0.5, the number sent as TimeWindow in the search.
        assertEquals("https://parkingservice.example/vioapp/InsertRequest.php?Src=VIOApp&Ver=1.0&RequestedDateStart=2026-12-20%20"
                + "10:30:00&RequestedDateStop=0.5&Ptype=2&PSlot=PK2&Code=" + code + "&IMEI=8991&parkingcode=mega", request());
        assertEquals("SUCCESS: PK2 booked", text(activity, R.id.textView));
        // A successful booking shows the server's text and clears the slot table.
        assertEquals(0, ((TableLayout) activity.findViewById(R.id.tableLayout1)).getChildCount());
    }

    @Test
    public void refusedBookingShowsNoTicketAndKeepsItsSlots() throws Exception {
        MainActivity activity = searchFor("2026-12-20", "10:30");
        search(activity, "PK1");
        // Two answers are queued: the first tap gets the refusal, the second tap gets the success.
        answer("Request refused: PK1 is already booked for that time", "SUCCESS: PK1 booked");
        slot(activity, 0).performClick();
        settle();
        assertEquals("Request refused: PK1 is already booked for that time", text(activity, R.id.textView));
        // No popup was shown for the refusal, and the PK1 button is still there to tap again.
        assertNull(latestPopup());
        slot(activity, 0).performClick();
        settle();
        assertTrue(latestPopup().isShowing());
    }

    @Test
    public void dismissedTicketIsSavedAsPictureAndShared() throws Exception {
        MainActivity activity = searchFor("2026-12-20", "10:30");
        search(activity, "PK1");
        answer("SUCCESS: PK1 booked");
        slot(activity, 0).performClick();
        settle();
        latestPopup().getContentView().findViewById(R.id.dismiss).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Exactly one file is expected under VIO on external storage: a non-empty .png whose path
        // was passed to the media scanner.
        File[] saved = new File(Environment.getExternalStorageDirectory(), "VIO").listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().endsWith(".png") && saved[0].length() > 0);
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(saved[0].getAbsolutePath()));
        assertFalse(latestPopup().isShowing());
    }
}
