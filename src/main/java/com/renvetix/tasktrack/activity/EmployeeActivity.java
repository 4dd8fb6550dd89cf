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
import com.renvetix.tasktrack.modelClass.Employee;
import com.renvetix.tasktrack.modelClass.Task;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the members and adds or edits one. Tapping a member fills the fields with it, and the
 * next save updates that member and carries its new name and email onto its tasks.
 */
public class EmployeeActivity extends AppCompatActivity {
    private EditText mName, mEmail;
    private ListView mList;
    private List<Employee> empList = new ArrayList<>();
    /**
     * The member being edited, or null while a new one is being added.
     */
    private Employee mEmployee;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_employee);
        mName = (EditText) findViewById(R.id.name);
        mEmail = (EditText) findViewById(R.id.email);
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
                mEmployee = empList.get(position);
                mName.setText(mEmployee.name);
                mEmail.setText(mEmployee.email);
            }
        });
        prepareData();
    }

    private void prepareData() {
        empList = Employee.getAll();
        List<String> names = new ArrayList<String>();
        for (Employee emp : empList) {
            names.add(emp.name);
        }
        mList.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
    }

    private void saveData() {
        if (mName.getText().toString().equalsIgnoreCase("")) {
            Toast.makeText(this, "Please enter member name", Toast.LENGTH_SHORT).show();
            mName.requestFocus();
            return;
        }
        Employee emp = mEmployee != null ? mEmployee : new Employee();
        emp.name = mName.getText().toString();
        emp.email = mEmail.getText().toString();
        emp.save();
        // Tasks keep a copy of their member's name and email, so a rename is written onto them.
        if (mEmployee != null) {
            for (Task task : Task.updateTask(emp.getId())) {
                task.empName = emp.name;
                task.empEmail = emp.email;
                task.save();
            }
        }
        mEmployee = null;
        mName.setText("");
        mEmail.setText("");
        prepareData();
    }
}
