/*
 * Loads the device's launcher apps into a SimpleAdapter whose rows show an icon, a name and a
 * check mark. flushData gathers and sorts AppInfo objects on a background thread, converts them to
 * row maps in the same order, and swaps them into mListViewData on the UI thread. mDataList and
 * mListViewData must stay index-aligned, because delete removes the same index from both. onPause
 * and onResume toggle isStop, which makes a load discard its result; subclasses hook onPreLoadData
 * and onFinishLoadData to react around each load.
 */
package com.galrevik.filemanager.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PkgSizeObserver;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.format.Formatter;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SimpleAdapter;

import com.galrevik.filemanager.app.AppInfo;
import com.galrevik.filemanager.common.SpConfig;
import com.galrevik.filemanager.common.TimeCostAnalyzer;
import com.galrevik.filemanager.common.Utils;
import com.galrevik.filemanager.dark.R;
import com.galrevik.filemanager.utils.FileUtils;
import com.galrevik.filemanager.utils.SortMethod;
import com.galrevik.filemanager.utils.SortType;
import com.galrevik.filemanager.utils.StringUtils;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PackageListViewDataRender {

	    private static final String DATA_KEY_ICON = "data_key_icon";
	    private static final String DATA_KEY_TITLE = "data_key_title";
		private static final String DATA_KEY_CHECKED = "data_key_checked";
		private static final String DATA_KEY_PACKAGENAME = "data_key_packagename";
		private static final String DATA_KEY_TOTAL_SIZE = "DATA_KEY_TOTAL_SIZE";
		private static final String DATA_KEY_DATA_SIZE = "DATA_KEY_DATA_SIZE";
		private static final String DATA_KEY_PRE_INSTALLED = "DATA_KEY_PRE_INSTALLED";
		private SimpleAdapter mAdapter;
		private List<Map<String, Object>> mListViewData = new ArrayList<Map<String, Object>>();
		private Context mContext;
		private List<AppInfo> mDataList;
		private boolean isStop;
		/** -1 lists every app, 0 only the user's, 1 only the pre-installed ones. */
		private int mType = -1;
		
		/**
		 * Finds the row by package name and removes that index from both lists, relying on
		 * convertAppsToMap having kept them in the same order. It stops at the first match and
		 * does not notify the adapter.
		 */
		public void delete(String packageName){
			int nCount = mListViewData.size();
			for(int i = 0; i < nCount; i++){
				String temp = (String) mListViewData.get(i).get(DATA_KEY_PACKAGENAME);
				if(temp.equals(packageName)){
					mListViewData.remove(i);
					mDataList.remove(i);
					break;
				}
			}
		}
	    
	    public PackageListViewDataRender(Context context) {
	        this.mContext = context;
	        
	        //新建ListItem所包含的组件
	        String[] strFrom = new String[] { DATA_KEY_ICON, DATA_KEY_TITLE, DATA_KEY_CHECKED};
	        int nItemResId = R.layout.package_list_view_item;
	        
	        // Only the icon, title and checked keys are bound to row views. The package name is
	        // kept in each map for lookups, while the size and pre-installed strings are stored
	        // but not bound.
	        mAdapter = new SimpleAdapter(mContext,
	        		mListViewData,
	                nItemResId,
	                strFrom, 
	                new int[] { R.id.package_list_view_item_icon, R.id.package_list_view_item_title, R.id.package_list_view_item_checkbox });
	        // A Drawable sets the icon, and a Boolean picks the checked or unchecked drawable for
	        // the checkbox ImageView. Returning false for anything else leaves SimpleAdapter to
	        // bind the title text itself.
	        mAdapter.setViewBinder(new SimpleAdapter.ViewBinder() {
				
				@Override
				public boolean setViewValue(View view, Object data,
						String textRepresentation) {
					boolean ret = true;
					if(view instanceof ImageView && data instanceof Drawable){
						ImageView v = (ImageView)view;
						v.setImageDrawable((Drawable)data);
					}else if(view instanceof ImageView && data instanceof Boolean){
						int iconid = ((Boolean)data) ? (R.drawable.icon_checked) : (R.drawable.icon_unchecked);
						ImageView v = (ImageView)view;
						v.setImageDrawable(mContext.getResources().getDrawable(iconid));
					}else{
						ret = false;
					}
					return ret;
				}
			});
	    }
	    
	    public PackageListViewDataRender(Context context, int type) {
	        this(context);
	        mType = type;
	    }

	    public BaseAdapter getAdapter(){
	        return mAdapter;
	    }
	    
	    /**
	     * Each launcher activity yields one candidate, so a package with several launcher
	     * activities appears several times. A candidate is dropped when the type filter excludes
	     * it, when its package can't be found, when loading its icon runs out of memory, or when
	     * its label is empty.
	     */
	    private List<AppInfo> getInstallPackages(){
	    	List<AppInfo> pkgList = new ArrayList<AppInfo>();
	    	Intent intent = new Intent(Intent.ACTION_MAIN, null);
	        intent.addCategory(Intent.CATEGORY_LAUNCHER);
	        PackageManager pm = mContext.getPackageManager();

	        List<ResolveInfo> infos = pm.queryIntentActivities(intent, 0);
	        for (ResolveInfo rInfo : infos) {
	        	AppInfo appInfo = new AppInfo();
	        	if ((rInfo.activityInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
	        		appInfo.setPreInstalled(true);
	        	} else {
					appInfo.setPreInstalled(false);
				}
	        	// For example, with mType 0 a system app has isPreInstalled true, which differs
	        	// from (mType == 1) being false, so the app is skipped; with mType -1 nothing is
	        	// filtered.
	        	if (mType != -1 && appInfo.isPreInstalled() != (mType == 1)) {
	        		continue;
	        	}
	        	appInfo.setPackageName(rInfo.activityInfo.packageName);
	            PackageInfo pkgInfo = null;
	            String pkgName;
	            
	            pkgName = appInfo.getPackageName();
	            try {
	                pkgInfo = pm.getPackageInfo(pkgName, 0);
	            } catch (PackageManager.NameNotFoundException e) {
	            	e.printStackTrace();
	                continue;
	            }
	            try {
				    appInfo.setAppIcon(pkgInfo.applicationInfo.loadIcon(pm));
				} catch (OutOfMemoryError e) {
					e.printStackTrace();
					continue;
				}
	            
	            String appName = pkgInfo.applicationInfo.loadLabel(pm).toString();
	            if(Utils.strEmpty(appName)){
	            	continue;
	            }
	            appInfo.setAppName(appName);
	            // The sizes are filled in through the observer callback rather than returned here.
	            setPkgSizeInfo(pm, appInfo);
	            
	            pkgList.add(appInfo);
	        }
	        
	        return pkgList;
	    }
	    
	    public void flushData(){
	    	new AsyncTask<Void, Void, List<Map<String,Object>>>(){

				@Override
				protected List<Map<String, Object>> doInBackground(
						Void... params) {
					// A load started after onPause returns null at once, and onPostExecute then
					// also sees isStop and leaves the list unchanged.
					if (isStop) return null;
			    	TimeCostAnalyzer tca = new TimeCostAnalyzer("app");
			        tca.start();
			    	// mDataList is replaced from the worker thread, while sort and delete read it
			    	// on the UI thread.
			    	mDataList = getInstallPackages();
			    	tca.complete("install pkgs");
			    	if(mDataList != null){
			    		// The stored sort type is an index into SortType.values(), and the stored
			    		// order flag goes straight into SortMethod.
			    		SortType sortType = SortType.values()[SpConfig.getAppSortType(mContext)];
			    		boolean orderVal = SpConfig.getAppSortOrder(mContext);
			    		SortMethod sortMethod = new SortMethod(sortType, orderVal);
			    		FileUtils.sortApps(mContext, mDataList, sortMethod);
			    		List<Map<String,Object>> ldata = convertAppsToMap(mDataList);
			    		tca.complete("pkg info");
			    		
			    		return ldata;
			    	}else{
			    		return null;
			    	}
				}

				@Override
				protected void onPostExecute(List<Map<String,Object>> result) {
					if(isStop) return;
					// The list is cleared even when result is null, so a load that found nothing
					// shows an empty list. notifyDataSetChanged must follow the swap for the view
					// to redraw.
					mListViewData.clear();
					if(result != null){
						mListViewData.addAll(result);
					}
					mAdapter.notifyDataSetChanged();
					onFinishLoadData();
					super.onPostExecute(result);
				}

				@Override
				protected void onPreExecute() {
					onPreLoadData();
					super.onPreExecute();
				}
	    		
	    	}.execute();
	    }
	    
	    /**
	     * Re-sorts the cached apps and rebuilds every row map, which resets all check marks to
	     * unchecked. Does nothing until a load has set mDataList.
	     */
	    public void sort(SortMethod sortMethod){
	    	if(mDataList != null){
	    		FileUtils.sortApps(mContext, mDataList, sortMethod);
	    		mListViewData.clear();
	    		mListViewData.addAll(convertAppsToMap(mDataList));
	    		mAdapter.notifyDataSetChanged();
	    	}
	    }
	    
	    private List<Map<String,Object>> convertAppsToMap(List<AppInfo> apps){
	    	List<Map<String,Object>> mapList = new ArrayList<Map<String, Object>>();
	    	for(AppInfo app : apps){
	    		Map<String, Object> item = new HashMap<String, Object>();
	            item.put(DATA_KEY_ICON, app.getAppIcon());
				item.put(DATA_KEY_TITLE, app.getAppName());
				item.put(DATA_KEY_CHECKED, false);
				item.put(DATA_KEY_PACKAGENAME, app.getPackageName());
				item.put(DATA_KEY_TOTAL_SIZE, StringUtils.getStr(mContext, R.string.app_total_size) + Formatter.formatFileSize(mContext, app.getTotalSize()));
				item.put(DATA_KEY_DATA_SIZE,StringUtils.getStr(mContext, R.string.app_data_size) + Formatter.formatFileSize(mContext, app.getDataSize()));
				item.put(DATA_KEY_PRE_INSTALLED, app.isPreInstalled() ? StringUtils.getStr(mContext, R.string.app_pre_installed) : "");

				mapList.add(item);
	    	}
	    	return mapList;
	    }
	    
		/**
		 * Calls PackageManager.getPackageSizeInfo through reflection, passing an observer built
		 * around the AppInfo. Any failure, including the method not being found, is printed and
		 * ignored, and a null package name skips the call.
		 */
		private PkgSizeObserver setPkgSizeInfo(PackageManager pm , AppInfo app){
	    	PkgSizeObserver pkgObj = new PkgSizeObserver(app);
	    	String pkgName = app.getPackageName();
	    	if(pkgName != null){
			    try {
			    	//通过反射获取PackageManager的getPackageSizeInfo方法
			    	Method getPackageSizeInfo = pm.getClass().getDeclaredMethod("getPackageSizeInfo",
			                String.class, IPackageStatsObserver.class);
			    	//执行代码,相当于执行getPackageSizeInfo方法
			    	getPackageSizeInfo.invoke(pm, pkgName, pkgObj);  
			    } catch (Exception e) {  
			    	e.printStackTrace();  
			    }
	    	}
	    	
	    	return pkgObj;
	    }
	    
	    /**
	     * Clears check marks in place without notifying the adapter, so rows change only when it
	     * is next notified.
	     */
	    public void disableAllSelect(){
	    	for(Map<String, Object> data : mListViewData){
	    		if((Boolean)data.get(DATA_KEY_CHECKED)){
	    			data.put(DATA_KEY_CHECKED, false);
	    		}
	    	}
	    }
	    
	    /**
	     * Toggles one row's check mark and redraws; index must be a valid row position.
	     */
	    public void setCheckChange(int index){
	    	Map<String, Object> data = mListViewData.get(index);
	    	if(data != null){
	    		data.put(DATA_KEY_CHECKED, !((Boolean)data.get(DATA_KEY_CHECKED)));
	        	mAdapter.notifyDataSetChanged();
	    	}
	    }
	    
	    /**
	     * Returns the package names of checked rows in display order.
	     */
	    public List<String> getSelectedPackageList(){
	    	List<String> ret = new ArrayList<String>();
	    	
	    	int nCount = mListViewData.size();
	    	for(int i = 0; i < nCount; i++){
	    		Map<String, Object> data = mListViewData.get(i);
	    		if((Boolean)data.get(DATA_KEY_CHECKED)){
	    			ret.add((String)data.get(DATA_KEY_PACKAGENAME));
	    		}
	    	}
	    	return ret;
	    }
	    
	    /**
	     * Calls onFinishLoadData itself, so subclasses leave their loading state even when a
	     * running load's result will be discarded.
	     */
	    public void onPause(){
	    	isStop = true;
	    	onFinishLoadData();
	    }
	    
	    public void onResume(){
	    	isStop = false;
	    }
	    
	    public void onFinishLoadData(){
	    	//to be override
	    }
	    
	    public void onPreLoadData(){
	    	// to be override
	    }

		public boolean isEmpty() {
			return mAdapter.isEmpty();
		}
	    
	    

}
