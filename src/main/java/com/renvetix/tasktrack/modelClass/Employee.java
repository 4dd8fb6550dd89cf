package com.renvetix.tasktrack.modelClass;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

import java.util.List;

/**
 * ActiveAndroid model stored in table "Employee": a team member with a Name and an Email.
 */
@Table(name = "Employee")
public class Employee extends Model {
	@Column(name = "Name")
	public String name;
	@Column(name = "Email")
	public String email;

	public Employee() {
		super();
	}

	public Employee(String name, String email) {
		super();
		this.name = name;
		this.email = email;
	}

	/**
	 * Every member, sorted by name ascending.
	 */
	public static List<Employee> getAll() {
		return new Select().from(Employee.class).orderBy("Name").execute();
	}
}
