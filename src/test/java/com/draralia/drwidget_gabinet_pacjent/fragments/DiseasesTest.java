/*
 * Tests the diseases and allergies screen, opened from the side menu after a login through Hosts.
 * groups() turns the screen's expandable list into a sorted map from group title to disease names,
 * so one string comparison covers the whole list. The tests vary the account and its permissions
 * JSON held by Hosts.portal. They check which groups are fetched and which message a refusal
 * shows.
 */
package com.draralia.drwidget_gabinet_pacjent.fragments;

import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.draralia.drwidget_gabinet_pacjent.Hosts;
import com.draralia.drwidget_gabinet_pacjent.R;
import com.draralia.drwidget_gabinet_pacjent.adapters.DiseasesAdapter;
import com.draralia.drwidget_gabinet_pacjent.entity.Disease;
import com.draralia.drwidget_gabinet_pacjent.fragments.dosages.DosagesListFragment;
import com.weldanor.utils.user_interface.NavigateActivity;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DiseasesTest {

    @Rule
    public final TestRule hosts = Hosts.rule();

    // Opens the screen from the menu and returns each group's title with its rows' descriptions.
    private static Map<String, List<String>> groups(NavigateActivity main) {
        // The menu is clicked on every call, so calling groups twice on one activity reloads the
        // list; the last test depends on this after it changes permissions.
        main.menuView.findViewById(R.id.myDiseasesMenu).performClick();
        Hosts.idle();
        ExpandableListAdapter adapter = ((ExpandableListView) main.findViewById(R.id.diseasesList)).getExpandableListAdapter();
        // TreeMap sorts by title, so the expected strings do not depend on the order in which the
        // adapter returns groups.
        Map<String, List<String>> groups = new TreeMap<>();
        for (int i = 0; i < adapter.getGroupCount(); i++) {
            List<String> rows = new ArrayList<>();
            for (int j = 0; j < adapter.getChildrenCount(i); j++) {
                // Each child is cast to Disease, so this helper only fits an adapter whose
                // children are Disease entries.
                rows.add(((Disease) adapter.getChild(i, j)).diseaseName);
            }
            groups.put((String) adapter.getGroup(i), rows);
        }
        return groups;
    }

    @Test
    public void groupsListTheSeededDiseasesAndAllergies() {
        NavigateActivity main = (NavigateActivity) Hosts.login("jan.kowalski", "Haslo123");
        assertEquals("{Alergie=[Uczulenie na penicylinę, Alergiczny nieżyt nosa (pyłki traw)], "
                + "Choroby przewlekłe=[Nadciśnienie tętnicze samoistne, Cukrzyca typu 2], Choroby zakaźne=[Ospa wietrzna], "
                + "Przebyte choroby=[Ostre zapalenie gardła, Grypa]}", groups(main).toString());
        ExpandableListView list = main.findViewById(R.id.diseasesList);
        // The group is found by title because the adapter's order need not match the sorted map.
        // Child 1 of the chronic group is its second entry, Cukrzyca typu 2.
        int chronic = ((DiseasesAdapter) list.getExpandableListAdapter()).groups.indexOf("Choroby przewlekłe");
        View row = list.getExpandableListAdapter().getChildView(chronic, 1, false, null, list);
        assertEquals("Cukrzyca typu 2", ((TextView) row.findViewById(android.R.id.text1)).getText().toString());
        // The second line joins the disease code and the date with a single space.
        assertEquals("E11.9 2020-09-15", ((TextView) row.findViewById(android.R.id.text2)).getText().toString());
    }

    @Test
    public void patientWithoutThePermissionsGetsTheMessage() {
        NavigateActivity main = (NavigateActivity) Hosts.login("ewa.malinowska", "Haslo456");
        main.menuView.findViewById(R.id.myDiseasesMenu).performClick();
        Hosts.idle();
        assertEquals("Nie masz uprawnień do podglądu chorób ani alergii.", ShadowToast.getTextOfLatestToast());
        // A refused open leaves the drug list fragment active, so the screen never switches.
        assertTrue(main.getActiveFragment() instanceof DosagesListFragment);
    }

    @Test
    public void onlyAllowedGroupsAreAskedForAndARefusalShowsItsMessage() throws Exception {
        // The permissions object is changed in place, so the portal sees the new value on its next
        // request without any other call.
        JSONObject permissions = Hosts.portal.account("ewa.malinowska").getJSONObject("permissions");
        permissions.put("allergies", true);
        NavigateActivity main = (NavigateActivity) Hosts.login("ewa.malinowska", "Haslo456");
        assertEquals("{Alergie=[Uczulenie na orzeszki ziemne]}", groups(main).toString());

        // With allergies switched off in the same session, the group is still listed but empty,
        // and a toast gives the not-all-diseases message.
        permissions.put("allergies", false);
        assertEquals("{Alergie=[]}", groups(main).toString());
        assertEquals(main.getString(R.string.connection_refused_not_all_diseases_get), ShadowToast.getTextOfLatestToast());
    }
}
