/*
 * Horizontally scrolling breadcrumb bar that turns a path into one button per segment, with the
 * host or protocol description as the first button. Each button carries the full path up to its
 * segment in its tag, and a click passes that path to the OnClickListener set with
 * setOnClickListener. setTextStyle and setOnClickListener should be called before setPath, because
 * the style is applied only as buttons are built and the listener is read without a null check.
 * After each rebuild the bar scrolls to its end, so the deepest segment is visible.
 */
package com.galrevik.filemanager.ui.directory;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.galrevik.filemanager.core.TGlobalPath;
import com.galrevik.filemanager.ui.customview.UrlButton;

import java.io.File;

public class PathBar extends HorizontalScrollView {

    public interface OnClickListener {
        public void onClick(String path);
    }


    /**
     * HorizontalScrollView takes a single child, so all the buttons go into this row rather than
     * into the bar itself.
     */
    private LinearLayout mContentView;

    private OnClickListener mClickListener;

    /**
     * A value of 0 means no style was set, and the buttons then keep their default text
     * appearance.
     */
    private int textStyle;

    public PathBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);

    }

    public void setPath(String path) {
        // This remembers a trailing slash, so that every button path built below ends in a slash
        // as well.
        boolean blSlashEnding = false;
        if (path.endsWith("/")) {
            blSlashEnding = true;
        }
        TGlobalPath globalPath = new TGlobalPath(path);

        String realPath = globalPath.getRealPath();


        String[] paths;
        if (realPath.equals(File.separator)) {
            paths = new String[] { File.separator };
        } else {
            // The trailing separator is stripped before the split. For example,
            // "/sdcard/Download/" becomes "/sdcard/Download", which splits into ["", "sdcard",
            // "Download"], and the leading empty entry becomes the root button.
            if (realPath.endsWith(File.separator)) {
                realPath = realPath.substring(0, realPath.length() - 1);
            }
            paths = realPath.split(File.separator);
        }
        int pathCount = paths.length;

        // The first button shows the host when there is one, and otherwise the protocol's
        // description.
        String strRootName = globalPath.getHost() == null ? globalPath.getProtocolData().mDescription : globalPath.getHost();

        // A single LayoutParams object is shared by every button, giving each one a 4-pixel left
        // margin and vertical centering.
        FrameLayout.LayoutParams pars = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        pars.leftMargin = 4;
        pars.gravity = Gravity.CENTER_VERTICAL;

        mContentView.removeAllViews();
        String subPath = "";
        for (int i = 0; i < pathCount; i++) {

            UrlButton urlBtn = new UrlButton(getContext());
            if (textStyle != 0) {
                urlBtn.getUrlTextView().setTextAppearance(getContext(), textStyle);
            }

            if (i == 0) {
                urlBtn.setText(strRootName);
                // The root button always maps to "/". Later segments are appended one at a time,
                // so the example above yields "/", "/sdcard" and "/sdcard/Download".
                subPath = File.separator;
            } else {
                urlBtn.setText(paths[i]);
                if (!subPath.endsWith(File.separator)) {
                    subPath = subPath + File.separator;
                }
                subPath = subPath + paths[i];
            }

            // The slash is added only when the input ended in one and subPath does not already end
            // in one, so the root "/" never gets a second slash.
            String strPath = TGlobalPath.getFullPath(globalPath.getPrefix(), globalPath.getHost(), subPath) + ((subPath.endsWith("/") || !blSlashEnding) ? "" : "/");
            urlBtn.setTag(strPath);

            urlBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String path = (String) v.getTag();
                    mClickListener.onClick(path);
                }
            });
            urlBtn.setLayoutParams(pars);
            mContentView.addView(urlBtn);
        }

        // The scroll is posted to run 50 ms later because the new buttons have no position or
        // width until layout runs. Scrolling to the last child's right edge brings the end of the
        // path into view.
        Runnable r = new Runnable() {
            @Override
            public void run() {
                int count = mContentView.getChildCount();
                View last = mContentView.getChildAt(count - 1);
                int left = last.getLeft() + last.getWidth();
                smoothScrollTo(left, 0);

            }
        };
        new Handler().postDelayed(r, 50);

    }


    private void init(Context context, AttributeSet attrs) {
        // The inner row receives the same attrs as the bar.
        mContentView = new LinearLayout(context, attrs);
        this.addView(mContentView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
    }


    public void setOnClickListener(PathBar.OnClickListener listener) {
        this.mClickListener = listener;
    }


    public void setTextStyle(int styleRes) {
        this.textStyle = styleRes;
    }
}
