/*
 * Maps the Category table through ActiveAndroid, with one Name column, and loads all rows sorted
 * by Name. The no-argument constructor lets the library build the rows it reads.
 */
package com.renvetix.tasktrack.modelClass;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

import java.util.List;

@Table(name = "Category")
public class Category extends Model {
	@Column(name = "Name")
	public String name;

	public Category() {
		super();
	}

	public Category(String name) {
		super();
		this.name = name;
	}

	public static List<Category> getAll() {
		return new Select().from(Category.class).orderBy("Name").execute();
	}
}
