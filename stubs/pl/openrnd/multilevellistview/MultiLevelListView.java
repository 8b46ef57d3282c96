/*
 * Stand-in for pl.openrnd.multilevellistview.MultiLevelListView, written for this project: the
 * multi-level list library is not served. A ListView showing the rows of a MultiLevelListAdapter:
 * a click on an expandable row expands or collapses it, then the item-click listener gets the
 * clicked object and its ItemInfo.
 */
package pl.openrnd.multilevellistview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

public class MultiLevelListView extends ListView {

	public interface OnItemClickListener {
		void onItemClicked(MultiLevelListView parent, View view, Object item, ItemInfo itemInfo);
	}

	private MultiLevelListAdapter adapter;
	private OnItemClickListener onItemClickListener;

	public MultiLevelListView(Context context) {
		super(context);
		init();
	}

	public MultiLevelListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public MultiLevelListView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	private void init() {
		super.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (adapter == null) {
					return;
				}
				Object item = adapter.rowAdapter.getItem(position);
				adapter.toggle(position);
				ItemInfo itemInfo = adapter.getItemInfo(position);
				Log.d("MultiLevelListView", "click on row " + position + ", level " + itemInfo.getLevel()
						+ ", expanded " + itemInfo.isExpanded());
				if (onItemClickListener != null) {
					onItemClickListener.onItemClicked(MultiLevelListView.this, view, item, itemInfo);
				}
			}
		});
	}

	public void setAdapter(MultiLevelListAdapter adapter) {
		this.adapter = adapter;
		super.setAdapter(adapter.rowAdapter);
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		this.onItemClickListener = listener;
	}
}
