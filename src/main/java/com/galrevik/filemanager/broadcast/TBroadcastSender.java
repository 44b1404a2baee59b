/*
 * Sends the app's broadcasts through Context.sendBroadcast, each built from a TBroadcast action.
 * Most methods send a bare action; the doc and audio variants also carry the caller's hash code,
 * and the network-storage variant carries a path and a type.
 */
package com.galrevik.filemanager.broadcast;

import android.content.Context;
import android.content.Intent;

public class TBroadcastSender {
	/**
	 * Extra key holding the sender's hash code, which lets a receiver tell which object posted a
	 * doc or audio change.
	 */
	public static final String SENDER_HASHCODE = "SENDER_HASHCODE";
	
	/**
	 * post the preload finish broadcast
	 * @param context
	 */
	public static void preloadFinish(Context context) {
		send(context, TBroadcast.PRELOAD_FNISH);
	}
	
	public static void fileChanged(Context context) {
    	send(context, TBroadcast.FILE_CHANGED);
    }
	
	public static void docFileChanged(Context context, int senderHashcode) {
		Intent it = new Intent();
    	it.setAction(TBroadcast.DOC_FILE_CHANGED);
    	it.putExtra(SENDER_HASHCODE, senderHashcode);
    	context.sendBroadcast(it);
    }
	
	public static void audioFileChanged(Context context, int senderHashcode) {
		Intent it = new Intent();
    	it.setAction(TBroadcast.AUDIO_FILE_CHANGED);
    	it.putExtra(SENDER_HASHCODE, senderHashcode);
    	context.sendBroadcast(it);
    }
	
	/**
	 * The type goes in as an int extra, so receivers must read it with getIntExtra.
	 */
	public static void netstoreSessionInvalid(Context c, int nType, String path) {
		Intent it = new Intent();
		it.setAction(TBroadcast.NET_STOREAGE_SESSION_INVAILD);
    	it.putExtra(TBroadcast.NetstoreSessionInvaild.EXTRA_PATH, path);
    	it.putExtra(TBroadcast.NetstoreSessionInvaild.EXTRA_TYPE, nType);
    	c.sendBroadcast(it);
	}
	
	public static void hidePath(Context context, String path) {
		Intent it = new Intent();
    	it.setAction(TBroadcast.HIDE_PATH);
    	context.sendBroadcast(it);
	}
	
	public static void languageSwitch(Context c) {
		Intent it = new Intent();
		it.setAction(TBroadcast.LANGUAGE_CHANGED);
		c.sendBroadcast(it);
	}
	
	/**
	 * Builds an intent with only the action set; no extras, target or permission are added.
	 */
	private static void send(Context context, String action) {
		Intent it = new Intent();
    	it.setAction(action);
    	context.sendBroadcast(it);
	}
	public static void packageRefresh(Context c){
		Intent it = new Intent();
		it.setAction(TBroadcast.PACKAGE_REFRESH);
		c.sendBroadcast(it);
	}
	public static void apkRefresh(Context c){
		Intent it = new Intent();
		it.setAction(TBroadcast.APP_REFRESH);
		c.sendBroadcast(it);
	}
}
