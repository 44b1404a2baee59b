/*
 * Builds one list row for a document: its name, modification date, formatted size and type icon,
 * plus a checkbox area when the row is selectable. Checkbox taps flip the checked flag, repaint
 * the checkbox and row through setChecked, and call onCheckBoxClick, an empty hook.
 */
package com.galrevik.filemanager.entities.listviewitem;

import android.content.Context;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.galrevik.filemanager.dark.R;
import com.galrevik.filemanager.entities.FileInfo;
import com.galrevik.filemanager.utils.TimeUtils;

public class DocsDetailListViewItem extends BaseListViewItem<FileInfo> {

	private static final String TAG = DocsDetailListViewItem.class.getSimpleName();

	private boolean mSelectable = true;

	public static final class ViewHolder {
		public TextView title;
		public TextView date;
		public TextView size;
		public ImageView img;
		public ImageView checkBox;
		public FrameLayout cbLayout;

	}


	public DocsDetailListViewItem(Context context, FileInfo item, boolean selectable) {
		super(context, item);
		mSelectable = selectable;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.listview_docs_item, null);
			holder.title = (TextView) convertView.findViewById(R.id.txt_music_title);
			holder.date = (TextView) convertView.findViewById(R.id.txt_doc_date);
			holder.size = (TextView) convertView.findViewById(R.id.txt_doc_size);
			holder.checkBox = (ImageView) convertView.findViewById(R.id.cb_music);

			holder.cbLayout = (FrameLayout) convertView.findViewById(R.id.layout_cb);

			holder.img = (ImageView) convertView.findViewById(R.id.doc_img);

			// The checkbox area is hidden only on first inflation, so a recycled row keeps the
			// visibility chosen by the item that created it.
			if (!mSelectable) {
				holder.cbLayout.setVisibility(View.GONE);
			}

			convertView.setTag(holder);
			holder.cbLayout.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.title.setText(mData.getFileName());
		holder.date.setText(TimeUtils.getInstance(mContext).convertMillisToDate(mData.getModifyTime()));
	    // Formatter.formatFileSize turns the byte count into a short, locale-aware string in units
	    // such as KB or MB.
	    holder.size.setText(Formatter.formatFileSize(mContext, mData.getSize()));
		// The icon data is looked up once and then cached on the FileInfo, so later binds reuse
		// it.
		holder.img.setImageResource(mData.getFileTypeData(mContext).iconResId);

		setChecked(holder.checkBox, mChecked);

		final ViewHolder tmpHolder = holder;
		if (mSelectable) {
			// The listener is set on every bind, so a recycled row toggles this item's state
			// rather than that of the item it showed before.
			holder.cbLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					mChecked = !mChecked;
					setChecked(tmpHolder.checkBox, mChecked);

					onCheckBoxClick(mChecked, mData);
				}
			});
		}

		return convertView;

	}

	public void onCheckBoxClick(boolean chcked, FileInfo music) {
	}

	public FileInfo getDoc() {
		return mData;
	}

}
