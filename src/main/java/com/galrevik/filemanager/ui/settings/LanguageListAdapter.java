/*
 * Backs the language list. Each row shows a name and a radio button, and only the row at mCheckPos
 * is drawn checked. A tap on a title or a radio stores that row as mCheckPos and redraws the list.
 * setLanguageAndFinish then uses the same position as an index into StringUtils.mLanguage, saves
 * that locale through SpConfig and closes the hosting activity with RESULT_FIRST_USER. The list
 * order and StringUtils.mLanguage are therefore assumed to line up.
 */
package com.galrevik.filemanager.ui.settings;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;

import com.galrevik.filemanager.common.SpConfig;
import com.galrevik.filemanager.dark.R;
import com.galrevik.filemanager.utils.StringUtils;

import java.util.List;
import java.util.Locale;

public class LanguageListAdapter extends BaseAdapter {
    
    /**
     * Index of the checked row; it stays 0 until setCheckPos or a tap changes it.
     */
    private int mCheckPos = 0;
    private Context mContext;
    private List<String> mLanguageList;
    public LanguageListAdapter(Context context, List<String> encodeList) {
        mContext = context;
        mLanguageList = encodeList;
    }
    
    public int getCheckPos() {
        return mCheckPos;
    }
    
    /**
     * Gives the displayed name of the checked row; a position outside the list throws.
     */
    public String getEncodeType() {
        return mLanguageList.get(mCheckPos);
    }
    @Override
    public int getCount() {
        return mLanguageList.size();
    }

    public void setCheckPos(int pos) {
        mCheckPos = pos;
        notifyDataSetChanged();
    }
    
    @Override
    public Object getItem(int position) {
        return mLanguageList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the name's hash, so two equal names would share an id.
        return mLanguageList.get(position).hashCode();
    }
    
    public void setLanguageAndFinish(){
        // A position past the end of StringUtils.mLanguage saves nothing and leaves the screen
        // open. Otherwise mContext must be an Activity for the two casts below.
        if (mCheckPos < StringUtils.mLanguage.size()) {
            Locale locale = new Locale(StringUtils.mLanguage.get(mCheckPos).lang);  
            SpConfig.setLanguage(mContext, locale);
            ((Activity) mContext).setResult(Activity.RESULT_FIRST_USER);   
            ((Activity) mContext).finish();
        }
        Log.v("languageList", ": setLanguageAnd Finish");
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A new row is inflated only when no view is recycled; its child views are cached in a
        // ViewHolder tag so later binds skip the lookups.
        if(convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.language_list_item, null);
            holder.title = (TextView) convertView.findViewById(R.id.title);
            holder.radio = (RadioButton) convertView.findViewById(android.support.v7.appcompat.R.id.radio);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.title.setText(mLanguageList.get(position));
        // The checked state is set on every bind because a recycled row still shows the state of
        // the row it last held.
        if (position == mCheckPos){
            holder.radio.setChecked(true);
        }
        else
        {
            holder.radio.setChecked(false);
        }
        holder.radio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                    boolean isChecked) {
                // Only a real touch counts: setChecked on a recycled row fires the listener still
                // attached from its previous bind, and this check keeps that from saving a
                // language.
                if (buttonView.isPressed()) {
                    mCheckPos = (Integer)buttonView.getTag();
                    notifyDataSetChanged();  
                    setLanguageAndFinish();
                }
            }
        });
        
        holder.title.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                mCheckPos = (Integer)v.getTag();
                notifyDataSetChanged();  
                setLanguageAndFinish();
                
            }
        });
        // Tags are refreshed on every bind so both listeners read the position the view shows now,
        // not the one it was created for.
        holder.radio.setTag(position);
        holder.title.setTag(position);
        return convertView;
    }
    class ViewHolder {
        public TextView title;
        public RadioButton radio;
    }
}
