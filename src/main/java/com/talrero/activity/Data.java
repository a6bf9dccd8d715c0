/*
 * Keeps one static, app-wide list of Activity instances.
 */
package com.talrero.activity;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class Data {

	public static List<Activity> activitys = new ArrayList<Activity>();
}
