/*
 * Each public proxy only calls the protected Activity callback of the same name with the same
 * arguments and returns its result, so code outside the subclass can reach a plug-in activity's
 * menu handlers, and virtual dispatch still runs the plug-in's overrides.
 */
package com.dorvivia.snaillib.apkRun.applib;

import android.app.Activity;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

/**
 * The base of a plug-in's activities: RuntimeActivity hands its menu callbacks on through these.
 */
public class LibActivity extends Activity {
	public boolean onCreateOptionsMenuProxy(Menu menu) {
		return onCreateOptionsMenu(menu);
	}

	public boolean onPrepareOptionsMenuProxy(Menu menu) {
		return onPrepareOptionsMenu(menu);
	}

	public boolean onOptionsItemSelectedProxy(MenuItem item) {
		return onOptionsItemSelected(item);
	}

	public void onCreateContextMenuProxy(ContextMenu menu, View view, ContextMenu.ContextMenuInfo info) {
		onCreateContextMenu(menu, view, info);
	}

	public boolean onContextItemSelectedProxy(MenuItem item) {
		return onContextItemSelected(item);
	}
}
