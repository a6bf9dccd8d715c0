package com.talrero;

import com.talrero.activity.MainActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;

/** Home tests: rows put in shared tables are taken out after each test; the static user id and push state are cleared. */
public abstract class HomeBase extends AppTest {

	private static final List<Object[]> added = new ArrayList<Object[]>();

	/** A row the test puts in a table, taken out again after the test so other areas' lists stay as they were. */
	static Map<String, Object> added(String table, Map<String, Object> row) {
		backend.store.table(table).add(row);
		added.add(new Object[] { table, row });
		return row;
	}

	@After
	public void takeOutTheAddedRowsAndTheStaticUser() {
		MainActivity.userid = "";
		// what a push left in the shell's statics
		MainActivity.commentCount = 0;
		MainActivity.type = "";
		MainActivity.pushType = "";
		MainActivity.headimge = "";
		for (Object[] a : added) {
			backend.store.table((String) a[0]).remove(a[1]);
		}
		added.clear();
	}
}
