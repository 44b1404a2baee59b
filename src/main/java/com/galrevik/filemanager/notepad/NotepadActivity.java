/*
 * Shows a text file one window of pages at a time. Every NotepadReader call runs on a single
 * reader thread while the UI thread waits for it. onCreate loads the file named by the intent's
 * path and starts at page 0. Scrolling to either end moves the window and redraws the text at an
 * offset that keeps the same lines on screen. The menu saves the edited text, or rereads the file
 * with auto-detected or chosen encoding. After each redraw the page heights measured from the
 * layout are stored back in the reader.
 */
package com.galrevik.filemanager.notepad;

import android.os.Bundle;
import android.text.Layout;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.Toast;

import com.galrevik.filemanager.dark.R;
import com.galrevik.filemanager.ui.activities.BaseActivity;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Text viewer and editor over NotepadReader: shows the reader's window of pages, pages on when the
 * view scrolls to an end, switches the encoding and saves an edit.
 */
public class NotepadActivity extends BaseActivity {
    private static final String TAG = NotepadActivity.class.getSimpleName();
    /**
     * Each encoding's menu item uses its index as its id, so onOptionsItemSelected maps ids 0 to 3
     * back to this array.
     */
    private static final String[] ENCODES = {NotepadReader.ENCODE_GBK, NotepadReader.ENCODE_UTF8,
            NotepadReader.ENCODE_UTF16BE, NotepadReader.ENCODE_UNICODE};
    private NotepadReader mReader;
    private ScrollView mScrollView;
    private EditText mTextView;
    /** The reader's file may be root's, whose streams refuse the UI thread, so reads wait on this one. */
    private final ExecutorService mReadThread = Executors.newSingleThreadExecutor();

    private <T> T read(Callable<T> work) throws Exception {
        // Blocks the caller until the work is done. Any exception the work throws comes back
        // wrapped in an ExecutionException.
        return mReadThread.submit(work).get();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notepad_activity);
        mScrollView = (ScrollView) findViewById(R.id.notepad_scroll);
        mTextView = (EditText) findViewById(R.id.notepad_text);
        String path = getIntent().getData().getPath();
        setTitle(getIntent().getData().getLastPathSegment());
        mReader = new NotepadReader(this);
        try {
            // Loading and moving to page 0 run back to back on the reader thread. If either fails,
            // a toast shows and the screen closes before any scroll listener is attached.
            read(() -> {
                mReader.onLoad(path);
                mReader.pageInit(0);
                return null;
            });
        } catch (Exception e) {
            Toast.makeText(this, R.string.notepad_open_failed, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        showText(0);
        mScrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                onScrolled();
            }
        });
    }

    private boolean readOrFalse(Callable<Boolean> work) {
        try {
            return read(work);
        } catch (Exception e) {
            // Every failure, including an interruption, becomes false, so callers simply skip the
            // redraw.
            return false;
        }
    }

    /** Shows the window's text at the given scroll and records each page's height. */
    private void showText(final int scrollY) {
        mTextView.setText(mReader.getText());
        // Posted so the new text has been laid out before any line positions are read.
        mTextView.post(new Runnable() {
            @Override
            public void run() {
                Layout layout = mTextView.getLayout();
                if (layout != null) {
                    int end = 0;
                    for (int i = 0; i < mReader.getPages(); i++) {
                        // end is a running character count, so each page's height is the bottom of
                        // the line that holds its last character. Pages of 100 and 50 characters
                        // are measured at offsets 99 and 149.
                        end += mReader.getText(i).length();
                        // Math.max keeps an empty first page at offset 0 instead of -1.
                        mReader.setTextHeight(i, layout.getLineBottom(layout.getLineForOffset(Math.max(0, end - 1))));
                    }
                }
                // Scrolled here, after layout, so the offset applies to the new text.
                mScrollView.scrollTo(0, scrollY);
            }
        });
    }

    /** At the bottom the window moves on a page, at the top back a page, keeping the text in place. */
    private void onScrolled() {
        int scrollY = mScrollView.getScrollY();
        // The bottom counts as reached once the visible part touches the end of the text.
        if (scrollY + mScrollView.getHeight() >= mTextView.getHeight() && mReader.getPages() > 0) {
            // Read before pageUp changes the window, so it still gives the height of the text that
            // leaves at the top.
            int dropped = mReader.getFirstScroll();
            if (readOrFalse(() -> mReader.pageUp())) {
                // Scrolled up by that height so the same lines stay on screen: scrollY 5000 with
                // 1200 dropped is redrawn at 3800.
                showText(Math.max(0, scrollY - dropped));
            }
        } else if (scrollY == 0 && mReader.getPages() > 0 && readOrFalse(() -> mReader.pageDown())) {
            // The text is set first and the offset is read in a post, once the new text is laid
            // out. The offset is the bottom of the first page's text, which is where the old top
            // now sits.
            mTextView.setText(mReader.getText());
            mTextView.post(new Runnable() {
                @Override
                public void run() {
                    Layout layout = mTextView.getLayout();
                    showText(layout == null ? 0 : layout.getLineBottom(layout.getLineForOffset(mReader.getText(0).length())));
                }
            });
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(Menu.NONE, R.id.notepad_save, Menu.NONE, R.string.notepad_save);
        menu.add(Menu.NONE, R.id.notepad_auto, Menu.NONE, R.string.notepad_auto);
        for (int i = 0; i < ENCODES.length; i++) {
            menu.add(Menu.NONE, i, Menu.NONE, ENCODES[i]);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.notepad_save) {
            // Copied on the UI thread, because the reader thread must not touch the view.
            final String text = mTextView.getText().toString();
            try {
                // saveEdit and reLoad run in order on the reader thread; a failure in either
                // reports the save as failed.
                read(() -> {
                    mReader.saveEdit(text);
                    mReader.reLoad();
                    return null;
                });
                // The reloaded window is shown from its top.
                showText(0);
                Toast.makeText(this, R.string.notepad_saved, Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                Toast.makeText(this, R.string.notepad_save_failed, Toast.LENGTH_SHORT).show();
            }
            return true;
        } else if (id == R.id.notepad_auto) {
            // Failures are ignored; the window is redrawn from the top either way.
            readOrFalse(() -> {
                mReader.setAuto();
                return true;
            });
            showText(0);
            return true;
        } else if (id >= 0 && id < ENCODES.length) {
            readOrFalse(() -> {
                mReader.setEncode(ENCODES[id]);
                return true;
            });
            showText(0);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        if (mReader != null) {
            // Closed on the reader thread like every other reader call, and before shutdown, while
            // the executor still accepts tasks.
            readOrFalse(() -> {
                mReader.close();
                return true;
            });
        }
        mReadThread.shutdown();
        super.onDestroy();
    }
}
