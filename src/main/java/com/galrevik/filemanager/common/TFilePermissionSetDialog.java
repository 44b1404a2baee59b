/*
 * Shows a dialog of read, write and execute check boxes for the owner, group and other classes of
 * one path, and applies the edited mode through a root file. Building the dialog inflates the
 * layout, wires the nine boxes and starts a background stat of mPath, so setPath must be called
 * before the dialog is created. The stat result seeds both mOldMode and mNewMode, and each box
 * toggle then sets or clears one bit of mNewMode. OK starts a background mode change only when the
 * two differ, and the registered listener hears about a successful change.
 */
package com.galrevik.filemanager.common;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Toast;

import com.galrevik.filemanager.core.TFile;
import com.galrevik.filemanager.core.TFileFactory;
import com.galrevik.filemanager.dark.R;
import com.galrevik.filemanager.nativeinterface.FileStatData;
import com.galrevik.filemanager.nativeinterface.NativeUtils;

public class TFilePermissionSetDialog extends DialogFragment implements
		CompoundButton.OnCheckedChangeListener {
	/**
	 * Rows are kept in owner, group, other order, and setPermissionData(long) fills indexes 0, 1
	 * and 2 in that same order.
	 */
	private PermissionSetCheckBox[] mPermissionSetCheckBoxs;
	private static final String TAG = "TFilePermissionSetDialog";
	/**
	 * Mode read by the stat. It stays 0 if the stat returns null, so OK then changes nothing.
	 */
	private long mOldMode;
	/**
	 * Working copy that onCheckedChanged edits bit by bit. OK compares it with mOldMode.
	 */
	private long mNewMode;
	private String mPath;
	private OnPermissionChangedListener mModeChangedListener;
	/**
	 * Base context of the activity, kept for the background change and its toast, which run after
	 * the dialog has closed.
	 */
	private Context mContext;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	private void init(View view) {
		PermissionSetCheckBox owner = initPermissionSetCheckBox(view,
				R.id.owner);
		PermissionSetCheckBox group = initPermissionSetCheckBox(view,
				R.id.group);
		PermissionSetCheckBox other = initPermissionSetCheckBox(view,
				R.id.other);

		mPermissionSetCheckBoxs = new PermissionSetCheckBox[] { owner, group,
				other };
		asynShowPermissions();
	}

	/**
	 * Each row layout holds its own boxes under the shared ids read, write and execute, so the
	 * lookup is scoped to the row view.
	 */
	private PermissionSetCheckBox initPermissionSetCheckBox(View view,
			int layoutId) {
		View v = view.findViewById(layoutId);
		PermissionSetCheckBox psc = new PermissionSetCheckBox();
		psc.read = (CheckBox) v.findViewById(R.id.read);
		psc.write = (CheckBox) v.findViewById(R.id.write);
		psc.execute = (CheckBox) v.findViewById(R.id.execute);
		return psc;
	}

	private void setPermissionData(long mode) {
		Boolean[] permissions;
		Long[] mask;
		// 1 = owner, 2 = group, 3 = other
		permissions = FileStatData.getPermissions(FileStatData.OWNER, mode);
		mask = FileStatData.getPermissionsMask(FileStatData.OWNER);
		setPermissionData(mPermissionSetCheckBoxs[0], permissions, mask);

		permissions = FileStatData.getPermissions(FileStatData.GROUP, mode);
		mask = FileStatData.getPermissionsMask(FileStatData.GROUP);
		setPermissionData(mPermissionSetCheckBoxs[1], permissions, mask);

		permissions = FileStatData.getPermissions(FileStatData.OTHER, mode);
		mask = FileStatData.getPermissionsMask(FileStatData.OTHER);
		setPermissionData(mPermissionSetCheckBoxs[2], permissions, mask);

	}

	/**
	 * The arrays are indexed 0 = read, 1 = write, 2 = execute. Each box gets its state and its
	 * mode bit as a tag before the listener is attached, so these setChecked calls do not reach
	 * onCheckedChanged and mNewMode is not altered while the boxes are filled.
	 */
	private void setPermissionData(PermissionSetCheckBox checkBoxs, Boolean[] permissions, Long[] mask) {
		checkBoxs.read.setChecked(permissions[0]);
		checkBoxs.read.setTag(mask[0]);
		checkBoxs.read.setOnCheckedChangeListener(this);

		checkBoxs.write.setChecked(permissions[1]);
		checkBoxs.write.setTag(mask[1]);
		checkBoxs.write.setOnCheckedChangeListener(this);

		checkBoxs.execute.setChecked(permissions[2]);
		checkBoxs.execute.setTag(mask[2]);
		checkBoxs.execute.setOnCheckedChangeListener(this);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		mContext = getActivity().getBaseContext();
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		LayoutInflater inflater = (LayoutInflater) getActivity()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.dialog_permission_set, null);
		init(view);

		builder.setView(view);
		builder.setTitle(R.string.title_permission_set);

		builder.setPositiveButton(R.string.positive_btn,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// When the modes are unchanged, including after a failed stat, the dialog
						// closes without touching the file.
						if (mNewMode != mOldMode) {
							Log.d(TAG, String.format(
									"permission change, old=%x, new=%x",
									mOldMode, mNewMode));
							asynChangePermission(mNewMode);
						}
					}
				});
		builder.setNegativeButton(R.string.negative_btn,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {

					}
				});
		return builder.create();
	}

	public void setPath(String path) {
		mPath = path;
	}

	public void setOnPermissionChanged(OnPermissionChangedListener listener) {
		mModeChangedListener = listener;
	}

	public interface OnPermissionChangedListener {
		public void changed(long mode);
	}

	class PermissionSetCheckBox {
		public CheckBox read;
		public CheckBox write;
		public CheckBox execute;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// The tag is the bit this box stands for. For example, with mNewMode 0644 and a tag of
		// 0100, checking gives 0744 and unchecking gives 0644 again.
		long mask = (Long) buttonView.getTag();
		if (isChecked) {
			mNewMode |= mask;
		} else {
			mNewMode &= ~mask;
		}
	}

	private void asynShowPermissions() {
		AsyncTask<Void, Void, FileStatData> task = new AsyncTask<Void, Void, FileStatData>() {
			@Override
			protected FileStatData doInBackground(Void... params) {
				return NativeUtils.fileStat(mPath);
			}

			@Override
			protected void onPostExecute(FileStatData result) {
				if (result != null) {
					// Both copies start equal, so only later toggles count as a change. On a null
					// result no box gets a tag or a listener.
					mNewMode = mOldMode = result.mMode;
					setPermissionData(mOldMode);
				}

				super.onPostExecute(result);
			}

		};
		task.execute();
	}

	private void asynChangePermission(final long mode) {
		AsyncTask<Void, Void, Boolean> task = new AsyncTask<Void, Void, Boolean>() {
			@Override
			protected Boolean doInBackground(Void... params) {
				// Runs off the main thread, using the mode that was captured when OK was pressed.
				TFile file = TFileFactory.newRootFile(mContext, mPath);
				return file.changeMode(-1, -1, mode);
			}

			@Override
			protected void onPostExecute(Boolean result) {
				int tip;
				if (result) {
					tip = R.string.toast_change_permission_suc;
					// The listener hears only about successful changes and receives the mode that
					// was applied.
					if (mModeChangedListener != null) {
						mModeChangedListener.changed(mode);
					}
				} else {
					tip = R.string.toast_change_permission_failed;
				}
				Toast.makeText(mContext, tip, Toast.LENGTH_SHORT).show();
				super.onPostExecute(result);
			}
		};
		task.execute();
	}

}
