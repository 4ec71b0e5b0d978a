/*
 * Gives each Robolectric test an application that drops the database helper's shared instance
 * before the usual startup, so each test works on its own database.
 */
package cn.jalvetix.matrix;

import cn.jalvetix.matrix.model.DataBaseHelper;

import org.robolectric.util.ReflectionHelpers;

/**
 * The test host's application (robolectric.properties): MatrixApplication as a new process starts
 * it. Robolectric gives each test a new application and data folder but keeps static fields, so
 * the database helper would still hold the previous test's database.
 */
public class TestMatrixApplication extends MatrixApplication {

	@Override
	public void onCreate() {
		// Cleared first, before super.onCreate() runs.
		ReflectionHelpers.setStaticField(DataBaseHelper.class, "instance", null);
		super.onCreate();
	}
}
