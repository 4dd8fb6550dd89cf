/*
 * Checks, under Robolectric, how Task, Employee and Category rows are saved, updated, deleted and
 * read back through their query methods. The task helper saves a row with the chosen fields. The
 * texts helper reduces a result list to its task texts, so each test compares an ordering as a
 * plain list of strings. Each test saves its own rows and then asserts counts such as four of
 * four, so it expects the tables to hold nothing else when it starts.
 */
package com.renvetix.tasktrack.modelClass;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class ModelTest {

    /**
     * Saves the task at once so the query methods can see it. The second constructor argument is
     * "m" plus the member id, so member 2 gives "m2". categoryId is set as a field before save so
     * that it is written with the row.
     */
    private static Task task(String text, String status, boolean star, long empId, long categoryId, String date) {
        Task task = new Task(text, "m" + empId, status, date, star, empId, "");
        task.categoryId = categoryId;
        task.save();
        return task;
    }

    private static List<String> texts(List<Task> tasks) {
        List<String> texts = new ArrayList<>();
        for (Task task : tasks) {
            texts.add(task.task);
        }
        return texts;
    }

    @Test
    public void getAllPicksRowsAndOrderByMode() {
        // The expected orders below read as follows: "All" gives the newest first (d, c, b, a); a
        // status name keeps only rows with that status, newest first; "member" puts b (member 0)
        // before a (member 1), then c and d (both member 2).
        task("a", "working", true, 1, 1, "3/1/2026");
        task("b", "waiting", false, 0, 1, "Target Date");
        task("c", "done", false, 2, 2, "1/9/2026");
        task("d", "working", false, 2, 2, "10/2/2026");

        assertEquals(List.of("d", "c", "b", "a"), texts(Task.getAll("All")));
        assertEquals(List.of("d", "a"), texts(Task.getAll("working")));
        // Date is text, so "10/2/2026" sorts before "3/1/2026".
        assertEquals(List.of("c", "d", "a"), texts(Task.getAll("date")));
        assertEquals(List.of("b", "a", "c", "d"), texts(Task.getAll("member")));
        // getListSize is given "ALL" in capitals here, unlike the "All" passed to getAll above,
        // and must still count all four rows; "done" counts only row c.
        assertEquals(4, Task.getListSize("ALL").size());
        assertEquals(1, Task.getListSize("done").size());
    }

    @Test
    public void tasksOfOneMemberOrCategory() {
        task("a", "working", false, 1, 7, "3/1/2026");
        task("b", "done", false, 1, 8, "3/2/2026");
        task("c", "waiting", false, 2, 7, "Target Date");

        // getPerson takes the member id as a string and getCategory takes a number, and both are
        // expected newest first, while updateTask and updateCategory return the same rows oldest
        // first.
        assertEquals(List.of("b", "a"), texts(Task.getPerson("1")));
        assertEquals(List.of("c", "a"), texts(Task.getCategory(7)));
        assertEquals(List.of("a", "b"), texts(Task.updateTask(1)));
        assertEquals(List.of("a", "c"), texts(Task.updateCategory(7)));
    }

    @Test
    public void savedRowIsUpdatedInPlaceAndDeleteRemovesIt() {
        // An unsaved model has no id. The first save inserts a row and assigns the id, and the
        // second save must update that same row, so exactly one row remains and it carries the new
        // star and status.
        Task task = new Task("a", "Select Member", "waiting", "Target Date", false, 0, "");
        assertNull(task.getId());
        task.save();
        long id = task.getId();
        task.isStar = true;
        task.status = "working";
        task.save();

        List<Task> all = Task.getAll("All");
        assertEquals(1, all.size());
        // The cast unboxes getId's Long so that the call resolves to assertEquals(long, long)
        // instead of being ambiguous.
        assertEquals(id, (long) all.get(0).getId());
        assertEquals(true, all.get(0).isStar);
        assertEquals("working", all.get(0).status);

        // The row is deleted through the freshly loaded instance, not the original object, so this
        // shows delete works from the loaded row's Id alone.
        all.get(0).delete();
        assertEquals(0, Task.getAll("All").size());
    }

    @Test
    public void membersAndCategoriesComeSortedByName() {
        // Rows are saved out of alphabetical order, so the assertions show that getAll sorts by
        // name, not by insertion.
        new Employee("Zoe", "zoe@example.com").save();
        new Employee("Adam", "adam@example.com").save();
        new Category("Home").save();
        new Category("Work").save();
        new Category("Errands").save();

        List<Employee> members = Employee.getAll();
        assertEquals("Adam", members.get(0).name);
        assertEquals("adam@example.com", members.get(0).email);
        assertEquals("Zoe", members.get(1).name);
        List<Category> categories = Category.getAll();
        assertEquals("Errands", categories.get(0).name);
        assertEquals("Home", categories.get(1).name);
        assertEquals("Work", categories.get(2).name);
    }
}
