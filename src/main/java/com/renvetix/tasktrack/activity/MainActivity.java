/*
 * Runs the main task screen: it lists saved Task records in a RecyclerView through TaskAdapter,
 * opens dialogs to add, edit, delete or change the status of tasks, filters them by status, member
 * or category, and exports the loaded list to a spreadsheet that it then shares. Every change ends
 * by reloading through one of three loaders, prepareTaskData, prepareSearchData or
 * categorySearchData. The loader is chosen from the text of the sort label, while sortBy carries
 * the status keyword or the record id that loader queries with. The add and edit dialogs rebind
 * the shared widget fields each time they open. Spinner and star callbacks fill empId, empEmail,
 * categoryId and isStar, and insertData or updateData read all of them when OK is pressed.
 * getSpinnerData must run before a spinner reports a selection, because onItemSelected maps a
 * spinner position to the list it built, one place past the placeholder.
 */
package com.renvetix.tasktrack.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.speech.RecognizerIntent;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.getkeepsafe.taptargetview.TapTarget;
import com.getkeepsafe.taptargetview.TapTargetSequence;
import com.renvetix.tasktrack.R;
import com.renvetix.tasktrack.adapter.TaskAdapter;
import com.renvetix.tasktrack.modelClass.Category;
import com.renvetix.tasktrack.modelClass.Employee;
import com.renvetix.tasktrack.modelClass.Task;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import jxl.Workbook;
import jxl.WorkbookSettings;
import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

/**
 * One onClick serves the star in the task dialog, the sort label and every row of the sort popup.
 * One onItemSelected serves all four spinners, told apart by view id. The query listener filters
 * the shown list as the user types.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener, AdapterView.OnItemSelectedListener, SearchView.OnQueryTextListener {
    private RecyclerView recyclerView;
    /**
     * Created in initRecycler around the same list instance the loaders fill; later loads hand it
     * each new list through refresh rather than building a new adapter.
     */
    private TaskAdapter mAdapter;
    /**
     * Also used by prepareTaskData to scroll back to the first row after each status reload.
     */
    private RecyclerView.LayoutManager mLayoutManager;
    /**
     * Built by initialiseDateSetListeners each time a task dialog opens; the date field's click
     * and focus handlers read it only at the moment they fire.
     */
    private DatePickerDialog.OnDateSetListener startDateListener;

    /**
     * Widgets of the task dialog opened most recently; showDiag and editDialog rebind them on
     * every opening, so insertData, updateData, isValid and setStar act on whichever dialog is
     * current.
     */
    private TextView mDate;
    private ImageView mStar;
    private EditText mTask;
    /**
     * mSpinner and mCategorySpinner belong to the task dialog, mCateSearchSpinner to the category
     * filter dialog and mPersonSpinner to the member filter dialog. mPersonSpinner stays null
     * until that dialog first opens, which getSpinnerData checks before giving it an adapter.
     */
    private Spinner mSpinner, mCategorySpinner, mCateSearchSpinner, mPersonSpinner;
    /**
     * Date picked in the picker, kept as month/day/year text with no zero padding.
     */
    private String startDate;
    /**
     * Star state of the dialog in use; setStar toggles it, editDialog seeds it from the task, and
     * insertData and the add dialog's Cancel reset it to false.
     */
    private boolean isStar = false;
    private FloatingActionButton mFab;
    /**
     * Set by onItemSelected from the chosen member or category, or seeded by editDialog from the
     * task. Choosing a spinner's placeholder leaves these values untouched; insertData and
     * updateData zero the member fields only when both member and date are left as placeholders.
     */
    private String empEmail;
    private long empId, categoryId;
    /**
     * Set only when the category filter spinner picks a row; insertData and updateData read the
     * category name from the task dialog's spinner into locals of the same name instead.
     */
    private String categoryName;
    /**
     * Holds the tasks loaded last. prepareTaskData may append to this instance through sortbyAll
     * or replace it with a query result, and the search filter, the export and the adapter read
     * whichever list it holds at that time.
     */
    private List<Task> taskList = new ArrayList<>();
    /**
     * Filled by getSpinnerData; index i matches spinner position i + 1, because position 0 is the
     * placeholder.
     */
    private List<Employee> empList = new ArrayList<>();
    private List<Category> categoryList = new ArrayList<>();
    /**
     * Rebuilt whenever a dialog loads its spinner data; editDialog scans them to preselect the
     * task's member and category by name.
     */
    private ArrayAdapter<String> dataAdapter, categoryAdapter;
    /**
     * Text such as "Sort by: Working". Besides showing the mode, its Member or Category substring
     * decides which loader refresh, onResume and the status dialog call. The part after the colon
     * names the mode in the empty-list message.
     */
    private TextView mSort;
    private Toolbar mToolbar;
    /**
     * Created on each tap of the sort label; every popup row handler dismisses it before acting.
     */
    private PopupWindow mChangeStatusPopUp;
    private SearchView mEditsearch;
    /**
     * Shown together with mNodataText in place of the list when a loader returns no tasks.
     */
    private RelativeLayout mNodataImage;
    private RelativeLayout mSearchLay;
    private TextView mNodataText;
    /**
     * Export folder set by writeToSd. It is null until the first export, and it is removed with
     * its files on destroy and, on API 23 and below, on resume.
     */
    private File mDirectory;
    /**
     * Holds either a mode keyword ("all", "date", "working", "waiting", "done") or, once a search
     * dialog's OK applies a member or category, that record's id as a decimal string.
     * categorySearchData parses it with Long.parseLong, so it must be numeric whenever the label
     * says Category.
     */
    private String sortBy = "All";
    /**
     * Request code passed with the storage permission request and matched in
     * onRequestPermissionsResult.
     */
    private static final int REQUEST_WRITE_PERMISSION = 786;
    /**
     * Request code for the speech recogniser, matched in onActivityResult.
     */
    private final int REQ_CODE_SPEECH_INPUT = 100;

    /**
     * Reloads on every return to the screen, so records added in the member or category screens
     * appear without a manual refresh. The loader choice follows the same label test as refresh.
     */
    @Override
    protected void onResume() {
        super.onResume();

        // On API 23 and below, the spreadsheet made by the last export is removed once the
        // activity returns to the foreground, such as after the share chooser closes; mDirectory
        // is null until an export has run.
        if (Build.VERSION.SDK_INT <= 23 && mDirectory != null) {
            deleteRecursive(mDirectory);
        }

        // If it's first time
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        // The flag is written and committed before the tour starts, so a later resume finds it
        // true and skips showMultiHelp, even if this tour is left part way.
        boolean previouslyStarted = prefs.getBoolean(getString(R.string.pref_previously_started), false);
        if(!previouslyStarted) {
            SharedPreferences.Editor edit = prefs.edit();
            edit.putBoolean(getString(R.string.pref_previously_started), Boolean.TRUE);
            edit.commit();
            showMultiHelp();
        }

        // A label containing Member or Category means a filter dialog set sortBy to a record id,
        // so the matching id loader runs. Any other label, or a missing label view, uses the
        // status loader.
        if (mSort != null) {
            if (mSort.getText().toString().contains("Member")) {
                prepareSearchData();
            } else if (mSort.getText().toString().contains("Category")) {
                categorySearchData();
            } else {
                prepareTaskData();
            }
        } else {
            prepareTaskData();
        }
    }

    /**
     * Deletes depth first, children before their parent, because File.delete removes a directory
     * only when it is empty. A plain file skips the loop and is deleted directly, and the boolean
     * results of the deletes are not checked.
     */
    void deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory())
            for (File child : fileOrDirectory.listFiles())
                deleteRecursive(child);

        fileOrDirectory.delete();
    }

    /**
     * Sets up the toolbar, the search box and the list. The first load happens in initRecycler and
     * onResume loads again right after. The search view is kept expanded with its focus cleared,
     * and the floating button opens the add-task dialog.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mToolbar.inflateMenu(R.menu.add_employee);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setTitle(getString(R.string.app_name));
        mEditsearch = (SearchView) findViewById(R.id.stringSearch);
        mEditsearch.setIconifiedByDefault(false);
        mEditsearch.setFocusable(false);
        mEditsearch.setOnQueryTextListener(this);
        mEditsearch.clearFocus();

        initRecycler();
        mFab = (FloatingActionButton) findViewById(R.id.fab);
        mFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDiag();

            }
        });
    }

    /**
     * Runs a guided tour of six steps in order: the add-task button; the add-member, category,
     * share and help toolbar items; then a closing message drawn around a rectangle near the
     * screen centre. Each step is set non-cancelable, so the user advances by tapping the targets.
     */
    private void showMultiHelp() {
        Display display = getWindowManager().getDefaultDisplay();
        Drawable taskButton = ContextCompat.getDrawable(this, R.mipmap.add_task);
        Drawable memberButton = ContextCompat.getDrawable(this, R.mipmap.add_employee);
        Drawable faceButton = ContextCompat.getDrawable(this, R.mipmap.child_face);
        Drawable helpButton = ContextCompat.getDrawable(this, R.mipmap.help);
        Drawable shareButton = ContextCompat.getDrawable(this, R.mipmap.share);
        Drawable categoryButton = ContextCompat.getDrawable(this, R.mipmap.category_white);

        // The closing target is twice the add-task icon's intrinsic size and is shifted so its
        // top-left corner sits at the screen centre. With a 48 px icon on a 1080 by 1920 display
        // it spans 540 to 636 horizontally and 960 to 1056 vertically.
        Rect droidTarget = new Rect(0, 0, taskButton.getIntrinsicWidth() * 2, taskButton.getIntrinsicHeight() * 2);
        droidTarget.offset(display.getWidth() / 2, display.getHeight() / 2);

        TapTargetSequence sequence = new TapTargetSequence(this)
                .targets(
                        TapTarget.forView(findViewById(R.id.fab), "Create new task here", "Click on this button to add a new task")
                                // All options below are optional
                                .outerCircleColor(R.color.green)      // Specify a color for the outer circle
                                .outerCircleAlpha(0.96f)            // Specify the alpha amount for the outer circle
                                .targetCircleColor(R.color.white)   // Specify a color for the target circle
                                .titleTextSize(20)                  // Specify the size (in sp) of the title text
                                .titleTextColor(R.color.white)      // Specify the color of the title text
                                .descriptionTextSize(10)            // Specify the size (in sp) of the description text
                                .descriptionTextColor(R.color.red)  // Specify the color of the description text
                                .textColor(R.color.white)            // Specify a color for both the title and description text
                                .textTypeface(Typeface.SANS_SERIF)  // Specify a typeface for the text
                                .dimColor(R.color.black)            // If set, will dim behind the view with 30% opacity of the given color
                                .drawShadow(true)                   // Whether to draw a drop shadow or not
                                .cancelable(false)                  // Whether tapping outside the outer circle dismisses the view
                                .tintTarget(true)                   // Whether to tint the target view's color
                                .transparentTarget(false)           // Specify whether the target is transparent (useful for when you want the background visible through the outer circle)
                                .icon(taskButton)                     // Specify a drawable to draw as the target
                                .targetRadius(60),                  // Specify the target radius (in dp)
                        TapTarget.forToolbarMenuItem(mToolbar, R.id.add, "Add new member here", "Click on this button to add a new member")
                                // All options below are optional
                                .outerCircleColor(R.color.green)      // Specify a color for the outer circle
                                .outerCircleAlpha(0.96f)            // Specify the alpha amount for the outer circle
                                .targetCircleColor(R.color.white)   // Specify a color for the target circle
                                .titleTextSize(20)                  // Specify the size (in sp) of the title text
                                .titleTextColor(R.color.white)      // Specify the color of the title text
                                .descriptionTextSize(10)            // Specify the size (in sp) of the description text
                                .descriptionTextColor(R.color.red)  // Specify the color of the description text
                                .textColor(R.color.white)            // Specify a color for both the title and description text
                                .textTypeface(Typeface.SANS_SERIF)  // Specify a typeface for the text
                                .dimColor(R.color.black)            // If set, will dim behind the view with 30% opacity of the given color
                                .drawShadow(true)                   // Whether to draw a drop shadow or not
                                .cancelable(false)                  // Whether tapping outside the outer circle dismisses the view
                                .tintTarget(true)                   // Whether to tint the target view's color
                                .transparentTarget(false)           // Specify whether the target is transparent (useful for when you want the background visible through the outer circle)
                                .icon(memberButton)                 // Specify a drawable to draw as the target
                                .targetRadius(60),                  // Specify the target radius (in dp)
                        TapTarget.forToolbarMenuItem(mToolbar, R.id.category, "Add new Category here", "Click on this button to add a new Category")
                                // All options below are optional
                                .outerCircleColor(R.color.green)      // Specify a color for the outer circle
                                .outerCircleAlpha(0.96f)            // Specify the alpha amount for the outer circle
                                .targetCircleColor(R.color.white)   // Specify a color for the target circle
                                .titleTextSize(20)                  // Specify the size (in sp) of the title text
                                .titleTextColor(R.color.white)      // Specify the color of the title text
                                .descriptionTextSize(10)            // Specify the size (in sp) of the description text
                                .descriptionTextColor(R.color.red)  // Specify the color of the description text
                                .textColor(R.color.white)            // Specify a color for both the title and description text
                                .textTypeface(Typeface.SANS_SERIF)  // Specify a typeface for the text
                                .dimColor(R.color.black)            // If set, will dim behind the view with 30% opacity of the given color
                                .drawShadow(true)                   // Whether to draw a drop shadow or not
                                .cancelable(false)                  // Whether tapping outside the outer circle dismisses the view
                                .tintTarget(true)                   // Whether to tint the target view's color
                                .transparentTarget(false)           // Specify whether the target is transparent (useful for when you want the background visible through the outer circle)
                                .icon(categoryButton)                 // Specify a drawable to draw as the target
                                .targetRadius(60),                  // Specify the target radius (in dp)
                        TapTarget.forToolbarMenuItem(mToolbar, R.id.share, "Share tasks here", "Click on this button to share tasks")
                                // All options below are optional
                                .outerCircleColor(R.color.green)      // Specify a color for the outer circle
                                .outerCircleAlpha(0.96f)            // Specify the alpha amount for the outer circle
                                .targetCircleColor(R.color.white)   // Specify a color for the target circle
                                .titleTextSize(20)                  // Specify the size (in sp) of the title text
                                .titleTextColor(R.color.white)      // Specify the color of the title text
                                .descriptionTextSize(10)            // Specify the size (in sp) of the description text
                                .descriptionTextColor(R.color.red)  // Specify the color of the description text
                                .textColor(R.color.white)            // Specify a color for both the title and description text
                                .textTypeface(Typeface.SANS_SERIF)  // Specify a typeface for the text
                                .dimColor(R.color.black)            // If set, will dim behind the view with 30% opacity of the given color
                                .drawShadow(true)                   // Whether to draw a drop shadow or not
                                .cancelable(false)                  // Whether tapping outside the outer circle dismisses the view
                                .tintTarget(true)                   // Whether to tint the target view's color
                                .transparentTarget(false)           // Specify whether the target is transparent (useful for when you want the background visible through the outer circle)
                                .icon(shareButton)                 // Specify a drawable to draw as the target
                                .targetRadius(60),                  // Specify the target radius (in dp)
                        TapTarget.forToolbarMenuItem(mToolbar, R.id.help, "Get help about app here", "Click on this button to know about app")
                                // All options below are optional
                                .outerCircleColor(R.color.green)      // Specify a color for the outer circle
                                .outerCircleAlpha(0.96f)            // Specify the alpha amount for the outer circle
                                .targetCircleColor(R.color.white)   // Specify a color for the target circle
                                .titleTextSize(20)                  // Specify the size (in sp) of the title text
                                .titleTextColor(R.color.white)      // Specify the color of the title text
                                .descriptionTextSize(10)            // Specify the size (in sp) of the description text
                                .descriptionTextColor(R.color.red)  // Specify the color of the description text
                                .textColor(R.color.white)            // Specify a color for both the title and description text
                                .textTypeface(Typeface.SANS_SERIF)  // Specify a typeface for the text
                                .dimColor(R.color.black)            // If set, will dim behind the view with 30% opacity of the given color
                                .drawShadow(true)                   // Whether to draw a drop shadow or not
                                .cancelable(false)                  // Whether tapping outside the outer circle dismisses the view
                                .tintTarget(true)                   // Whether to tint the target view's color
                                .transparentTarget(false)           // Specify whether the target is transparent (useful for when you want the background visible through the outer circle)
                                .icon(helpButton)                 // Specify a drawable to draw as the target
                                .targetRadius(60),                  // Specify the target radius (in dp)

                        TapTarget.forBounds(droidTarget, "Congrats", "You completed all steps now ready to go")
                                .cancelable(false)
                                .icon(faceButton)
                ).listener(new TapTargetSequence.Listener() {
                    // The callbacks are empty, so finishing, stepping or cancelling the tour
                    // changes no state here.
                    @Override
                    public void onSequenceFinish() {

                    }

                    @Override
                    public void onSequenceStep(TapTarget lastTarget, boolean targetClicked) {

                    }

                    @Override
                    public void onSequenceCanceled(TapTarget lastTarget) {

                    }
                });

        sequence.start();
    }


    /**
     * Binds the list area views, gives the adapter the same taskList instance the loaders fill,
     * and runs the first status load. mSort gets this activity as its click listener, so tapping
     * the label opens the sort popup.
     */
    private void initRecycler() {
        mNodataImage = (RelativeLayout) findViewById(R.id.nodataimg);
        mNodataText = (TextView) findViewById(R.id.dataText);
        mSort = (TextView) findViewById(R.id.sort);
        mSearchLay = (RelativeLayout) findViewById(R.id.search_lay);
        mSort.setOnClickListener(this);
        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        mAdapter = new TaskAdapter(this, taskList);
        mLayoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(mAdapter);
        prepareTaskData();
    }

    /**
     * Status loader. It clears the current list. For all, member and date it builds the grouped
     * order of sortbyAll, which passes that same keyword on to Task.getAll. Any other keyword,
     * such as working, waiting or done, comes straight from Task.getAll in reversed order. It then
     * swaps the empty-state view and the list, pushes the list to the adapter and scrolls to the
     * top.
     */
    private void prepareTaskData() {
        if (taskList != null && taskList.size() > 0) {
            taskList.clear();
        }

        if (sortBy.equalsIgnoreCase("all")) {    // sort by all type
            sortbyAll();
        } else if (sortBy.equalsIgnoreCase("member")) {
            sortbyAll();
        } else if (sortBy.equalsIgnoreCase("date")) {
            sortbyAll();
        } else {    // sort by any other type
            // Replaces taskList with a new list; the adapter learns of it only through the refresh
            // call further down.
            taskList = Task.getAll(sortBy.toLowerCase());
            Collections.reverse(taskList);
        }

        // The empty message takes the label text after the colon and its space. "Sort by: Target
        // Date" is upper-cased to "SORT BY: TARGET DATE", lastIndexOf(":") + 2 lands on the T, and
        // the text reads "NO DATA FOUND FOR TARGET DATE". A label with no colon gives -1 + 2 = 1,
        // so only its first character is dropped.
        if (taskList.size() == 0) { // if no data found in database
            mSearchLay.setVisibility(View.VISIBLE);
            mNodataImage.setVisibility(View.VISIBLE);
            String text = mSort.getText().toString();
            text = text.toUpperCase();
            mNodataText.setText("NO DATA FOUND FOR " + text.substring(text.lastIndexOf(":") + 2));
            recyclerView.setVisibility(View.GONE);
        } else {
            mSearchLay.setVisibility(View.VISIBLE);
            mNodataImage.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }

        // mAdapter is made in initRecycler, so refresh is the usual path; the else branch builds
        // and attaches an adapter if none exists.
        if (mAdapter != null) {
            mAdapter.refresh(taskList);
        } else {
            mAdapter = new TaskAdapter(this, taskList);
            recyclerView.setAdapter(mAdapter);
        }
        mLayoutManager.smoothScrollToPosition(recyclerView, null, 0);
    }

    /**
     * Orders the tasks for the all, member and date modes into six groups in turn: working
     * starred, working unstarred, waiting starred, waiting unstarred, done starred, done
     * unstarred. Query order is kept inside each group, and a task whose status is none of the
     * three is left out. It appends to taskList, so the caller must clear it first, as
     * prepareTaskData does. Example: A done and starred, B working and unstarred, C waiting and
     * starred come out as B, C, A.
     */
    private void sortbyAll() {
        List<Task> list = new ArrayList<Task>();
        List<Task> doing_star = new ArrayList<Task>();
        List<Task> doing_unStar = new ArrayList<Task>();
        List<Task> do_star = new ArrayList<Task>();
        List<Task> do_unStar = new ArrayList<Task>();
        List<Task> done_star = new ArrayList<Task>();
        List<Task> done_unStar = new ArrayList<Task>();

        list = Task.getAll(sortBy.toLowerCase());
        for (Task task : list) {
            if (task.status.equalsIgnoreCase("working") && task.isStar == true) {
                doing_star.add(task);
            } else if (task.status.equalsIgnoreCase("working") && task.isStar == false) {
                doing_unStar.add(task);
            } else if (task.status.equalsIgnoreCase("waiting") && task.isStar == true) {
                do_star.add(task);
            } else if (task.status.equalsIgnoreCase("waiting") && task.isStar == false) {
                do_unStar.add(task);
            } else if (task.status.equalsIgnoreCase("done") && task.isStar == true) {
                done_star.add(task);
            } else if (task.status.equalsIgnoreCase("done") && task.isStar == false) {
                done_unStar.add(task);
            }
        }
        taskList.addAll(doing_star);
        taskList.addAll(doing_unStar);
        taskList.addAll(do_star);
        taskList.addAll(do_unStar);
        taskList.addAll(done_star);
        taskList.addAll(done_unStar);
    }

    /**
     * Opens the add-task dialog. It rebinds the shared widget fields to this dialog and fills both
     * spinners before attaching onItemSelected, so positions line up with empList and
     * categoryList. It then wires the date, star and mic controls. OK validates with isValid,
     * saves with insertData and plays the closing reveal, which dismisses the dialog.
     */
    private void showDiag() {
        final View dialogView = View.inflate(MainActivity.this, R.layout.dialog, null);
        final Dialog dialog = new Dialog(MainActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(dialogView);
        ImageView imageView = (ImageView) dialog.findViewById(R.id.closeDialogImg);
        mTask = (EditText) dialog.findViewById(R.id.task);
        mStar = (ImageView) dialog.findViewById(R.id.star);
        mDate = (TextView) dialog.findViewById(R.id.date);
        mSpinner = (Spinner) dialog.findViewById(R.id.spinner);
        mCategorySpinner = (Spinner) dialog.findViewById(R.id.categorySpinner);

        // The mic fills the task text: promptSpeechInput starts the recogniser and
        // onActivityResult writes its first result into mTask.
        ImageButton mMice = (ImageButton) dialog.findViewById(R.id.mice);
        mMice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                promptSpeechInput();
            }
        });

        TextView ok = (TextView) dialog.findViewById(R.id.ok);
        TextView cancel = (TextView) dialog.findViewById(R.id.cancel);
        // The date click handlers may be set before the date listener exists, because they read
        // startDateListener only when tapped, after initialiseDateSetListeners has run.
        getSpinnerData();
        dateClickListeners();
        initialiseDateSetListeners();
        mStar.setOnClickListener(this);
        mSpinner.setOnItemSelectedListener(this);
        mCategorySpinner.setOnItemSelectedListener(this);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isValid()) {
                    hideKeyboard(view);  // hide keyboard
                    insertData();  // insert data in database
                    // dismiss dialog after adding data
                    revealShow(dialogView, false, dialog);
                }
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideKeyboard(view);  // hide keyboard
                // Clearing the star here makes the next add dialog start unstarred.
                isStar = false;
                // dismiss dialog on click of cancel button
                revealShow(dialogView, false, dialog);
            }
        });

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard(v);  // hide keyboard

                // dismiss dialog on click of close image
                revealShow(dialogView, false, dialog);
            }
        });

        // On API 21 and up the show listener only animates the layout open, so no dialog is
        // passed. Below 21, revealShow calls show on the dialog that is already showing.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface dialogInterface) {
                if (Build.VERSION.SDK_INT >= 21) {
                    // add circular animation on show dialog
                    revealShow(dialogView, true, null);
                } else {
                    revealShow(dialogView, true, dialog);
                }
            }
        });

        // Back is consumed and routed through the closing reveal, so the dialog is dismissed by
        // revealShow rather than by the default back handling.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode,
                                 KeyEvent event) {
                boolean handled = false;
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    // dismiss dialog when user press back button
                    revealShow(dialogView, false, dialog);
                    handled = true;
                }
                return handled;
            }
        });
        // A transparent window background leaves only the inflated layout visible, so the circular
        // reveal is not framed by the default dialog background.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
    }

    /**
     * Hides the soft keyboard using the window token of the clicked view; a null view does
     * nothing.
     */
    private void hideKeyboard(View view) {
        if (view != null) {
            InputMethodManager imm =
                    (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }


    /**
     * Builds and saves a new Task from the dialog widgets and from the fields set by the spinner
     * and star callbacks. The placeholder texts themselves are stored, so a waiting task keeps
     * empName "Select Member" and date "Target Date", which showChangeStatusDialog and updateData
     * test later. After saving, the star resets and refresh reloads by the current label.
     */
    private void insertData() {
        Task task = new Task();
        String taskDetail = mTask.getText().toString();
        String date = mDate.getText().toString();
        String empName;
        // A spinner with no selected item contributes an empty name.
        if (mSpinner != null && mSpinner.getSelectedItem() == null) {
            empName = "";
        } else {
            empName = mSpinner.getSelectedItem().toString();
        }

        String categoryName;
        if (mCategorySpinner != null && mCategorySpinner.getSelectedItem() == null) {
            categoryName = "";
        } else {
            categoryName = mCategorySpinner.getSelectedItem().toString();
        }

        // isValid lets through only the cases where date and member are both set or both
        // placeholders, so this test splits exactly those two: both placeholders give waiting with
        // member id 0 and an empty email, a chosen member and date give working.
        if (date.equalsIgnoreCase("Target Date") && empName.equalsIgnoreCase("Select Member")) {
            task.status = "waiting";
            empId = 0;
            empEmail = "";
        } else {
            task.status = "working";
        }
        task.task = taskDetail;
        task.empName = empName;
        task.date = date;
        task.isStar = isStar;
        task.empId = empId;
        task.empEmail = empEmail;
        task.categoryId = categoryId;
        task.categoryName = categoryName;
        task.save();
        isStar = false;
        refresh();
    }


    /**
     * Rebuilds the member and category lists and the spinner labels, each starting with a
     * placeholder at position 0. Members appear in the reverse of Employee.getAll order and
     * categories in the order returned. empList and categoryList keep that same order, so
     * onItemSelected can read index position - 1. The member adapter is shared by the task
     * dialog's spinner and the member filter spinner, each set only if bound.
     */
    private void getSpinnerData() {
        List<String> member = new ArrayList<String>();
        member.add("Select Member");
        List<String> category = new ArrayList<String>();
        category.add("Select Category");
        if (empList != null && empList.size() > 0) {
            empList.clear();
        }
        if (categoryList != null && categoryList.size() > 0) {
            categoryList.clear();
        }
        empList = Employee.getAll();
        categoryList = Category.getAll();
        Collections.reverse(empList);
        for (int i = 0; i < empList.size(); i++) {
            Employee emp = empList.get(i);
            member.add(emp.name);
        }
        for (int i = 0; i < categoryList.size(); i++) {
            Category cate = categoryList.get(i);
            category.add(cate.name);
        }

        dataAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, member);
        categoryAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, category);

        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        categoryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        if (mSpinner != null) {
            mSpinner.setAdapter(dataAdapter);
        }
        if (mCategorySpinner != null) {
            mCategorySpinner.setAdapter(categoryAdapter);
        }
        if (mPersonSpinner != null) {
            mPersonSpinner.setAdapter(dataAdapter);
        }
    }

    /**
     * Plays a circular reveal on the dialog's root layout: b true grows it from radius 0, b false
     * shrinks it to 0 and then dismisses the dialog. The centre is the horizontal middle of the
     * floating button and 56 px below its bottom edge. The end radius is the layout's diagonal, so
     * the circle covers every corner; a 300 by 400 px layout gives 500. Below API 21 the dialog is
     * shown or dismissed without animation.
     */
    private void revealShow(View dialogView, boolean b, final Dialog dialog) {

        final View view = dialogView.findViewById(R.id.dialog);

        int w = view.getWidth();
        int h = view.getHeight();

        int endRadius = (int) Math.hypot(w, h);

        int cx = (int) (mFab.getX() + (mFab.getWidth() / 2));
        int cy = (int) mFab.getY() + mFab.getHeight() + 56;


        if (b) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Animator revealAnimator = ViewAnimationUtils.createCircularReveal(view, cx, cy, 0, endRadius);

                view.setVisibility(View.VISIBLE);
                revealAnimator.setDuration(200);
                revealAnimator.start();
            } else {
                dialog.show();
            }

        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Animator anim =
                        ViewAnimationUtils.createCircularReveal(view, cx, cy, endRadius, 0);

                // The dialog is dismissed in onAnimationEnd, after the 200 ms shrink has finished,
                // so the closing animation is seen before the window goes.
                anim.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        dialog.dismiss();
                        view.setVisibility(View.INVISIBLE);
                    }
                });

                anim.setDuration(200);
                anim.start();
            } else {
                dialog.dismiss();
            }
        }

    }

    /**
     * The picker reports a zero-based month, hence the + 1, and the text has no zero padding, so
     * monthOfYear 8 and dayOfMonth 3 give "9/3/" followed by the year. This text replaces the
     * Target Date placeholder that insertData, updateData and isValid test for.
     */
    private void initialiseDateSetListeners() {
        startDateListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
                startDate = (monthOfYear + 1) + "/" + dayOfMonth + "/" + year;
                mDate.setText(startDate);
            }
        };
    }

    /**
     * Both a tap and gaining focus open the picker; the null checks skip opening it if the
     * listener has not been built yet.
     */
    private void dateClickListeners() {
        mDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (startDateListener != null)
                    datePickerDialog(startDateListener);
            }
        });
        mDate.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    if (startDateListener != null)
                        datePickerDialog(startDateListener);
                }
            }
        });
    }

    /**
     * Opens the picker preset to the current day with the year list shown first; the chosen date
     * goes to the given listener.
     */
    private void datePickerDialog(DatePickerDialog.OnDateSetListener dateListener) {
        Calendar now = Calendar.getInstance();
        DatePickerDialog dpd = DatePickerDialog.newInstance(
                dateListener,
                now.get(Calendar.YEAR),
                now.get(Calendar.MONTH),
                now.get(Calendar.DAY_OF_MONTH)
        );
        dpd.show(getFragmentManager(), "Datepickerdialog");
        dpd.setThemeDark(false);
        dpd.vibrate(true);
        dpd.showYearPickerFirst(true);
    }

    /**
     * Handles the star toggle, the sort label and the rows of the sort popup. Status rows reload
     * immediately. The member and category rows open their search dialog, whose OK sets sortBy.
     */
    @Override
    public void onClick(View view) {
        // The search text is read before reloading so each status row can apply it again to the
        // new list; an empty query leaves the reloaded list unfiltered.
        String text = mEditsearch.getQuery().toString();
        switch (view.getId()) {
            case R.id.star:
                setStar();
                break;
            case R.id.sort:
                // The label's position on screen anchors the sort popup, with offsets added in
                // showStatusPopup.
                int[] location = new int[2];
                view.getLocationOnScreen(location);
                Point point = new Point();
                point.x = location[0];
                point.y = location[1];
                showStatusPopup(MainActivity.this, point);
                break;
            case R.id.donelay:
                mChangeStatusPopUp.dismiss();
                sortBy = "done";
                mSort.setText("Sort by: Done");
                prepareTaskData();
                if (text != null && text.length() > 0) {
                    mAdapter.filter(text, taskList);
                }
                break;
            case R.id.alllay:
                mChangeStatusPopUp.dismiss();
                sortBy = "all";
                mSort.setText("Sort by: All");
                prepareTaskData();
                if (text != null && text.length() > 0) {
                    mAdapter.filter(text, taskList);
                }
                break;
            case R.id.datelay:
                mChangeStatusPopUp.dismiss();
                sortBy = "date";
                mSort.setText("Sort by: Target Date");
                prepareTaskData();
                if (text != null && text.length() > 0) {
                    mAdapter.filter(text, taskList);
                }
                break;
            case R.id.doinglay:
                mChangeStatusPopUp.dismiss();
                sortBy = "working";
                mSort.setText("Sort by: Working");
                prepareTaskData();
                if (text != null && text.length() > 0) {
                    mAdapter.filter(text, taskList);
                }
                break;
            case R.id.dolay:
                mChangeStatusPopUp.dismiss();
                sortBy = "waiting";
                mSort.setText("Sort by: Waiting");
                prepareTaskData();
                if (text != null && text.length() > 0) {
                    mAdapter.filter(text, taskList);
                }
                break;
            // Member and category rows leave sortBy unchanged here; the label and sortBy change
            // only when the filter dialog's OK succeeds, so Cancel keeps the previous mode.
            case R.id.personlay:
                mChangeStatusPopUp.dismiss();
                showPersonSearchDiag("Member");
                break;
            case R.id.categorylay:
                mChangeStatusPopUp.dismiss();
                showCategorySearchDialog("Category");
                break;

        }
    }

    /**
     * Opens the category filter dialog. On OK the label becomes "Sort by: " plus title, which
     * refresh and onResume match on Category, and sortBy becomes categoryId as a decimal string
     * for categorySearchData to parse. Reveal, cancel, close and back handling match the task
     * dialog.
     */
    private void showCategorySearchDialog(final String title) {
        final View dialogView = View.inflate(MainActivity.this, R.layout.category_search, null);
        final Dialog dialog = new Dialog(MainActivity.this, R.style.MyAlertDialogStyle);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(dialogView);
        ImageView imageView = (ImageView) dialog.findViewById(R.id.closeDialogImg);
        mCateSearchSpinner = (Spinner) dialog.findViewById(R.id.cateSpinner);
        TextView ok = (TextView) dialog.findViewById(R.id.ok);
        TextView cancel = (TextView) dialog.findViewById(R.id.cancel);
        // Loads the spinner and categoryList before the selection listener is attached, so
        // position - 1 indexes the list just loaded.
        getSearchSpinnerData();
        mCateSearchSpinner.setOnItemSelectedListener(this);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // OK is refused while the placeholder is selected, so by then onItemSelected has
                // put the picked category's id into categoryId.
                if (mCateSearchSpinner != null && mCateSearchSpinner.getSelectedItem().toString().equalsIgnoreCase("Select Category")) {
                    Toast.makeText(MainActivity.this, "Please Select Category.", Toast.LENGTH_SHORT).show();
                } else {
                    mSort.setText("Sort by: " + title);
                    sortBy = String.valueOf(categoryId);
                    categorySearchData();
                    // dismiss dialog after applying the filter
                    revealShow(dialogView, false, dialog);
                }
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // dismiss dialog on click of cancel button
                revealShow(dialogView, false, dialog);
            }
        });

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // dismiss dialog on click of close image
                revealShow(dialogView, false, dialog);
            }
        });

        dialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface dialogInterface) {
                if (Build.VERSION.SDK_INT >= 21) {
                    // add circular animation on show dialog
                    revealShow(dialogView, true, null);
                } else {
                    revealShow(dialogView, true, dialog);
                }
            }
        });

        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode,
                                 KeyEvent event) {
                boolean handled = false;
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    // dismiss dialog when user press back button
                    revealShow(dialogView, false, dialog);
                    handled = true;
                }
                return handled;
            }
        });
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
    }

    /**
     * Builds the category filter spinner with a Select Category placeholder followed by the
     * categories in the order Category.getAll returns. It replaces categoryList and
     * categoryAdapter and leaves the member data alone.
     */
    private void getSearchSpinnerData() {
        List<String> category = new ArrayList<String>();
        category.add("Select Category");
        if (categoryList != null && categoryList.size() > 0) {
            categoryList.clear();
        }
        categoryList = Category.getAll();
        for (int i = 0; i < categoryList.size(); i++) {
            Category cate = categoryList.get(i);
            category.add(cate.name);
        }

        categoryAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, category);

        categoryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        if (mCateSearchSpinner != null) {
            mCateSearchSpinner.setAdapter(categoryAdapter);
        }
    }

    /**
     * Menu-based sort chooser: the chosen item's title becomes both sortBy and the label, so its
     * titles feed the keyword tests in prepareTaskData. The person item instead opens the member
     * filter dialog, whose OK overwrites sortBy with a member id.
     */
    private void showPopup() {
        PopupMenu popup = new PopupMenu(MainActivity.this, mSort);
        popup.getMenuInflater().inflate(R.menu.pop_menu, popup.getMenu());
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                sortBy = item.getTitle().toString();
                switch (item.getItemId()) {
                    case R.id.person:
                        showPersonSearchDiag(item.getTitle().toString());
                        break;
                    default:
                        mSort.setText("Sort by: " + item.getTitle().toString());
                        prepareTaskData();
                        break;
                }
                return true;
            }
        });
        popup.show();
    }

    /**
     * Builds and shows the sort popup. Counts are fetched fresh on every opening, each row sends
     * its click to this activity's onClick, and the popup is focusable so it takes input until
     * dismissed. Example: with the label at screen point (100, 300), the popup's top-left lands at
     * (80, 350).
     */
    private void showStatusPopup(final Activity context, Point p) {
        // Inflate the popup_layout.xml
        LinearLayout layout = (LinearLayout) context.findViewById(R.id.llSortChangePopup);
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(LAYOUT_INFLATER_SERVICE);
        View popupView = layoutInflater.inflate(R.layout.popup_layout, null);
        RelativeLayout allLayout = (RelativeLayout) popupView.findViewById(R.id.alllay);
        RelativeLayout doLayout = (RelativeLayout) popupView.findViewById(R.id.dolay);
        RelativeLayout doingLayout = (RelativeLayout) popupView.findViewById(R.id.doinglay);
        RelativeLayout doneLayout = (RelativeLayout) popupView.findViewById(R.id.donelay);
        RelativeLayout personLayout = (RelativeLayout) popupView.findViewById(R.id.personlay);
        RelativeLayout categoryLayout = (RelativeLayout) popupView.findViewById(R.id.categorylay);
        RelativeLayout dateLayout = (RelativeLayout) popupView.findViewById(R.id.datelay);

        TextView allText = (TextView) popupView.findViewById(R.id.all);
        TextView doText = (TextView) popupView.findViewById(R.id.dojob);
        TextView doingText = (TextView) popupView.findViewById(R.id.doing);
        TextView doneText = (TextView) popupView.findViewById(R.id.done);
        TextView memberText = (TextView) popupView.findViewById(R.id.person);
        TextView categoryText = (TextView) popupView.findViewById(R.id.categoryName);

        setListSize(allText, doText, doingText, doneText, memberText, categoryText);

        allLayout.setOnClickListener(this);
        doLayout.setOnClickListener(this);
        doingLayout.setOnClickListener(this);
        doneLayout.setOnClickListener(this);
        personLayout.setOnClickListener(this);
        categoryLayout.setOnClickListener(this);
        dateLayout.setOnClickListener(this);

        // Creating the PopupWindow
        mChangeStatusPopUp = new PopupWindow(context);
        mChangeStatusPopUp.setContentView(popupView);
        mChangeStatusPopUp.setWidth(LinearLayout.LayoutParams.WRAP_CONTENT);
        mChangeStatusPopUp.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
        mChangeStatusPopUp.setFocusable(true);

        // Some offset to align the popup a bit to the left, and a bit down, relative to button's position.
        int OFFSET_X = -20;
        int OFFSET_Y = 50;

        // Clear the default translucent background
        mChangeStatusPopUp.setBackgroundDrawable(new BitmapDrawable());

        // Displaying the popup at the specified location, + offsets.
        mChangeStatusPopUp.showAtLocation(popupView, Gravity.NO_GRAVITY, p.x + OFFSET_X, p.y + OFFSET_Y);

    }

    /**
     * Fills each row with its count from a fresh query, for example "Waiting (3)" when
     * Task.getListSize("waiting") returns three tasks; member and category rows show the total
     * record counts.
     */
    private void setListSize(TextView allText, TextView doText, TextView doingText, TextView doneText, TextView memberText, TextView categoryText) {
        List<Task> all = Task.getListSize("all");
        List<Task> waiting = Task.getListSize("waiting");
        List<Task> working = Task.getListSize("working");
        List<Task> done = Task.getListSize("done");
        List<Employee> member = Employee.getAll();
        List<Category> categories = Category.getAll();
        allText.setText("All (" + all.size() + ")");
        doText.setText("Waiting (" + waiting.size() + ")");
        doingText.setText("Working (" + working.size() + ")");
        doneText.setText("Done (" + done.size() + ")");
        memberText.setText("Member " + "(" + member.size() + ")");
        categoryText.setText("Category " + "(" + categories.size() + ")");
    }


    /**
     * Flips the star state and its icon in the current task dialog; the value reaches the database
     * only when OK runs insertData or updateData.
     */
    private void setStar() {
        if (isStar) {
            isStar = false;
            mStar.setImageResource(R.mipmap.star_border);
        } else {
            isStar = true;
            mStar.setImageResource(R.mipmap.star_fill);
        }
    }

    /**
     * Checks the open task dialog in a fixed order and reports only the first failure: a category
     * must be chosen, the task text must not be empty, and member and date must both be set or
     * both be left as placeholders. Example: a member chosen while the date still reads Target
     * Date fails with the date message, while both left unset passes and the task is saved as
     * waiting. Text made only of spaces is not empty here.
     */
    private boolean isValid() {
        boolean valid = false;
        if (mCategorySpinner != null && mCategorySpinner.getSelectedItem().toString().equalsIgnoreCase("Select Category")) {
            Toast.makeText(this, "Please Select Category", Toast.LENGTH_SHORT).show();
            mCategorySpinner.requestFocus();
        } else if (mTask != null && mTask.getText().toString().equalsIgnoreCase("")) {
            Toast.makeText(this, "Please enter task", Toast.LENGTH_SHORT).show();
            mTask.requestFocus();
        } else if (mDate != null && mDate.getText().toString().equalsIgnoreCase("Target Date") && mSpinner != null && !mSpinner.getSelectedItem().toString().equalsIgnoreCase("Select Member")) {
            Toast.makeText(this, "Please select Target Date", Toast.LENGTH_SHORT).show();
            mDate.requestFocus();
        } else if (mSpinner != null && mSpinner.getSelectedItem().toString().equalsIgnoreCase("Select Member") && mDate != null && !mDate.getText().toString().equalsIgnoreCase("Target Date")) {
            Toast.makeText(this, "Please Select Member name", Toast.LENGTH_SHORT).show();
            mSpinner.requestFocus();
        } else {
            valid = true;
        }
        return valid;
    }

    /**
     * Position 0 is the placeholder and is ignored, leaving empId, empEmail and categoryId as they
     * were; other positions read list index position - 1. Both member spinners write the same
     * member fields, and both category spinners write categoryId, with only the filter spinner
     * also setting categoryName. Example: position 2 of the task dialog's member spinner selects
     * empList.get(1).
     */
    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        if (position > 0) {
            switch (adapterView.getId()) {
                case R.id.spinner:
                    Employee emp = empList.get(position - 1);
                    empId = emp.getId();
                    empEmail = emp.email;
                    break;
                case R.id.categorySpinner:
                    Category category = categoryList.get(position - 1);
                    categoryId = category.getId();
                    break;
                case R.id.nameSpinner:
                    Employee member = empList.get(position - 1);
                    empId = member.getId();
                    empEmail = member.email;
                    break;
                case R.id.cateSpinner:
                    Category cate = categoryList.get(position - 1);
                    categoryId = cate.getId();
                    categoryName = cate.name;
                    break;
            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.add_employee, menu);
        return true;
    }

    /**
     * Member, help and category items open their screens with a slide transition. Share asks for
     * storage write permission on API 23 and up and exports only from the permission callback;
     * below that it exports at once. Every item returns true.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.add) {
            Intent intent = new Intent(this, EmployeeActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.from_left, R.anim.to_right);
        } else if (id == R.id.help) {
            Intent intent = new Intent(this, HelpActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.from_left, R.anim.to_right);
        } else if (id == R.id.category) {
            Intent intent = new Intent(this, CategoryActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.from_left, R.anim.to_right);
        } else if (id == R.id.share) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissions(new String[]{WRITE_EXTERNAL_STORAGE}, REQUEST_WRITE_PERMISSION);
            } else {
                writeToSd();
            }
        }

        return true;
    }

    /**
     * Only one permission is requested, so the first result decides; a denial or an empty result
     * ends without exporting and without a message.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case REQUEST_WRITE_PERMISSION: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    writeToSd();
                }
            }
        }
    }

    /**
     * Exports the loaded taskList to a new .xls file in a TASK folder under external storage,
     * records the folder path in preferences, and passes the file to shareFile. The name comes
     * from the current time in "yyyy-MM-dd hh:mm:ss a" with dashes and colons replaced by
     * underscores. It therefore has the shape yyyy_MM_dd hh_mm_ss a.xls, uses a 12-hour clock, and
     * keeps the space and the AM or PM marker. An empty list only shows a toast.
     */
    private void writeToSd() {
        if (taskList.size() > 0) {
            File sd = Environment.getExternalStorageDirectory();
            Date curDate = new Date();
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss a");
            String dateToStr = format.format(curDate);
            dateToStr = dateToStr.replace("-", "_");
            dateToStr = dateToStr.replace(":", "_");
            String fileName = dateToStr + ".xls";
            mDirectory = new File(sd.getAbsolutePath(), "/TASK/");
            if (!mDirectory.isDirectory()) {
                mDirectory.mkdirs();
            }
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
            SharedPreferences.Editor edit = prefs.edit();
            edit.putString(getString(R.string.pref_file_path), mDirectory.toString());
            edit.commit();

            try {
                File file = new File(mDirectory, fileName);
                WorkbookSettings wbSettings = new WorkbookSettings();
                wbSettings.setLocale(new Locale("en", "EN"));
                WritableWorkbook workbook;
                workbook = Workbook.createWorkbook(file, wbSettings);
                // Row 0 holds the eight headers, and task i goes to row i + 1 in the same column
                // order. Priority is written as the text true or false from isStar, and Member Id
                // as the id in decimal, which is 0 for a waiting task.
                WritableSheet sheet = workbook.createSheet("userList", 0);
                sheet.addCell(new Label(0, 0, "Category"));
                sheet.addCell(new Label(1, 0, "Task"));
                sheet.addCell(new Label(2, 0, "Member Name"));
                sheet.addCell(new Label(3, 0, "Status"));
                sheet.addCell(new Label(4, 0, "Target Date"));
                sheet.addCell(new Label(5, 0, "Priority"));
                sheet.addCell(new Label(6, 0, "Member Id"));
                sheet.addCell(new Label(7, 0, "Member Email"));

                for (int i = 0; i < taskList.size(); i++) {
                        // j is the sheet row, one below the task's index, because row 0 is taken
                        // by the headers.
                        int j = i;
                        ++j;
                        Task ts = taskList.get(i);
                        String category = ts.categoryName;
                        String task = ts.task;
                        String empName = ts.empName;
                        String status = ts.status;
                        String date = ts.date;
                        String star = String.valueOf(ts.isStar);
                        String empId = String.valueOf(ts.empId);
                        String empEmail = ts.empEmail;
                        sheet.addCell(new Label(0, j, category));
                        sheet.addCell(new Label(1, j, task));
                        sheet.addCell(new Label(2, j, empName));
                        sheet.addCell(new Label(3, j, status));
                        sheet.addCell(new Label(4, j, date));
                        sheet.addCell(new Label(5, j, star));
                        sheet.addCell(new Label(6, j, empId));
                        sheet.addCell(new Label(7, j, empEmail));

                }
                // The workbook is written and closed before sharing so the file is complete. On a
                // failure nothing is shared, and the user is told so.
                workbook.write();
                workbook.close();
                shareFile(file);
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(this, "Unable to share data", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(this, "No data available for share", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Sends the file through a chooser as a file URI stream with a wildcard MIME type, so any app
     * accepting a stream can be picked.
     */
    private void shareFile(File file) {
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        Uri fileUri = Uri.fromFile(file);
        sharingIntent.setType("*/*");
        sharingIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
        startActivity(Intent.createChooser(sharingIntent, "Share tasks via"));
    }

    /**
     * Returning false leaves submit handling to the search view; filtering already happens on
     * every change of the text.
     */
    @Override
    public boolean onQueryTextSubmit(String query) {
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Passes the new text together with the loaded taskList to the adapter's filter on each
        // change of the query.
        mAdapter.filter(newText, taskList);
        return false;
    }

    /**
     * Entry point that opens the task dialog in edit mode for the given task.
     */
    public void editData(Task task) {
        editDialog(task);
    }

    /**
     * Reloads with the loader matching the sort label: Member labels use prepareSearchData,
     * Category labels categorySearchData, and anything else prepareTaskData.
     */
    public void refresh() {
        if (mSort != null && mSort.getText().toString().contains("Member")) {
            prepareSearchData();
        } else if (mSort != null && mSort.getText().toString().contains("Category")) {
            categorySearchData();
        } else {
            prepareTaskData();
        }
    }

    /**
     * Confirms a status change for a task. Both status strings get their first letter upper-cased
     * for the title, so "working" to "done" reads "Status: Working > Done"; each must have at
     * least one character. Moving to waiting resets member and date to their placeholder texts and
     * id 0. A task whose member is still the placeholder is not changed: Change opens the edit
     * dialog, where picking a member and date lets updateData set working.
     */
    public void showChangeStatusDialog(final Task task, final String status) {
        String fromString = task.status.substring(0, 1).toUpperCase() + task.status.substring(1);
        String toString = status.substring(0, 1).toUpperCase() + status.substring(1);

        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setTitle("Status: " + fromString + " > " + toString);
        if (status.equalsIgnoreCase("Waiting")) {
            alertDialog.setMessage("Are you sure you want to change status? \n\nIt will clear Target date and Member.");
        } else if (task.empName.equalsIgnoreCase("Select Member")) {
            alertDialog.setMessage("Click on change button to assign member and target date first.");
        } else {
            alertDialog.setMessage("Are you sure you want to change status?");
        }
        alertDialog.setButton("Change", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (status.equalsIgnoreCase("Waiting")) {
                    task.status = status;
                    task.empEmail = "";
                    task.empName = "Select Member";
                    task.date = "Target Date";
                    task.empId = 0;
                    task.save();
                } else if (task.empName.equalsIgnoreCase("Select Member")) {
                    editDialog(task);
                } else {
                    task.status = status;
                    task.save();
                }
                // The list reloads by label after every Change, including the case where the edit
                // dialog has just been opened and nothing is saved yet.
                if (mSort != null && mSort.getText().toString().contains("Member")) {
                    prepareSearchData();
                } else if (mSort != null && mSort.getText().toString().contains("Category")) {
                    categorySearchData();
                } else {
                    prepareTaskData();
                }
            }
        });

        // Cancel only closes the dialog; touching outside it also closes without any change.
        alertDialog.setButton2("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        alertDialog.setCanceledOnTouchOutside(true);
        alertDialog.show();
    }

    public void deleteData(Task task) {
        showDeleteDialog(task);
    }

    /**
     * The task is deleted only when Delete is pressed. The list is then reloaded by the sort label.
     */
    private void showDeleteDialog(final Task task) {
        AlertDialog alertDialog = new AlertDialog.Builder(MainActivity.this).create();
        alertDialog.setTitle("Alert");
        alertDialog.setMessage("Are you sure you want to remove this task");
        alertDialog.setButton("Delete", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The task is deleted before refresh, so the reloaded list no longer contains it.
                task.delete();
                refresh();
            }
        });

        alertDialog.setButton2("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        alertDialog.setCanceledOnTouchOutside(true);
        alertDialog.show();
    }

    /**
     * Opens the task dialog prefilled from task so it can be updated. It binds the shared fields,
     * loads both spinners, and seeds empId, categoryId and empEmail from the task, so an untouched
     * spinner keeps the stored links. Spinner rows are chosen by exact, case-sensitive name match,
     * the first match winning; a name with no match leaves position 0 selected. OK validates and
     * runs updateData on this same task.
     */
    private void editDialog(final Task task) {
        final View dialogView = View.inflate(MainActivity.this, R.layout.dialog, null);
        final Dialog dialog = new Dialog(MainActivity.this, R.style.MyAlertDialogStyle);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(dialogView);
        ImageView imageView = (ImageView) dialog.findViewById(R.id.closeDialogImg);
        mTask = (EditText) dialog.findViewById(R.id.task);
        mStar = (ImageView) dialog.findViewById(R.id.star);
        mDate = (TextView) dialog.findViewById(R.id.date);
        mSpinner = (Spinner) dialog.findViewById(R.id.spinner);
        mCategorySpinner = (Spinner) dialog.findViewById(R.id.categorySpinner);

        TextView title = (TextView) dialog.findViewById(R.id.title_label);
        title.setText("Update Task");

        TextView ok = (TextView) dialog.findViewById(R.id.ok);
        TextView cancel = (TextView) dialog.findViewById(R.id.cancel);
        ok.setText("Update");
        getSpinnerData();
        dateClickListeners();
        initialiseDateSetListeners();
        mStar.setOnClickListener(this);
        mSpinner.setOnItemSelectedListener(this);
        mCategorySpinner.setOnItemSelectedListener(this);
        mTask.setText(task.task);
        // Puts the cursor at the end of the prefilled task text.
        mTask.setSelection(task.task.length());
        mDate.setText(task.date);
        empId = task.empId;
        categoryId = task.categoryId;
        empEmail = task.empEmail;
        for (int i = 0; i < dataAdapter.getCount(); i++) {
            if (task.empName.equals(dataAdapter.getItem(i).toString())) {
                mSpinner.setSelection(i);
                break;
            }
        }

        for (int i = 0; i < categoryAdapter.getCount(); i++) {
            if (task.categoryName.equals(categoryAdapter.getItem(i).toString())) {
                mCategorySpinner.setSelection(i);
                break;
            }
        }

        // The star field and icon follow the stored task, so setStar toggles from its saved state.
        if (task.isStar == true) {
            isStar = true;
            mStar.setImageResource(R.mipmap.star_fill);
        } else {
            isStar = false;
            mStar.setImageResource(R.mipmap.star_border);
        }
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isValid()) {
                    hideKeyboard(view);  // hide keyboard
                    updateData(task);  // update data in database
                    // dismiss dialog after updating data
                    revealShow(dialogView, false, dialog);
                }
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideKeyboard(view);  // hide keyboard

                // dismiss dialog on click of cancel button
                revealShow(dialogView, false, dialog);
            }
        });

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard(v);  // hide keyboard

                // dismiss dialog on click of close image
                revealShow(dialogView, false, dialog);
            }
        });

        dialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface dialogInterface) {
                if (Build.VERSION.SDK_INT >= 21) {
                    // add circular animation on show dialog
                    revealShow(dialogView, true, null);
                } else {
                    revealShow(dialogView, true, dialog);
                }
            }
        });

        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode,
                                 KeyEvent event) {
                boolean handled = false;
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    // dismiss dialog when user press back button
                    revealShow(dialogView, false, dialog);
                    handled = true;
                }
                return handled;
            }
        });
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
    }

    /**
     * Writes the dialog's values into the existing task and saves it. Status is waiting when date
     * and member are both placeholders, done stays done, and anything else becomes working. A
     * waiting task given a member and a date becomes working, while a done task with a member and
     * date stays done. Going to waiting also zeroes empId and empEmail before they are copied into
     * the task.
     */
    private void updateData(Task task) {
        String taskDetail = mTask.getText().toString();
        String date = mDate.getText().toString();
        String empName;
        if (mSpinner != null && mSpinner.getSelectedItem() == null) {
            empName = "";
        } else {
            empName = mSpinner.getSelectedItem().toString();
        }

        String categoryName;
        if (mCategorySpinner != null && mCategorySpinner.getSelectedItem() == null) {
            categoryName = "";
        } else {
            categoryName = mCategorySpinner.getSelectedItem().toString();
        }

        if (date.equalsIgnoreCase("Target Date") && empName.equalsIgnoreCase("Select Member")) {
            task.status = "waiting";
            empId = 0;
            empEmail = "";
        } else if (task.status.equalsIgnoreCase("done")) {
            task.status = "done";
        } else {
            task.status = "working";
        }
        task.task = taskDetail;
        task.empName = empName;
        task.date = date;
        task.isStar = isStar;
        task.empId = empId;
        task.empEmail = empEmail;
        task.categoryId = categoryId;
        task.categoryName = categoryName;
        task.save();
        refresh();
    }

    /**
     * Opens the member filter dialog. getSpinnerData reloads empList and binds the shared member
     * adapter to mPersonSpinner, so onItemSelected maps the picked row to a member. On OK the
     * label becomes "Sort by: " plus title, matched on Member by refresh and onResume, and sortBy
     * holds empId as a decimal string.
     */
    private void showPersonSearchDiag(final String title) {
        final View dialogView = View.inflate(MainActivity.this, R.layout.person_search, null);
        final Dialog dialog = new Dialog(MainActivity.this, R.style.MyAlertDialogStyle);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(dialogView);
        ImageView imageView = (ImageView) dialog.findViewById(R.id.closeDialogImg);
        mPersonSpinner = (Spinner) dialog.findViewById(R.id.nameSpinner);
        TextView ok = (TextView) dialog.findViewById(R.id.ok);
        TextView cancel = (TextView) dialog.findViewById(R.id.cancel);
        getSpinnerData();
        mPersonSpinner.setOnItemSelectedListener(this);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // OK is refused while the placeholder is selected, so by then onItemSelected has
                // put the picked member's id into empId, which prepareSearchData queries.
                if (mPersonSpinner != null && mPersonSpinner.getSelectedItem().toString().equalsIgnoreCase("Select Member")) {
                    Toast.makeText(MainActivity.this, "Please Select Member name", Toast.LENGTH_SHORT).show();
                } else {
                    mSort.setText("Sort by: " + title);
                    sortBy = String.valueOf(empId);
                    prepareSearchData();
                    // dismiss dialog after applying the filter
                    revealShow(dialogView, false, dialog);
                }
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // dismiss dialog on click of cancel button
                revealShow(dialogView, false, dialog);
            }
        });

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // dismiss dialog on click of close image
                revealShow(dialogView, false, dialog);
            }
        });

        dialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface dialogInterface) {
                if (Build.VERSION.SDK_INT >= 21) {
                    // add circular animation on show dialog
                    revealShow(dialogView, true, null);
                } else {
                    revealShow(dialogView, true, dialog);
                }
            }
        });

        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode,
                                 KeyEvent event) {
                boolean handled = false;
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    // dismiss dialog when user press back button
                    revealShow(dialogView, false, dialog);
                    handled = true;
                }
                return handled;
            }
        });
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
    }

    private void prepareSearchData() {
        if (taskList != null && taskList.size() > 0) {
            taskList.clear();
        }

        // sortBy is expected to hold the member id string set by the member dialog's OK. Unlike
        // prepareTaskData, this loader neither reverses the result nor scrolls to the top.
        taskList = Task.getPerson(sortBy);

        // The label reads "Sort by: Member", so an empty result shows "NO DATA FOUND FOR MEMBER"
        // rather than the member's name.
        if (taskList.size() == 0) {
            mSearchLay.setVisibility(View.VISIBLE);
            mNodataImage.setVisibility(View.VISIBLE);
            String text = mSort.getText().toString();
            text = text.toUpperCase();
            mNodataText.setText("NO DATA FOUND FOR " + text.substring(text.lastIndexOf(":") + 2));
            recyclerView.setVisibility(View.GONE);
        } else {
            mSearchLay.setVisibility(View.VISIBLE);
            mNodataImage.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }

        if (mAdapter != null) {
            mAdapter.refresh(taskList);
        } else {
            mAdapter = new TaskAdapter(this, taskList);
            recyclerView.setAdapter(mAdapter);
        }

    }

    /**
     * Category filter loader: the same steps as prepareSearchData, with the query being
     * Task.getCategory for the parsed id.
     */
    private void categorySearchData() {
        if (taskList != null && taskList.size() > 0) {
            taskList.clear();
        }

        // Precondition: sortBy is a decimal category id, set by the category dialog's OK. A
        // keyword here makes Long.parseLong throw NumberFormatException.
        taskList = Task.getCategory(Long.parseLong(sortBy));

        // With the label "Sort by: Category", an empty result reads "NO DATA FOUND FOR CATEGORY".
        if (taskList.size() == 0) {
            mSearchLay.setVisibility(View.VISIBLE);
            mNodataImage.setVisibility(View.VISIBLE);
            String text = mSort.getText().toString();
            text = text.toUpperCase();
            mNodataText.setText("NO DATA FOUND FOR " + text.substring(text.lastIndexOf(":") + 2));
            recyclerView.setVisibility(View.GONE);
        } else {
            mSearchLay.setVisibility(View.VISIBLE);
            mNodataImage.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }

        if (mAdapter != null) {
            mAdapter.refresh(taskList);
        } else {
            mAdapter = new TaskAdapter(this, taskList);
            recyclerView.setAdapter(mAdapter);
        }

    }

    /**
     * Prompt speech input recognition dialog to get user speech
     */
    private void promptSpeechInput() {
        // Asks for free-form recognition in the device's default locale, with the prompt string
        // shown by the recogniser.
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE,
                Locale.getDefault());
        intent.putExtra(RecognizerIntent.EXTRA_PROMPT,
                getString(R.string.speech_prompt));
        // A device with no recogniser raises ActivityNotFoundException, which is answered with a
        // toast.
        try {
            startActivityForResult(intent, REQ_CODE_SPEECH_INPUT);
        } catch (ActivityNotFoundException a) {
            Toast.makeText(MainActivity.this,
                    getString(R.string.speech_not_supported),
                    Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQ_CODE_SPEECH_INPUT: {
                // On a successful recognition, the first result replaces the task text of the
                // dialog currently bound to mTask.
                if (resultCode == RESULT_OK && null != data) {

                    ArrayList<String> result = data
                            .getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                    mTask.setText(result.get(0));
                }
                break;
            }

        }
    }

    /**
     * Removes the whole TASK export folder, including files left by earlier exports, when the
     * activity is destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mDirectory != null) {
            deleteRecursive(mDirectory);
        }
    }
}
