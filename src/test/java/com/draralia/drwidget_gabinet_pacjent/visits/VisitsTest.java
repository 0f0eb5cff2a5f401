/*
 * Robolectric tests that drive the visit screens as a patient would: log in, open visits from the
 * side menu, then tap buttons, list rows and dialog answers. Each test checks both what the lists
 * show and what Hosts.portal has stored. The helpers share the main field set by visits() and find
 * views through that NavigateActivity's active fragment. Dialog checks rely on the static answered
 * field: answer() records the dialog it clicked, and message() then waits for a later shown dialog
 * that has an R.id.visitConflict text. A first booking is expected to be stored under id 1000.
 */
package com.draralia.drwidget_gabinet_pacjent.visits;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.draralia.drwidget_gabinet_pacjent.Hosts;
import com.draralia.drwidget_gabinet_pacjent.R;
import com.draralia.drwidget_gabinet_pacjent.adapters.visits.VisitAdapter;
import com.draralia.drwidget_gabinet_pacjent.entity.Visit;
import com.draralia.drwidget_gabinet_pacjent.fragments.visits.AddVisitFragment;
import com.draralia.drwidget_gabinet_pacjent.fragments.visits.ClosestFreeTermsFragment;
import com.weldanor.utils.user_interface.NavigateActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Jobs J9-J12: the visit list, cancel, move and book, from the login through the side menu. */
@RunWith(RobolectricTestRunner.class)
public class VisitsTest {
    // no seeded visit lies near this day, so the free terms from it on are all bookable
    private static final LocalDate LATER = LocalDate.now().plusDays(21);

    /**
     * Set by visits(), which every test calls first; the view helpers would fail on null before
     * that.
     */
    private Activity main;

    @Rule
    public final TestRule hosts = Hosts.rule();

    @Test
    public void bothTabsShowTheSeededVisits() {
        visits("jan.kowalski", "Haslo123");
        // The lists are compared in order: the planned tab shows 503 before 505, and the past tab
        // shows 502 before 501.
        assertEquals(Arrays.asList(503, 505), ids(R.id.listViewVisits));
        click(R.id.pastButton);
        assertEquals(Arrays.asList(502, 501), ids(R.id.listViewVisits));
        click(R.id.plannedButton);
        assertEquals(Arrays.asList(503, 505), ids(R.id.listViewVisits));
        // one patient's visits make one section, however often the list was loaded
        assertEquals(1, ((VisitAdapter) list(R.id.listViewVisits)).getSections().length);
    }

    @Test
    public void withoutPermissionsThePatientGetsTheNotAvailableMessage() {
        // This login has one planned visit, 602, and lacks permissions: the past tab, adding a
        // visit and changing a term each answer with noPermissionToFunction.
        visits("ewa.malinowska", "Haslo456");
        assertEquals(Arrays.asList(602), ids(R.id.listViewVisits));
        click(R.id.pastButton);
        assertEquals(main.getString(R.string.noPermissionToFunction), message());
        answer(R.id.okYesButton);
        click(R.id.addVisitButton);
        assertEquals(main.getString(R.string.noPermissionToFunction), message());
        answer(R.id.okYesButton);
        // Tapping a planned row opens a dialog with changeTerm and removeTerm buttons.
        clickRow(R.id.listViewVisits, 0);
        answer(R.id.changeTerm);
        assertEquals(main.getString(R.string.noPermissionToFunction), message());
    }

    @Test
    public void aCancelledVisitLeavesThePlannedList() throws Exception {
        visits("jan.kowalski", "Haslo123");
        clickRow(R.id.listViewVisits, 0);
        answer(R.id.removeTerm);
        assertTrue(message().contains("Piotr Zieliński"));
        answer(R.id.okYesButton);
        assertEquals(main.getString(R.string.visitCanceled), message());
        // stored() reads the portal's data, which shows that the cancellation reached the server
        // and not only the list.
        assertEquals("Anulowana", stored(503).getString("state"));
        assertEquals(Arrays.asList(505), ids(R.id.listViewVisits));
    }

    @Test
    public void aMovedVisitHasTheNewTerm() throws Exception {
        visits("jan.kowalski", "Haslo123");
        // Row 1 of the planned list is visit 505, the one checked as moved below.
        clickRow(R.id.listViewVisits, 1);
        answer(R.id.changeTerm);
        assertTrue(((NavigateActivity) main).getActiveFragment() instanceof ClosestFreeTermsFragment);
        pickDate(R.id.visitDataField);
        // the search form keeps the picked date and the time it shows
        Visit form = ((ClosestFreeTermsFragment) ((NavigateActivity) main).getActiveFragment()).visit;
        // The form keeps the date in ISO form, so it equals LocalDate.toString().
        assertEquals(LATER.toString(), form.date);
        assertEquals(((TextView) screen().findViewById(R.id.visitTimeField)).getText().toString(), form.timeFrom);
        click(R.id.addVisitButton);
        Visit term = (Visit) list(R.id.visitResults).getItem(0);
        // the search keeps to the visit's doctor and department
        assertEquals(23, term.doctorId);
        assertEquals(3, term.departmentId);
        clickRow(R.id.visitResults, 0);
        answer(R.id.okYesButton);
        assertEquals(main.getString(R.string.visitChanged), message());
        JSONObject moved = stored(505);
        assertEquals(term.date, moved.getString("date"));
        assertEquals(term.timeFrom, moved.getString("timeFrom"));
        // The moved visit keeps its id and its place in the list, and only its date changes.
        assertEquals(Arrays.asList(503, 505), ids(R.id.listViewVisits));
        assertEquals(term.date, ((Visit) list(R.id.listViewVisits).getItem(1)).date);
    }

    @Test
    public void aBookedTermIsPlannedAndASecondOnThatDayIsRefused() throws Exception {
        visits("jan.kowalski", "Haslo123");
        Visit term = searchCardiologyTerm();
        clickRow(R.id.visitResults, 0);
        answer(R.id.okYesButton);
        assertEquals(main.getString(R.string.visitAddedText), message());
        JSONObject booked = stored(1000);
        assertEquals(term.date, booked.getString("date"));
        assertEquals(term.timeFrom, booked.getString("timeFrom"));
        assertEquals(9, booked.getInt("specialty"));
        assertEquals(Arrays.asList(503, 505, 1000), ids(R.id.listViewVisits));

        // A second search from the same day finds the same first date. Searching again and booking
        // that row must be refused by the portal with termTheSameDay, so the portal still holds 8
        // visits, the seeded ones plus the first booking.
        Visit second = searchCardiologyTerm();
        assertEquals(term.date, second.date);
        click(R.id.searchAgainButton);
        click(R.id.addVisitButton);
        clickRow(R.id.visitResults, 0);
        answer(R.id.okYesButton);
        assertEquals(main.getString(R.string.termTheSameDay), message());
        assertEquals(8, Hosts.portal.visits().length());
    }

    // Town Poznań, specialty Kardiolog, its departments as checked, any doctor, from LATER 8:00.
    private Visit searchCardiologyTerm() {
        // Each step opens a picker list and taps a row: town row 0, specialty row 1, then doctor
        // row 0, whose id -1 marks the choice of any doctor.
        click(R.id.addVisitButton);
        click(R.id.townField);
        clickRow(R.id.simpleList, 0);
        click(R.id.specialtyField);
        clickRow(R.id.simpleList, 1);
        click(R.id.doctorField);
        assertEquals(-1, list(R.id.simpleList).getItemId(0));
        clickRow(R.id.simpleList, 0);
        pickDate(R.id.dateField);
        click(R.id.hourField);
        ((TimePickerDialog) ShadowDialog.getLatestDialog()).updateTime(8, 0);
        confirm();
        Visit form = ((AddVisitFragment) ((NavigateActivity) main).getActiveFragment()).visit;
        assertEquals(LATER.toString(), form.date);
        assertEquals("08:00", form.timeFrom);
        click(R.id.addVisitButton);
        // only cardiologists' terms: Piotr Zieliński (22) and Katarzyna Wójcik (23)
        ListAdapter results = list(R.id.visitResults);
        for (int i = 0; i < results.getCount(); i++) {
            assertTrue(Arrays.asList(22, 23).contains(((Visit) results.getItem(i)).doctorId));
        }
        return (Visit) results.getItem(0);
    }

    private void visits(String login, String password) {
        main = Hosts.login(login, password);
        // The menu item is found through the activity's views, and two idles let the visit list
        // load and then display.
        main.findViewById(R.id.visitsMenu).performClick();
        Hosts.idle();
        Hosts.idle();
    }

    private View screen() {
        // Every lookup goes through the active fragment's view, so the helpers always act on the
        // screen shown at that moment.
        return ((NavigateActivity) main).getActiveFragment().getView();
    }

    private ListAdapter list(int id) {
        return ((ListView) screen().findViewById(id)).getAdapter();
    }

    private List<Integer> ids(int listId) {
        List<Integer> ids = new ArrayList<>();
        for (int i = 0; i < list(listId).getCount(); i++) {
            ids.add(((Visit) list(listId).getItem(i)).visitId);
        }
        return ids;
    }

    private void click(int id) {
        View view = screen().findViewById(id);
        // A hidden or disabled view fails the test at once, instead of a click that has no effect.
        assertTrue(view.isShown() && view.isEnabled());
        view.performClick();
        Hosts.idle();
    }

    private void clickRow(int listId, int row) {
        ListView listView = screen().findViewById(listId);
        // The row is built from the adapter with no view to reuse and clicked directly, so the row
        // view's own click handling runs, not the ListView's item click.
        listView.getAdapter().getView(row, null, listView).performClick();
        Hosts.idle();
    }

    private void pickDate(int fieldId) {
        click(fieldId);
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).updateDate(LATER.getYear(), LATER.getMonthValue() - 1, LATER.getDayOfMonth());
        confirm();
    }

    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Hosts.idle();
    }

    /**
     * The dialog that answer() last clicked; shownMessage() ignores it and every dialog shown
     * before it.
     */
    private static Dialog answered;

    // The message of the dialog that the last answer led to (reloads show progress dialogs too).
    private static String message() {
        Hosts.until(() -> shownMessage() != null);
        assertNotNull(shownMessage());
        return shownMessage();
    }

    private static String shownMessage() {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        // Dialogs are scanned newest first and the scan stops at answered. For example, after
        // removeTerm the shown list ends with the choice dialog (answered) and then the
        // confirmation, so the confirmation's text is returned. Progress dialogs have no
        // visitConflict view and are skipped.
        for (int i = dialogs.size() - 1; i >= 0 && dialogs.get(i) != answered; i--) {
            TextView text = dialogs.get(i).findViewById(R.id.visitConflict);
            if (dialogs.get(i).isShowing() && text != null) {
                return text.getText().toString();
            }
        }
        return null;
    }

    private static void answer(int buttonId) {
        answered = ShadowDialog.getLatestDialog();
        answered.findViewById(buttonId).performClick();
        // an answer may reload the visit list in the background
        Hosts.idle();
        Hosts.idle();
    }

    /**
     * Searches the portal's visits by id and throws AssertionError if none matches, so a missing
     * visit fails the test with its id.
     */
    private static JSONObject stored(int id) throws Exception {
        JSONArray visits = Hosts.portal.visits();
        for (int i = 0; i < visits.length(); i++) {
            if (visits.getJSONObject(i).getInt("id") == id) {
                return visits.getJSONObject(i);
            }
        }
        throw new AssertionError("no visit " + id);
    }
}
