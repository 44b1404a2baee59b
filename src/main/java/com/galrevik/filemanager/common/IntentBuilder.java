/*
 * Builds and launches Android intents for opening a file, sharing files and sharing plain text.
 * openFile picks a target from the file's MIME type: text opens in the in-app NotepadActivity,
 * zip, rar and image types use TomiIntent.ACTION_VIEW, and other types use the standard view
 * action. An empty or wildcard type instead asks the user to pick a category first. shareFiles
 * builds a single or multiple send intent from the non-directory files, with a MIME type widened
 * to their common top-level type. shareText joins the given lines into one plain-text send.
 */
package com.galrevik.filemanager.common;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.galrevik.filemanager.core.TomiIntent;
import com.galrevik.filemanager.dark.R;
import com.galrevik.filemanager.entities.BaseFile;
import com.galrevik.filemanager.notepad.NotepadActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class IntentBuilder {
    private static final String TAG = "IntentBuilder";

    /**
     * 根据不同类型，打开文件。如果是文本文件，用Tomi Notepad打开，如果是其它文件使用对应的应用程序打开
     * @param context
     * @param file 要打开的文件
     */
    public static void openFile(Context context, BaseFile file) {
		String type = file.getMimeType();

		if(!TextUtils.isEmpty(type) && !TextUtils.equals(type, "*/*")) {
			// Any type starting with "text", such as text/plain or text/html, opens in the in-app
			// notepad through an explicit intent, with no resolver lookup.
			if(type.startsWith("text")) {
				Intent it = new Intent(context, NotepadActivity.class);
				it.setDataAndType(Uri.fromFile(new File(file.getPath())), type);
                context.startActivity(it);
			} else {
                Intent intent = new Intent();
                // Example: "application/zip" ends with "/zip" and "image/png" starts with "image",
                // so both get TomiIntent.ACTION_VIEW; "video/mp4" keeps Intent.ACTION_VIEW.
                intent.setAction(getIntentViewAction(type));
                intent.setDataAndType(Uri.fromFile(new File(file.getPath())), type);
                try {
                    context.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Log.e(TAG, e.toString());
                    Toast.makeText(context,
                            R.string.apps_not_found, Toast.LENGTH_SHORT)
                            .show();
                }
			    
			}
		} else {
            //弹出类型的选择框, 供用户选择打开方式
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
            dialogBuilder.setTitle(R.string.dialog_select_type);

            // Item order must match the switch indices below: 0 text, 1 audio, 2 video, 3 image, 4
            // other.
            CharSequence[] menuItemArray = new CharSequence[] {
                    context.getString(R.string.dialog_type_text),
                    context.getString(R.string.dialog_type_audio),
                    context.getString(R.string.dialog_type_video),
                    context.getString(R.string.dialog_type_image),
                    context.getString(R.string.dialog_type_other) };
            dialogBuilder.setItems(menuItemArray,
                    new android.content.DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                int clickedIndex) {
                      String type = "*/*";
                      switch (clickedIndex) {
                      case 0:
                          type = "text/plain";
                          break;
                      case 1:
                          type = "audio/*";
                          break;
                      case 2:
                          type = "video/*";
                          break;
                      case 3:
                          type = "image/*";
                          break;
                      case 4:
                          type = "*/*";
                          break;
                      }
        
                                    Intent intent = new Intent();
                                    // The chosen type always goes with the standard view action,
                                    // even for images, which openFile would otherwise send to
                                    // TomiIntent.ACTION_VIEW.
                                    intent.setAction(Intent.ACTION_VIEW);
                                    
                                    File  _file = new File(file.getPath());
                                    intent.setDataAndType(Uri.fromFile(_file), type);
                              
                                try {
                                    context.startActivity(intent);
                                } catch (ActivityNotFoundException anf) {
                                    anf.printStackTrace();
                                    Toast.makeText(context,
                                            R.string.no_app_open_file,
                                            Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                dialogBuilder.show();
		    }
	}

	/**
	 * This function creates an intent for sharing documents.
	 *
	 * @param context the context
	 * @param multiSelectedFiles the files to share; directories are skipped.
	 * @return intent or null if no files are selected.
	 */
	private static Intent buildeShareIntent(Context context, List<BaseFile> multiSelectedFiles) {
		// Only non-directories become stream Uris; if none remain, the method returns null and
		// shareFiles does nothing.
		ArrayList<Uri> files = new ArrayList<Uri>();
		for (BaseFile file : multiSelectedFiles) {
			if (!file.getFile(context).isDirectory()) {
				File fileIn = new File(file.getPath());
				Uri u = Uri.fromFile(fileIn);
				files.add(u);
			}
		}

		if (files.size() == 0) {
			return null;
		}
		// Two or more Uris need ACTION_SEND_MULTIPLE with an ArrayList extra; exactly one uses
		// ACTION_SEND with a single Uri extra.
		final boolean forMultipleFiles = files.size() > 1;

		final String intentAction = forMultipleFiles ? Intent.ACTION_SEND_MULTIPLE: Intent.ACTION_SEND;
		Intent intent = new Intent(intentAction);

		// The type is computed from the full selection, including any directories that were left
		// out of the stream list.
		final String mimetype = getMimeTypeForShare(multiSelectedFiles);
		intent.setType(mimetype);
		if (forMultipleFiles) {
			intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, files);
		} else {
			intent.putExtra(Intent.EXTRA_STREAM, files.get(0));
		}

		return intent;
	}

    /**
     * 如果多选的文件 有相同的类型，那么就让其相同的类型 分享。并且提升允许分享的文件范围。
     * 如果不同的类型全部返回 "all"
     * 
     * @param multipleSelectedFiles
     * @return
     */
	private static String getMimeTypeForShare(List<BaseFile> multipleSelectedFiles) {
       String returnValue = "*/*";// if not the same of mime type,
                                  // return */* to all.
		
		if (multipleSelectedFiles.size() != 1) {
			String lastMimeType = null;
			boolean isSame = true;
			for (BaseFile file : multipleSelectedFiles) {
				// A type with no "/" is compared as a whole.
				String mimeType = file.getMimeType().split("/")[0];
				if (lastMimeType == null) {
					lastMimeType = mimeType;
				} else if (!lastMimeType.equals(mimeType)) {
					isSame = false;
					break;
				}
			}
			
	        //如果应用程序和文本类型, 则用 */*
    		if(!isSame){
    			returnValue = "*/*";
    		}
    		else if(lastMimeType.equals("application") || lastMimeType.equals("text")){
    			returnValue = "*/*";
    		}
    		else
    		    returnValue = lastMimeType + "/*";//like: "video/*"
		
		}else{
			BaseFile file = multipleSelectedFiles.get(0);
			returnValue = file.getMimeType();
		}
		
		return returnValue;
	}

	/**
	 * Share files via intent
	 * 
	 * @param files files for sharing
	 * @param context the context
	 */
	public static void shareFiles(List<BaseFile> files, Context context) {
		Intent intent = buildeShareIntent(context, files);
		if (intent != null) {
			try {
			    context.startActivity(intent);
			} catch (ActivityNotFoundException e) {
				e.printStackTrace();
			}
		}
	}

    /**
     * 通过Mime Type（文件类型）来判定用什么Action打开它。
     * zip、rar和图片使用自定义的TomiIntent.ACTION_VIEW，其余使用Intent.ACTION_VIEW。
     */
	private static String getIntentViewAction(String strMimeType) {
		String ret = Intent.ACTION_VIEW;
		// The suffix checks accept any top-level type ending in "/zip" or "/rar"; the image check
		// tests the prefix.
		if(strMimeType.endsWith("/zip")){
			ret = TomiIntent.ACTION_VIEW;
		}else if(strMimeType.endsWith("/rar")){
		    ret = TomiIntent.ACTION_VIEW;
	    }
        else if(strMimeType.startsWith("image")){
            ret = TomiIntent.ACTION_VIEW;
        }
		return ret;
	}

    
	/**
	 * 弹出用户选择分享的应用的对话框
	 * @param context
	 * @param links_del 要分享的文本，每项一行
	 */
    public static void shareText(Context context, String[] links_del) {
        // Lines are joined with "\n" and no trailing newline, so {"a","b"} gives "a\nb"; an empty
        // array shares an empty string.
        StringBuilder sb = new StringBuilder();
        for (String link : links_del) {
            if (sb.length() != 0) {
                sb.append("\n");
            }
            sb.append(link);
        }
        String shareLinks = sb.toString();

        final Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, shareLinks);
        // Unlike openFile, a missing handler here is only logged, with no toast.
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
        Log.d(TAG, "share dropbox link, " + shareLinks);
    }

}
