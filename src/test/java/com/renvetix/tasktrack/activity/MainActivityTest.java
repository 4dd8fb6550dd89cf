/*
 * Exercises the main task screen under Robolectric: adding and validating tasks, editing,
 * starring, status changes, deleting, search, the sort and filter popups, voice input, date
 * picking and spreadsheet export. Fixtures write members, categories and tasks straight to the
 * ActiveAndroid tables before the activity starts. Rows are checked by creating and binding a
 * fresh view holder for a position, not by reading laid-out children. Each click is followed by a
 * one-second run of the main looper, so delayed callbacks finish before assertions. The controller
 * is kept so a test can later resume or destroy the same activity.
 */
package com.renvetix.tasktrack.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.Manifest;
import android.app.Activity;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.speech.RecognizerIntent;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.widget.PopupWindow;
import android.widget.SearchView;
import android.widget.Spinner;
import android.widget.TextView;

import com.renvetix.tasktrack.R;
import com.renvetix.tasktrack.adapter.TaskAdapter;
import com.renvetix.tasktrack.modelClass.Category;
import com.renvetix.tasktrack.modelClass.Employee;
import com.renvetix.tasktrack.modelClass.Task;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import jxl.Sheet;
import jxl.Workbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    private MainActivity start() {
        // setup drives create through resume. Storing both fields lets the row, popup and share
        // helpers reach the current activity.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        idle();
        return activity;
    }

    private static void idle() {
        // idleFor moves the paused looper's clock forward one second, which also runs work posted
        // with a delay inside that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static Employee member(String name) {
        Employee emp = new Employee(name, name.toLowerCase() + "@team.org");
        emp.save();
        return emp;
    }

    private static Category category(String name) {
        Category category = new Category(name);
        category.save();
        return category;
    }

    private static Task task(String text, String status, boolean star, Employee emp, Category category) {
        // With no member, the task gets the unset texts "Select Member" and "Target Date" and
        // member id 0. Otherwise it gets the fixed date 2/3/2027 and the member's id and email.
        Task task = emp == null ? new Task(text, "Select Member", status, "Target Date", star, 0, "")
                : new Task(text, emp.name, status, "2/3/2027", star, emp.getId(), emp.email);
        // category must not be null, because its id and name are always copied.
        task.categoryId = category.getId();
        task.categoryName = category.name;
        task.save();
        return task;
    }

    private TaskAdapter adapter() {
        return (TaskAdapter) ((RecyclerView) activity.findViewById(R.id.recycler)).getAdapter();
    }

    private TaskAdapter.MyViewHolder row(int position) {
        // Binding a new holder works for any position, laid out or not, and leaves the recycler's
        // own rows as they are.
        TaskAdapter.MyViewHolder holder = adapter().onCreateViewHolder((RecyclerView) activity.findViewById(R.id.recycler), 0);
        adapter().onBindViewHolder(holder, position);
        return holder;
    }

    private List<String> rows() {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter().getItemCount(); i++) {
            // Rows are identified by their task text alone.
            rows.add(row(i).mTask.getText().toString());
        }
        return rows;
    }

    private static void click(android.view.View view) {
        view.performClick();
        idle();
    }

    private static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static void select(Dialog dialog, int spinnerId, int position) {
        ((Spinner) dialog.findViewById(spinnerId)).setSelection(position);
        // Idling lets anything the spinner posts on selection run before the next step.
        idle();
    }

    /** Opens the add dialog and fills it; member and category are spinner positions, date may be null. */
    private Dialog fillAdd(String text, int member, int category, String date) {
        // Tapping the floating button opens the add dialog, which becomes the latest dialog.
        click(activity.findViewById(R.id.fab));
        Dialog dialog = dialog();
        ((TextView) dialog.findViewById(R.id.task)).setText(text);
        // Position 0 of either spinner is its prompt entry, so passing 0 leaves member or category
        // unselected.
        select(dialog, R.id.spinner, member);
        select(dialog, R.id.categorySpinner, category);
        if (date != null) {
            ((TextView) dialog.findViewById(R.id.date)).setText(date);
        }
        return dialog;
    }

    private static void alert(String button) {
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        // Only "Cancel" maps to the negative button. Any other label, such as Change or Delete,
        // presses the positive one.
        click(alert.getButton(button.equals("Cancel") ? AlertDialog.BUTTON_NEGATIVE : AlertDialog.BUTTON_POSITIVE));
    }

    private static String alertTitle() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString();
    }

    private PopupWindow sortPopup() {
        click(activity.findViewById(R.id.sort));
        // The popup appears as a result of the click, so the latest popup window is the sort menu.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private String label() {
        return ((TextView) activity.findViewById(R.id.sort)).getText().toString();
    }

    private String emptyText() {
        return ((TextView) activity.findViewById(R.id.dataText)).getText().toString();
    }

    @Test
    public void startShowsEmptyList() {
        start();
        assertEquals("TaskTrack", activity.getSupportActionBar().getTitle());
        // The sort label and the empty-state text both name the current filter, which starts as
        // All.
        assertEquals("Sort by: All", label());
        assertTrue(activity.findViewById(R.id.nodataimg).isShown());
        assertEquals("NO DATA FOUND FOR ALL", emptyText());
        assertEquals(0, adapter().getItemCount());
    }

    @Test
    public void addValidatesInOrder() {
        member("Ann");
        category("Home");
        start();
        // With an empty text and an unselected category, the first failure is the category. The
        // steps below show the full order: category, then text, then date, then member.
        Dialog dialog = fillAdd("", 1, 0, "1/2/2027");
        click(dialog.findViewById(R.id.ok));
        assertEquals("Please Select Category", ShadowToast.getTextOfLatestToast());
        select(dialog, R.id.categorySpinner, 1);
        click(dialog.findViewById(R.id.ok));
        assertEquals("Please enter task", ShadowToast.getTextOfLatestToast());
        ((TextView) dialog.findViewById(R.id.task)).setText("Plan");
        ((TextView) dialog.findViewById(R.id.date)).setText("Target Date");
        // The literal "Target Date" is the date field's unset value and is refused.
        click(dialog.findViewById(R.id.ok));
        assertEquals("Please select Target Date", ShadowToast.getTextOfLatestToast());
        ((TextView) dialog.findViewById(R.id.date)).setText("1/2/2027");
        select(dialog, R.id.spinner, 0);
        click(dialog.findViewById(R.id.ok));
        assertEquals("Please Select Member name", ShadowToast.getTextOfLatestToast());
        // Failed checks keep the dialog open and store nothing.
        assertTrue(dialog.isShowing());
        assertEquals(0, Task.getListSize("all").size());
    }

    @Test
    public void addSavesWaitingOrWorkingWithStar() {
        member("Ann");
        member("Bob");
        category("Home");
        start();
        // Member position 0 and no date store Sweep unassigned, as waiting with member id 0. Cook,
        // with a member, a date and a star, is stored as working.
        click(fillAdd("Sweep", 0, 1, null).findViewById(R.id.ok));
        Dialog dialog = fillAdd("Cook", 2, 1, "1/2/2027");
        click(dialog.findViewById(R.id.star));
        click(dialog.findViewById(R.id.ok));
        assertFalse(dialog.isShowing());

        Task waiting = Task.getAll("waiting").get(0);
        assertEquals("Sweep", waiting.task);
        assertEquals(0, waiting.empId);
        assertFalse(waiting.isStar);
        Task working = Task.getAll("working").get(0);
        // The member spinner lists the members in reverse name order: position 2 is Ann.
        assertEquals("Ann", working.empName);
        assertEquals("ann@team.org", working.empEmail);
        assertEquals("1/2/2027", working.date);
        assertEquals("Home", working.categoryName);
        assertTrue(working.isStar);
        // Cook is listed before Sweep because working tasks come before waiting ones.
        assertEquals(List.of("Cook", "Sweep"), rows());
    }

    @Test
    public void datePickShowsMonthDayYear() {
        start();
        click(activity.findViewById(R.id.fab));
        Dialog dialog = dialog();
        click(dialog.findViewById(R.id.date));
        DatePickerDialog picker = (DatePickerDialog) activity.getFragmentManager().findFragmentByTag("Datepickerdialog");
        // The picker's month is zero-based, so month 0 day 5 of 2027 shows as 1/5/2027, month
        // first.
        picker.onDayOfMonthSelected(2027, 0, 5);
        click(picker.getDialog().findViewById(com.wdullaer.materialdatetimepicker.R.id.mdtp_ok));
        assertEquals("1/5/2027", text(dialog, R.id.date));
    }

    @Test
    public void micFillsTaskFromRecognizerOrSaysItIsMissing() {
        start();
        click(activity.findViewById(R.id.fab));
        Dialog dialog = dialog();
        // With activity checks on, nothing answers the speech intent, and the screen shows its
        // unsupported message instead of starting it.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        click(dialog.findViewById(R.id.mice));
        assertEquals(activity.getString(R.string.speech_not_supported), ShadowToast.getTextOfLatestToast());

        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
        click(dialog.findViewById(R.id.mice));
        Intent sent = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, sent.getAction());
        // Of the recognizer's results, the first fills the task field and the second is ignored.
        shadowOf(activity).receiveResult(sent, Activity.RESULT_OK, new Intent()
                .putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(List.of("buy milk", "by milk"))));
        assertEquals("buy milk", text(dialog, R.id.task));
    }

    private static void assertLit(android.widget.ImageView icon, int color) {
        // An icon counts as lit when it carries a SRC_ATOP filter of the given colour resource.
        assertEquals(new PorterDuffColorFilter(icon.getContext().getColor(color), PorterDuff.Mode.SRC_ATOP), icon.getColorFilter());
    }

    @Test
    public void listGroupsByStatusAndStarAndColoursRows() {
        Employee ann = member("Ann");
        Category home = category("Home");
        task("done", "done", false, ann, home);
        task("waiting", "waiting", false, null, home);
        task("working", "working", false, ann, home);
        task("done star", "done", true, ann, home);
        task("waiting star", "waiting", true, null, home);
        task("working star", "working", true, ann, home);
        start();
        // Rows group by status in the order working, waiting, done. Within each status, starred
        // tasks come first.
        assertEquals(List.of("working star", "working", "waiting star", "waiting", "done star", "done"), rows());

        // Each entry gives a row position, its card colour, the status icon expected to be lit and
        // that icon's tint. Positions 0, 2 and 4 are the starred working, waiting and done rows.
        int[][] expected = {{0, R.color.lightyellow, R.id.doing, R.color.pink}, {2, R.color.lightpink, R.id.dojob, R.color.red},
                {4, R.color.lightgreen, R.id.status, R.color.green}};
        for (int[] e : expected) {
            TaskAdapter.MyViewHolder row = row(e[0]);
            assertEquals(activity.getColor(e[1]), ((ColorDrawable) row.mCard.getBackground()).getColor());
            assertLit((android.widget.ImageView) row.itemView.findViewById(e[2]), e[3]);
            // All three checked rows are starred, so each shows the filled star.
            assertEquals(R.mipmap.star_fill, shadowOf(row.mStar.getDrawable()).getCreatedFromResId());
        }
        assertEquals("Ann", row(0).mName.getText().toString());
        assertEquals("Home", row(0).mCategory.getText().toString());
        assertEquals("2/3/2027", row(0).mDate.getText().toString());
    }

    @Test
    public void starFromRowIsSavedAndShown() {
        task("Plan", "working", false, member("Ann"), category("Home"));
        start();
        // The star tap writes isStar to the table, and binding the row again shows the filled
        // star.
        click(row(0).mStar);
        assertTrue(Task.getAll("All").get(0).isStar);
        assertEquals(R.mipmap.star_fill, shadowOf(row(0).mStar.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void statusChangesFromRowIcons() {
        Employee ann = member("Ann");
        Category home = category("Home");
        Task working = task("Plan", "working", false, ann, home);
        Task waiting = task("Idle", "waiting", false, null, home);
        start();
        // Done on the working row asks first, with a title naming the old and new status. After
        // the change the waiting Idle row moves above Plan.
        click(row(0).mDone);
        assertEquals("Status: Working > Done", alertTitle());
        alert("Change");
        assertEquals("done", Task.getAll("done").get(0).status);
        assertEquals(List.of("Idle", "Plan"), rows());

        // Row 1 is now the done Plan task. Moving it back to waiting resets its member and date to
        // the unset texts and its member id to 0, so getPerson("0") finds it.
        click(row(1).mDojob);
        assertEquals("Status: Done > Waiting", alertTitle());
        alert("Change");
        Task cleared = Task.getPerson("0").get(0);
        assertEquals(working.getId(), cleared.getId());
        assertEquals("Select Member", cleared.empName);
        assertEquals("Target Date", cleared.date);

        // An unassigned task can't start: the edit dialog opens instead.
        click(row(1).mDoing);
        // Confirming does not move the unassigned task to working. Both tasks stay waiting.
        alert("Change");
        assertEquals("Update Task", text(dialog(), R.id.title_label));
        assertEquals(2, Task.getAll("waiting").size());
        assertEquals(waiting.task, Task.getAll("waiting").get(1).task);
    }

    @Test
    public void editUpdatesTaskAndDoneStaysDoneUntilCleared() {
        Employee ann = member("Ann");
        task("Plan", "done", true, ann, category("Home"));
        start();
        // Edit opens the add dialog relabelled for update, with the task's text and member
        // preselected.
        click(row(0).mEdit);
        Dialog dialog = dialog();
        assertEquals("Update Task", text(dialog, R.id.title_label));
        assertEquals("Update", text(dialog, R.id.ok));
        assertEquals("Plan", text(dialog, R.id.task));
        assertEquals("Ann", ((Spinner) dialog.findViewById(R.id.spinner)).getSelectedItem());
        ((TextView) dialog.findViewById(R.id.task)).setText("Plan trip");
        // Changing only the text keeps a done, starred task done and starred.
        click(dialog.findViewById(R.id.ok));
        Task saved = Task.getAll("All").get(0);
        assertEquals("Plan trip", saved.task);
        assertEquals("done", saved.status);
        assertTrue(saved.isStar);

        click(row(0).mEdit);
        dialog = dialog();
        // Resetting member and date to their unset entries makes the update store the task as
        // waiting with member id 0.
        select(dialog, R.id.spinner, 0);
        ((TextView) dialog.findViewById(R.id.date)).setText("Target Date");
        click(dialog.findViewById(R.id.ok));
        assertEquals("waiting", Task.getAll("All").get(0).status);
        assertEquals(0, Task.getAll("All").get(0).empId);
    }

    @Test
    public void deleteAsksThenRemoves() {
        Category home = category("Home");
        task("Keep", "waiting", false, null, home);
        task("Drop", "working", false, member("Ann"), home);
        start();
        // Row 0 is the working Drop task. Delete asks first under the title Alert, and Cancel
        // leaves both rows.
        click(row(0).mDelete);
        assertEquals("Alert", alertTitle());
        alert("Cancel");
        assertEquals(2, adapter().getItemCount());
        click(row(0).mDelete);
        // Confirming removes Drop from the list and the table, and Keep remains.
        alert("Delete");
        assertEquals(List.of("Keep"), rows());
        assertEquals(1, Task.getAll("All").size());
        assertEquals("Keep", Task.getAll("All").get(0).task);
    }

    @Test
    public void searchKeepsMatchingRowsAndActsOnThem() {
        Category home = category("Home");
        task("Buy Milk", "waiting", false, null, home);
        task("Call Bob", "waiting", false, null, home);
        task("milk run", "waiting", false, null, home);
        start();
        SearchView search = (SearchView) activity.findViewById(R.id.stringSearch);
        search.setQuery("MILK", false);
        // The match ignores case and finds the query anywhere in the text, so both milk tasks stay
        // and Call Bob is hidden.
        assertEquals(List.of("milk run", "Buy Milk"), rows());

        search.setQuery("call", false);
        // Edit and delete on a filtered row act on the task shown there, Call Bob, not on row 0 of
        // the full list.
        click(row(0).mEdit);
        assertEquals("Call Bob", text(dialog(), R.id.task));
        click(row(0).mDelete);
        alert("Delete");
        // After the delete the list shows both remaining tasks, not the now-empty "call" search.
        assertEquals(List.of("milk run", "Buy Milk"), rows());
    }

    @Test
    public void sortPopupCountsAndFiltersByStatusOrDate() {
        Employee ann = member("Ann");
        member("Bob");
        Category home = category("Home");
        task("a", "working", false, ann, home);
        task("b", "done", false, ann, home);
        task("c", "waiting", false, null, home);
        task("d", "working", true, ann, home);
        start();
        PopupWindow popup = sortPopup();
        android.view.View content = popup.getContentView();
        // The counts come from the stored data: four tasks, of which one is waiting, two working
        // and one done, plus two members and one category.
        String[] counts = {"All (4)", "Waiting (1)", "Working (2)", "Done (1)", "Member (2)", "Category (1)"};
        int[] ids = {R.id.all, R.id.dojob, R.id.doing, R.id.done, R.id.person, R.id.categoryName};
        for (int i = 0; i < ids.length; i++) {
            assertEquals(counts[i], ((TextView) content.findViewById(ids[i])).getText().toString());
        }
        // Choosing an entry closes the popup, relabels the sort text and filters the rows.
        click(content.findViewById(R.id.dolay));
        assertFalse(popup.isShowing());
        assertEquals("Sort by: Waiting", label());
        assertEquals(List.of("c"), rows());

        click(sortPopup().getContentView().findViewById(R.id.doinglay));
        // The Working filter keeps the starred d ahead of a.
        assertEquals(List.of("d", "a"), rows());

        click(sortPopup().getContentView().findViewById(R.id.datelay));
        // The date sort leaves out c, whose date is still the unset "Target Date".
        assertEquals("Sort by: Target Date", label());
        assertEquals(List.of("d", "a", "b"), rows());
    }

    @Test
    public void memberFilterListsThatMembersTasksAndKeepsThemOnReload() {
        Employee ann = member("Ann");
        Employee bob = member("Bob");
        Category home = category("Home");
        task("a1", "working", false, ann, home);
        task("b1", "working", false, bob, home);
        start();
        click(sortPopup().getContentView().findViewById(R.id.personlay));
        Dialog dialog = dialog();
        // The member filter dialog refuses its prompt entry.
        click(dialog.findViewById(R.id.ok));
        assertEquals("Please Select Member name", ShadowToast.getTextOfLatestToast());
        // Position 1 of this spinner is Bob, so only b1 is listed.
        select(dialog, R.id.nameSpinner, 1);
        click(dialog.findViewById(R.id.ok));
        assertEquals("Sort by: Member", label());
        assertEquals(List.of("b1"), rows());

        // In the add dialog, position 1 is also Bob. The new task appears under the active member
        // filter, and a delete keeps that filter.
        click(fillAdd("b2", 1, 1, "1/2/2027").findViewById(R.id.ok));
        assertEquals(List.of("b1", "b2"), rows());
        click(row(0).mDelete);
        alert("Delete");
        assertEquals(List.of("b2"), rows());

        // Cancelling after changing the selection leaves the Bob filter in place, so a star change
        // still lists only b2.
        click(sortPopup().getContentView().findViewById(R.id.personlay));
        select(dialog(), R.id.nameSpinner, 2);
        click(dialog().findViewById(R.id.cancel));
        click(row(0).mStar);
        assertEquals(List.of("b2"), rows());
    }

    @Test
    public void categoryFilterListsItsTasksAndKeepsThemOnReload() {
        Employee ann = member("Ann");
        Category work = category("Work");
        task("h1", "working", false, ann, category("Home"));
        task("w1", "working", false, ann, work);
        task("w2", "waiting", false, null, work);
        start();
        click(sortPopup().getContentView().findViewById(R.id.categorylay));
        Dialog dialog = dialog();
        click(dialog.findViewById(R.id.ok));
        assertEquals("Please Select Category.", ShadowToast.getTextOfLatestToast());
        // Position 2 selects Work here, so only w1 and w2 are listed.
        select(dialog, R.id.cateSpinner, 2);
        click(dialog.findViewById(R.id.ok));
        assertEquals("Sort by: Category", label());
        assertEquals(List.of("w2", "w1"), rows());

        click(row(1).mEdit);
        ((TextView) dialog().findViewById(R.id.task)).setText("w1 edited");
        click(dialog().findViewById(R.id.ok));
        // An edit under the category filter keeps the filtered list and the edited row's place.
        assertEquals(List.of("w2", "w1 edited"), rows());

        click(sortPopup().getContentView().findViewById(R.id.categorylay));
        // Cancelling leaves the Work filter in place, so a star change still lists only the Work
        // tasks.
        click(dialog().findViewById(R.id.cancel));
        click(row(0).mStar);
        assertEquals(List.of("w2", "w1 edited"), rows());
    }

    private void share() {
        // Robolectric records the permission request without answering it, so the grant is
        // delivered by calling onRequestPermissionsResult directly.
        shadowOf(activity).clickMenuItem(R.id.share);
        // Takes one queued started intent off the queue before the grant, so a later read sees
        // only what the grant starts.
        shadowOf(activity).getNextStartedActivity();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        activity.onRequestPermissionsResult(shadowOf(activity).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        idle();
    }

    @Test
    public void shareExportsListedTasksToXlsAndRemovesFolderOnDestroy() throws Exception {
        start();
        share();
        // With no tasks listed, sharing shows a toast and starts nothing.
        assertEquals("No data available for share", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());

        task("Plan", "working", true, member("Ann"), category("Home"));
        // The task is written after start, so the screen is resumed before sharing again.
        controller.resume();
        share();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Share tasks via", chooser.getStringExtra(Intent.EXTRA_TITLE));
        // The chooser wraps the send intent, and the file's path is read from that intent's stream
        // URI.
        File file = new File(((Uri) ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        assertEquals(new File(Environment.getExternalStorageDirectory(), "TASK"), file.getParentFile());
        assertTrue(file.getName().endsWith(".xls"));
        Sheet sheet = Workbook.getWorkbook(file).getSheet(0);
        // One header row and one row for the listed task. Priority holds the star flag as text,
        // and Member Id holds the stored id, 1 for the first member.
        assertEquals(2, sheet.getRows());
        String[][] cells = {{"Category", "Task", "Member Name", "Status", "Target Date", "Priority", "Member Id", "Member Email"},
                {"Home", "Plan", "Ann", "working", "2/3/2027", "true", "1", "ann@team.org"}};
        for (int r = 0; r < 2; r++) {
            for (int c = 0; c < 8; c++) {
                assertEquals(cells[r][c], sheet.getCell(c, r).getContents());
            }
        }
        controller.pause().stop().destroy();
        // Destroying the activity deletes the export folder along with the file.
        assertFalse(file.getParentFile().exists());
    }
}
