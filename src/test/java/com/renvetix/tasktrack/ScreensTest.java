/*
 * Drives the menu, member and category screens end to end under Robolectric, and checks the stored
 * ActiveAndroid records behind them. Helpers start an activity and drain the main looper, type
 * entries into the name and email fields and tap Save, and read an adapter view's items. The tests
 * check three things: toolbar items launch the expected screens; saved members and categories feed
 * the task dialog's spinners and the sort popup counts; and renaming a member or category rewrites
 * the copied names only on the matching tasks.
 */
package com.renvetix.tasktrack;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.renvetix.tasktrack.activity.*;
import com.renvetix.tasktrack.modelClass.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    /**
     * Building through resume and then running queued main-thread work means lists filled in
     * onCreate are ready on return.
     */
    private static <T extends Activity> T start(Class<T> c) {
        T a = Robolectric.buildActivity(c).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    /** Types each "name[,email]" entry into the screen and taps Save. */
    private static Activity save(Activity s, String... entries) {
        for (String e : entries) {
            String[] f = e.split(",", -1);
            ((TextView) s.findViewById(R.id.name)).setText(f[0]);
            if (f.length > 1) ((TextView) s.findViewById(R.id.email)).setText(f[1]);
            // Each tap runs the screen's save. An empty name shows a toast and stores nothing, and
            // the loop goes on to the next entry.
            s.findViewById(R.id.save).performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
        return s;
    }

    /**
     * Reads the adapter rather than child views, so items that are not laid out still count.
     */
    private static List<Object> items(AdapterView<?> v) {
        List<Object> l = new ArrayList<>();
        for (int i = 0; i < v.getAdapter().getCount(); i++) l.add(v.getAdapter().getItem(i));
        return l;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void toolbarItemsOpenTheirScreensAndHelpShowsItsText() {
        MainActivity a = start(MainActivity.class);
        Toolbar bar = a.findViewById(R.id.toolbar);
        int[] ids = {R.id.add, R.id.category, R.id.help};
        Class<?>[] screens = {EmployeeActivity.class, CategoryActivity.class, HelpActivity.class};
        Intent next = null;
        for (int i = 0; i < ids.length; i++) {
            // Each item must report itself handled, and each queues one started intent, which
            // getNextStartedActivity takes in order.
            assertTrue(a.onOptionsItemSelected(bar.getMenu().findItem(ids[i])));
            next = shadowOf(a).getNextStartedActivity();
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
        }
        // After the loop, next holds the help screen's intent, so the screen is built the way the
        // menu starts it.
        Activity help = Robolectric.buildActivity(HelpActivity.class, next).setup().get();
        // The layout's root view group holds the help text view as its first child.
        ViewGroup scroll = (ViewGroup) ((ViewGroup) help.findViewById(android.R.id.content)).getChildAt(0);
        TextView shown = (TextView) scroll.getChildAt(0);
        assertTrue(shown.isShown());
        assertEquals(help.getString(R.string.help_text), shown.getText().toString());
    }

    @Test
    public void addedMembersAndCategoriesReachTaskDialogAndSortPopup() {
        // The third entry has an empty name, so it is refused with a toast and two members are
        // stored. The screen lists them by name ascending.
        ListView members = save(start(EmployeeActivity.class), "Zoe,zoe@x.org", "Adam,adam@x.org", ",no@x.org").findViewById(R.id.list);
        assertEquals("Please enter member name", ShadowToast.getTextOfLatestToast());
        assertEquals(List.of("Adam", "Zoe"), items(members));
        // Category entries have no comma, so no email field is touched. The empty entry is
        // refused.
        ListView cats = save(start(CategoryActivity.class), "Work", "Home", "").findViewById(R.id.list);
        assertEquals("Please enter category name", ShadowToast.getTextOfLatestToast());
        assertEquals(List.of("Home", "Work"), items(cats));
        assertEquals(2, Employee.getAll().size());
        assertEquals(2, Category.getAll().size());

        MainActivity a = start(MainActivity.class);
        a.findViewById(R.id.fab).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        // Both spinners start with a prompt entry. Members then appear as Zoe before Adam, the
        // reverse of the member screen, while categories keep Home before Work.
        assertEquals(List.of("Select Member", "Zoe", "Adam"), items(d.findViewById(R.id.spinner)));
        assertEquals(List.of("Select Category", "Home", "Work"), items(d.findViewById(R.id.categorySpinner)));
        a.findViewById(R.id.sort).performClick();
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // The popup counts match the two stored members and the two stored categories.
        assertEquals("Member (2)", text(popup, R.id.person));
        assertEquals("Category (2)", text(popup, R.id.categoryName));
    }

    /**
     * Tapping a row makes the screen edit that record, so the following save writes over it
     * instead of adding a new one.
     */
    private static void rename(Activity s, int row, String entry) {
        ListView l = s.findViewById(R.id.list);
        // performItemClick returns true only when an item click listener is set. The child view at
        // that row must already be laid out.
        assertTrue(l.performItemClick(l.getChildAt(row), row, row));
        save(s, entry);
    }

    @Test
    public void renamingMemberOrCategoryRewritesOnlyItsTasks() {
        Activity m = save(start(EmployeeActivity.class), "Adam,adam@x.org", "Zoe,zoe@x.org");
        Activity c = save(start(CategoryActivity.class), "Home", "Work");
        for (int i = 0; i < 2; i++) {
            Employee e = Employee.getAll().get(i);
            Category k = Category.getAll().get(i);
            // Task i gets the member and category at index i of the sorted lists, so t0 has Adam
            // and Home, and t1 has Zoe and Work.
            Task t = new Task("t" + i, e.name, "working", "1/1/2026", false, e.getId(), e.email);
            t.categoryId = k.getId();
            t.categoryName = k.name;
            t.save();
        }
        // Row 0 of members is Adam and row 1 of categories is Work, so only t0's member and t1's
        // category should change.
        rename(m, 0, "Ann,ann@x.org");
        rename(c, 1, "Office");
        assertEquals(List.of("Ann", "Zoe"), items(m.findViewById(R.id.list)));
        assertEquals(List.of("Home", "Office"), items(c.findViewById(R.id.list)));

        List<String> stored = new ArrayList<>();
        for (Task t : Task.getAll("All")) stored.add(t.task + " " + t.empName + " " + t.empEmail + " " + t.categoryName);
        // The expected order puts t1 first, which matches the main list checked below.
        assertEquals(List.of("t1 Zoe zoe@x.org Office", "t0 Ann ann@x.org Home"), stored);

        RecyclerView rows = start(MainActivity.class).findViewById(R.id.recycler);
        List<String> shown = new ArrayList<>();
        // Reads the recycler's laid-out children, so only rows on screen are compared. Both tasks
        // fit on screen here.
        for (int i = 0; i < rows.getChildCount(); i++) shown.add(text(rows.getChildAt(i), R.id.name) + " " + text(rows.getChildAt(i), R.id.category));
        assertEquals(List.of("Zoe Office", "Ann Home"), shown);
    }
}
