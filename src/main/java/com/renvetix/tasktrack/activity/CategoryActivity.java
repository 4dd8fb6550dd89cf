package com.renvetix.tasktrack.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.renvetix.tasktrack.R;
import com.renvetix.tasktrack.modelClass.Category;
import com.renvetix.tasktrack.modelClass.Task;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the categories and adds or edits one. Tapping a category fills the field with it, and the
 * next save updates that category and carries its new name onto its tasks.
 */
public class CategoryActivity extends AppCompatActivity {
    private EditText mName;
    private ListView mList;
    private List<Category> categoryList = new ArrayList<>();
    /**
     * The category being edited, or null while a new one is being added.
     */
    private Category mCategory;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category);
        mName = (EditText) findViewById(R.id.name);
        mList = (ListView) findViewById(R.id.list);
        Button save = (Button) findViewById(R.id.save);
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveData();
            }
        });
        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                mCategory = categoryList.get(position);
                mName.setText(mCategory.name);
            }
        });
        prepareData();
    }

    private void prepareData() {
        categoryList = Category.getAll();
        List<String> names = new ArrayList<String>();
        for (Category cate : categoryList) {
            names.add(cate.name);
        }
        mList.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
    }

    private void saveData() {
        if (mName.getText().toString().equalsIgnoreCase("")) {
            Toast.makeText(this, "Please enter category name", Toast.LENGTH_SHORT).show();
            mName.requestFocus();
            return;
        }
        Category cate = mCategory != null ? mCategory : new Category();
        cate.name = mName.getText().toString();
        cate.save();
        // Tasks keep a copy of their category's name, so a rename is written onto them.
        if (mCategory != null) {
            for (Task task : Task.updateCategory(cate.getId())) {
                task.categoryName = cate.name;
                task.save();
            }
        }
        mCategory = null;
        mName.setText("");
        prepareData();
    }
}
