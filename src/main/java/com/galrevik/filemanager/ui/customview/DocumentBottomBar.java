/*
 * Inflates a bar layout and wires every TextView in it, at any depth, to one handler that receives
 * the view's label text. onButtonClick compares that label with string resources to choose an
 * operation, takes the files from the listener, and runs delete, share, copy or move, compress or
 * rename through FileOperator and helpers, sending results back through the OnOperatorListener
 * callbacks. setParams must supply the listener, operator and file type before any click is
 * handled, and setSelectNum shows or hides the bar as the selection changes.
 */
package com.galrevik.filemanager.ui.customview;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrevik.filemanager.common.ChoosePathDialog;
import com.galrevik.filemanager.common.CopyPathHelper;
import com.galrevik.filemanager.common.TCompress;
import com.galrevik.filemanager.core.TFile;
import com.galrevik.filemanager.dark.R;
import com.galrevik.filemanager.entities.BaseFile;
import com.galrevik.filemanager.infoc.TInfoc;
import com.galrevik.filemanager.ui.FileOperator;
import com.galrevik.filemanager.ui.IFileOperator;
import com.galrevik.filemanager.ui.TPastedOrMove;
import com.galrevik.filemanager.ui.activities.BaseActivity;

import java.io.File;
import java.util.List;

/**
 * The selection bar of the media screens: its buttons (matched by their labels) run the file
 * operations on the listener's selected files and report back to it.
 */
public class DocumentBottomBar extends LinearLayout {
    /**
     * Protected so subclasses with their own buttons can reach the listener from an overridden
     * onButtonClick.
     */
    protected OnOperatorListener mListener;
    private FileOperator mFileOperator;
    /**
     * Chooses which remembered destination folder the copy/move dialog opens at.
     */
    private CopyPathHelper.FileType mFileType;

    public interface OnOperatorListener {
        List<BaseFile> getSelectedFile();

        void onDeleteFile(TFile file, boolean success);

        void onSelectAll();

        void onMoveFinish(int movedNum);

        void onDeleteFinish(int deleteNum);

        void onCopyFinish(int copyedNum);

        void onCompressFinish(String targetPath);

        void onRenameFinish(String newPath);

        /**
         * Optional; implementers without ringtone support need not override it.
         */
        default void onSetRingtoneFinish() {
        }
    }

    public DocumentBottomBar(Context context, AttributeSet attrs) {
        this(context, attrs, R.layout.bottom_bar_document_layout);
    }

    /**
     * Subclasses pass their own layout; its buttons get bound the same way as long as they are
     * TextViews.
     */
    public DocumentBottomBar(Context context, AttributeSet attrs, int layoutRes) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(layoutRes, this, true);
        bindButtons(this);
    }

    /**
     * Recursive walk: each TextView gets a listener and each other ViewGroup is searched, so
     * nested rows of buttons are covered too.
     */
    private void bindButtons(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof TextView) {
                child.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The label at click time is what gets dispatched, so a button whose text
                        // changes later runs a different operation.
                        onButtonClick(((TextView) v).getText().toString());
                    }
                });
            } else if (child instanceof ViewGroup) {
                bindButtons((ViewGroup) child);
            }
        }
    }

    public void setParams(OnOperatorListener listener, FileOperator fileOperator, CopyPathHelper.FileType fileType) {
        mListener = listener;
        mFileOperator = fileOperator;
        mFileType = fileType;
    }

    /**
     * Shows the bar while something is selected; rename needs exactly one.
     */
    public void setSelectNum(int selectedNum, int total) {
        // With 0 selected the bar is gone; with 1 rename shows, so 3 selected shows the bar
        // without rename.
        setVisibility(selectedNum > 0 ? View.VISIBLE : View.GONE);
        setMenuItemVisiable(R.string.menu_rename, selectedNum == 1);
    }

    public void setMenuItemVisiable(int strRes, boolean visible) {
        // Buttons are located by the localized label of the string resource, the same text
        // onButtonClick matches on.
        View button = findViewWithLabel(this, getContext().getString(strRes));
        if (button != null) {
            button.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Depth-first; the first TextView with an equal label wins, and null means none matched.
     */
    private static View findViewWithLabel(ViewGroup group, String label) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof TextView && label.equals(((TextView) child).getText().toString())) {
                return child;
            }
            if (child instanceof ViewGroup) {
                View found = findViewWithLabel((ViewGroup) child, label);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    protected boolean stringEqual(String str, int strRes) {
        return getContext().getString(strRes).equals(str);
    }

    protected void uploadEvent(String operatorDesc) {
        // The event name is the prefix plus the button's displayed label.
        TInfoc.onEvent("bottom_bar_" + operatorDesc);
    }

    /**
     * Runs the button's operation; false when nothing is selected or the label is unknown.
     */
    protected boolean onButtonClick(String str) {
        // Select all is handled before the selection check, so it works with nothing selected.
        if (stringEqual(str, R.string.select_all)) {
            mListener.onSelectAll();
            return true;
        }
        final List<BaseFile> files = mListener.getSelectedFile();
        // Every other operation needs at least one selected file; otherwise the click is reported
        // as not handled.
        if (files == null || files.isEmpty()) {
            return false;
        }
        if (stringEqual(str, R.string.menu_delete)) {
            // Each file's outcome is passed on as it finishes, then the success count once at the
            // end.
            mFileOperator.delete(files, new IFileOperator.OnDeleteListener() {
                @Override
                public void onProgress(TFile file, boolean isSuccess) {
                    mListener.onDeleteFile(file, isSuccess);
                }

                @Override
                public void onFinish(int successCount) {
                    mListener.onDeleteFinish(successCount);
                }
            });
        } else if (stringEqual(str, R.string.menu_share)) {
            // The first selected file's folder is given as the shared files' folder.
            mFileOperator.share(files, new File(files.get(0).getPath()).getParent());
        } else if (stringEqual(str, R.string.bt_move_to) || stringEqual(str, R.string.bt_copy)) {
            // Copy and move share one path, told apart only by the move flag.
            pasteTo(files, stringEqual(str, R.string.bt_move_to));
        } else if (stringEqual(str, R.string.menu_compress)) {
            // The archive goes into the first selected file's folder, named from the
            // default_archive string plus ".zip"; the context must be an Activity.
            String parent = new File(files.get(0).getPath()).getParent();
            TCompress.compressTo((Activity) getContext(), files, parent, parent,
                    getContext().getString(R.string.default_archive) + ".zip", new TCompress.OnCompressListener() {
                        @Override
                        public void onFinish(String newDstPath) {
                            mListener.onCompressFinish(newDstPath);
                        }
                    });
        } else if (stringEqual(str, R.string.menu_rename)) {
            // Only the first file is renamed; setSelectNum shows rename only for a single
            // selection.
            mFileOperator.rename(files.get(0), new IFileOperator.OnRenameListener() {
                @Override
                public void onFinish(String newPath) {
                    mListener.onRenameFinish(newPath);
                }
            });
        } else {
            return false;
        }
        // Only operations that were started are reported, under their label.
        uploadEvent(str);
        return true;
    }

    /**
     * The dialog opens at the last folder remembered for this file type; a chosen folder is stored
     * as the new one before the paste starts, and the finish count goes to onMoveFinish or
     * onCopyFinish by isMove. The context must be a BaseActivity.
     */
    private void pasteTo(final List<BaseFile> files, final boolean isMove) {
        final BaseActivity activity = (BaseActivity) getContext();
        ChoosePathDialog dialog = new ChoosePathDialog(activity, true);
        dialog.setStartPath(CopyPathHelper.getPath(activity, mFileType));
        dialog.setOnResultListener(new ChoosePathDialog.OnResultListener() {
            @Override
            public void result(String path) {
                // A null path means the dialog was left without choosing, so nothing is remembered
                // or pasted.
                if (path == null) {
                    return;
                }
                CopyPathHelper.setPath(activity, mFileType, path);
                TPastedOrMove paste = new TPastedOrMove(activity);
                paste.setOnPasteListener(new TPastedOrMove.OnProgressListener() {
                    @Override
                    public void onSingleCopyFinish(BaseFile srcBaseFile, TFile destFile, boolean isSucess) {
                    }

                    @Override
                    public void onFinish(int successCount) {
                        if (isMove) {
                            mListener.onMoveFinish(successCount);
                        } else {
                            mListener.onCopyFinish(successCount);
                        }
                    }
                });
                paste.start(files, path, isMove);
            }
        });
        dialog.show();
    }
}
