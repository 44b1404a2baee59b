/*
 * Reads meta-data values declared in the app manifest for the calling activity, for the
 * application, or for a given service or receiver, all through one shared instance. Each method
 * asks PackageManager for the component's info with GET_META_DATA and reads the key from its
 * metaData bundle. If the component is not found, the application lookup returns 0 and the others
 * return null, and a missing key gives the same results.
 */
package com.galrevik.filemanager.common;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;

/**
 * 封装了读取AndroidManifest.xml 中
 * <meta-data android:name="keyName" android:value="value">的方法(单例)
 */
public class ReadManifest {
    /**
     * Created eagerly; the class holds no state, so the instance only groups the lookups.
     */
    private static final ReadManifest inst = new ReadManifest();
    
    public static ReadManifest getInstance(){
        return inst;
    }
    
    private ReadManifest(){
    }
    
    /** 读Activity里  <meta-data android:name="key" android:value=""></meta-data> 信息 */
    public String getMetaActivity(Activity context, String key) {
        String value = null;
        try {
            // Looks up the calling activity's own component, so the tag must sit inside that
            // activity's manifest entry.
            ComponentName packageName = context.getComponentName();
            ActivityInfo info = context.getPackageManager()
                                .getActivityInfo(packageName, PackageManager.GET_META_DATA);
            value = info.metaData.getString(key);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return value;
    }
    
    /**
     * 读取<meta-data>标签的内容
     * @param context
     * @param key
     * @return
     */
    public int getMetaApplication(Context context, String key) {
        int metaInt = 0;
        try {
            String packageName = context.getPackageName();
            ApplicationInfo appInfo = context.getPackageManager()
                    .getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            // Bundle.getInt returns 0 both for a missing key and for a value that is not an
            // integer, so 0 cannot be told apart from an absent entry.
            metaInt = appInfo.metaData.getInt(key);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return metaInt;
    }
    
    /** 读service里 <meta-data android:name="" android:value=""></meta-data> 信息 */
    public String getMetaService(Context context, Class<?> serviceClass, String key) {
        String value = null;
        try {
            // The component is named from this context's package and the class, so the service
            // must be declared by this app.
            ComponentName cn = new ComponentName(context, serviceClass);
            PackageManager pm = context.getPackageManager();
            ServiceInfo info = pm.getServiceInfo(cn,
                                            PackageManager.GET_META_DATA);
            value = info.metaData.getString(key);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return value;
    }
    
    
    /** 读广播receiver <meta-data android:name="" android:value=""></meta-data> 信息 */
    public String getMetaReceiver(Context context, Class<?> receiverClass, String key) {
        String value = null;
        try {
            ComponentName cn = new ComponentName(context, receiverClass);
            PackageManager pm = context.getPackageManager();
            // For receivers PackageManager returns an ActivityInfo; the key is then read the same
            // way as for services.
            ActivityInfo info = pm.getReceiverInfo(cn,
                                            PackageManager.GET_META_DATA);
            value = info.metaData.getString(key);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return value;
    }
}
