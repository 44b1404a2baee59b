/*
 * Bottom action bar for music lists. It extends the document bar with a set-as button that opens a
 * ringtone dialog for the selected file, and passes every other button to the parent bar. The
 * set-as button is shown only while exactly one file is selected.
 */
package com.galrevik.filemanager.ui.customview;

import android.content.Context;
import android.util.AttributeSet;

import com.galrevik.filemanager.dark.R;
import com.galrevik.filemanager.entities.BaseFile;
import com.galrevik.filemanager.ui.activities.BaseActivity;

import java.util.List;

public class MusicBottomBar extends DocumentBottomBar{
    protected static final String TAG = MusicBottomBar.class.getSimpleName();
    private Context mContext;
    public MusicBottomBar(Context context, AttributeSet attrs) {
        super(context, attrs,R.layout.bottom_bar_music_layout);
        mContext = context;
    }

    @Override
    public void setSelectNum(int SelectedNum, int total) {
        // Hidden for zero or several selected files, because the dialog takes a single path.
        if(SelectedNum != 1){
            setMenuItemVisiable(R.string.bt_set_as,false);
        }else{
            setMenuItemVisiable(R.string.bt_set_as,true);
        }
        super.setSelectNum(SelectedNum,total);
    }

    @Override
    protected boolean onButtonClick(String str) {
        List<BaseFile> list = mListener.getSelectedFile();
        // With nothing selected, no button acts, not even the parent's.
        if(list == null || list.size() == 0){
            return false;
        }

        if (stringEqual(str, R.string.bt_set_as)) {
            RingtoneDialogFragment dialog = new RingtoneDialogFragment();
            // Only the first selected file is used.
            dialog.setFilePath(list.get(0).getPath());

            RingtoneDialogFragment.Listener listener = new RingtoneDialogFragment.Listener() {
                public void onSetRingtoneFinish() {
                    // Relays the dialog's completion to the bar's listener.
                    mListener.onSetRingtoneFinish();
                }
            };
            dialog.setListener(listener);
            // The bar must be created with a BaseActivity context; any other context makes this
            // cast throw.
            BaseActivity aty = (BaseActivity) mContext;
            aty.showDialogFragment(dialog);
            String operatorDesc = "set as";
            uploadEvent(operatorDesc);
        } else {
            return super.onButtonClick(str);
        }

        return true;
    }
}
