/*
 * Shows a dialog for entering a network host's address, user name, password and anonymous flag,
 * and hands the edited HostData to a listener. The constructor works out the URL prefix, either
 * from the protocol table when a type is set or else parsed from the existing URL. onCreateDialog
 * then fills the form from that same HostData object. When the positive button is pressed the
 * fields are written back into that object, so the caller's instance is changed in place before
 * onResult receives it.
 */
package com.galrevik.filemanager.netstorage;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.galrevik.filemanager.core.TGlobalPath;
import com.galrevik.filemanager.dark.R;

@SuppressLint("ValidFragment")
public class AddHostFragment extends DialogFragment {

    /**
     * Plain holder passed in and handed back by the dialog; an mType of -1 means no protocol type
     * was chosen, so the prefix must come from mUrl.
     */
    public static class HostData {
        public int mType = -1;
        public String mUrl = null;
        public String mUserName = null;
        public String mPassword = null;
        public boolean mAnonymous = false;
    }

    public static abstract class OnResultListener {
        abstract public void onResult(HostData hostInfo);
    }

    private HostData mHostData = null;
    private String mTitle = null;
    private String mPrefix = null;
    private OnResultListener mOnResultListener = null;
    private View mContentView = null;
    /**
     * When true the dialog hides the prefix label and host field, so the URL cannot be edited.
     */
    private boolean mModifyMode = false;

    public AddHostFragment(String strTitle, HostData initData) {
        init(strTitle, initData, false);
    }

    public AddHostFragment(String strTitle, HostData initData, boolean modifyMode) {
        init(strTitle, initData, modifyMode);
    }

    private void init(String strTitle, HostData initData, boolean modifyMode) {
        mModifyMode = modifyMode;
        mHostData = initData;
        // A set type is looked up in TGlobalPath.PROTOCOL_MAP; a type missing from the map leaves
        // mPrefix null, so the URL branch below is tried instead.
        if(-1 != mHostData.mType) {
            TGlobalPath.ProtocolData pd = TGlobalPath.PROTOCOL_MAP.get(mHostData.mType);
            if(pd != null) {
                mPrefix = pd.mPrefix;
            }
        }
        if (mHostData == null) {
            if (mPrefix == null) {
                throw new NullPointerException("host data cannot be null when type had not set");
            }
            mHostData = new HostData();
        } else if (mPrefix == null) {
            String strUrl = mHostData.mUrl;
            if (strUrl == null) {
                throw new NullPointerException("url cannot be null when type had not set");
            }
            TGlobalPath globalPath = new TGlobalPath(strUrl);
            mPrefix = globalPath.getPrefix();
            if (mPrefix == null) {
                throw new RuntimeException("no prefix");
            }
        }

        mTitle = strTitle;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        mContentView = ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.add_net_storage_host_fragment, null);
        TextView tvPrefix = (TextView) mContentView.findViewById(R.id.add_host_prefix);
        tvPrefix.setText(mPrefix);
        final EditText etHost = (EditText) mContentView.findViewById(R.id.add_host_host);
        final EditText etUserName = (EditText) mContentView.findViewById(R.id.add_host_username);
        final EditText etPassword = (EditText) mContentView.findViewById(R.id.add_host_password);
        CheckBox chAnonymous = (CheckBox) mContentView.findViewById(R.id.add_host_checkbox_anonymous);

        // The host field shows only the host plus path, without the prefix, because the positive
        // button rebuilds the URL as prefix plus this text.
        if (mHostData.mUrl != null) {
            TGlobalPath globalPath = new TGlobalPath(mHostData.mUrl);
            StringBuffer sbHost = new StringBuffer();
            if (globalPath.getHost() != null) {
                sbHost.append(globalPath.getHost());
                if (globalPath.getRealPath() != null) {
                    sbHost.append(globalPath.getRealPath());
                }
            }
            etHost.setText(sbHost.toString());
        }

        /** Modify mode doesn't support url change */
        if(mModifyMode) {
            tvPrefix.setVisibility(View.GONE);
            etHost.setVisibility(View.GONE);
        }

        if (mHostData.mUserName != null) {
            etUserName.setText(mHostData.mUserName);
        }

        if (mHostData.mPassword != null) {
            etPassword.setText(mHostData.mPassword);
        }
        chAnonymous.setChecked(mHostData.mAnonymous);
        // Checking anonymous disables the credential fields, but their text is still saved on OK.
        chAnonymous.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                etUserName.setEnabled(!isChecked);
                etPassword.setEnabled(!isChecked);
            }
        });

        builder.setView(mContentView);
        if (mTitle != null) {
            builder.setTitle(mTitle);
        }
        builder.setPositiveButton(R.string.positive_btn,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        EditText etHost = (EditText) mContentView.findViewById(R.id.add_host_host);
                        // The prefix label is not part of the editable text, so it is prepended
                        // here; with no listener set, the edits still land in the shared HostData.
                        mHostData.mUrl = mPrefix + etHost.getText().toString();

                        EditText etUserName = (EditText) mContentView.findViewById(R.id.add_host_username);
                        mHostData.mUserName = etUserName.getText().toString();

                        EditText etPassword = (EditText) mContentView.findViewById(R.id.add_host_password);
                        mHostData.mPassword = etPassword.getText().toString();
                        CheckBox cbAnonymous = (CheckBox) mContentView.findViewById(R.id.add_host_checkbox_anonymous);
                        mHostData.mAnonymous = cbAnonymous.isChecked();

                        if (mOnResultListener != null) {
                            mOnResultListener.onResult(mHostData);
                        }
                    }
                });
        // No action is needed here: the AlertDialog closes itself and mHostData is left untouched.
        builder.setNegativeButton(R.string.negative_btn,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                    }
                });
        return builder.create();
    }

    /**
     * Set this before the dialog is confirmed; only the latest listener is kept.
     */
    public void setOnResultListener(OnResultListener listener) {
        mOnResultListener = listener;
    }
}
