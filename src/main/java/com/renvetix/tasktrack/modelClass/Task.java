package com.renvetix.tasktrack.modelClass;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

import java.util.List;

/**
 * ActiveAndroid row in table "Task". The adapter expects status to be "working", "done" or
 * "waiting".
 */
@Table(name = "Task")
public class Task extends Model {
	@Column(name = "CategoryId")
	public long categoryId;
	@Column(name = "CategoryName")
	public String categoryName;
	@Column(name = "Task")
	public String task;
	@Column(name = "EmpName")
	public String empName;
	@Column(name = "Status")
	public String status;
	@Column(name = "Date")
	public String date;
	@Column(name = "IsStar")
	public boolean isStar;
	@Column(name = "EmpId")
	public long empId;
	@Column(name = "EmpEmail")
	public String empEmail;

	public Task() {
		super();
	}

	/**
	 * categoryId and categoryName are not set here, so they stay 0 and null until assigned.
	 */
	public Task(String task, String empName, String status, String date,boolean isStar ,long empId, String empEmail) {
		super();
		this.task = task;
		this.empName = empName;
		this.status = status;
		this.date = date;
		this.isStar = isStar;
		this.empId = empId;
		this.empEmail = empEmail;
	}

	/**
	 * "All" returns every task, newest Id first. "member" returns every task by member name, then
	 * date. "date" keeps only working and done tasks. Any other value is used as a status, sorted
	 * by IsStar. Date is a String column, so sorting by it compares text.
	 */
	public static List<Task> getAll(String order) {

		if (order.equalsIgnoreCase("All")) {
			return new Select().from(Task.class).orderBy("Id DESC").execute();
		} else if (order.equalsIgnoreCase("member")) {
			return new Select().from(Task.class).orderBy("EmpName, Date").execute();
		} else if (order.equalsIgnoreCase("date")) {
			return new Select().from(Task.class).where("Status = ?","working").or("Status = ?","done").orderBy("Date").execute();
		} else {
			return new Select().from(Task.class).where("Status = ?", order).orderBy("IsStar").execute();
		}
	}

	/**
	 * "all", in any case, returns every row. Otherwise returns only rows with exactly that status.
	 */
	public static List<Task> getListSize(String status) {

		if (status.equalsIgnoreCase("all")) {
			return new Select().from(Task.class).execute();
		} else {
			return new Select().from(Task.class).where("Status = ?", status).execute();
		}

	}

	/**
	 * empId must be a decimal long, or parseLong throws NumberFormatException.
	 */
	public static List<Task> getPerson(String empId) {

		return new Select().from(Task.class).where("EmpId = ?", Long.parseLong(empId)).orderBy("Status").execute();

	}
	public static List<Task> getCategory(long categoryId) {

		return new Select().from(Task.class).where("CategoryId = ?", categoryId).orderBy("Status").execute();

	}

	/**
	 * Only reads: returns every task of that employee.
	 */
	public static List<Task> updateTask(long empId) {
		return new Select().from(Task.class).where("EmpId = ?", empId).execute();
	}

	public static List<Task> updateCategory(long categoryId) {
		return new Select().from(Task.class).where("CategoryId = ?", categoryId).execute();
	}
}
