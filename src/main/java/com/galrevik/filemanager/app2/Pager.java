/*
 * Abstract contract for a page: it supplies its view, takes lifecycle calls and activity results,
 * and reloads on refreshList, with isLoadFinish and isFirstShow reporting its load state.
 */
package com.galrevik.filemanager.app2;

import android.content.Intent;
import android.view.View;

public abstract class Pager {
	public abstract boolean isFirstShow();

	public abstract View getView();

	public abstract void onStop();

	public abstract void onStart();

	public abstract void onDestroy();

	public abstract void refreshList();

	public abstract boolean isLoadFinish();

	public abstract void onActivityResult(int nRequestCode, int nResultCode,
			Intent data);
}
