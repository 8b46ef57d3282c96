/*
 * Stand-in for pl.openrnd.multilevellistview.MultiLevelListAdapter, written for this project: the
 * multi-level list library is not served. Holds the root objects of a tree; the subclass tells which
 * objects can be expanded, gives their sub-objects and makes the view of each row. The rows shown
 * are the root objects and, under each expanded object, its sub-objects (see MultiLevelListView).
 */
package pl.openrnd.multilevellistview;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class MultiLevelListAdapter {

	/*
	 * A shown row: the object, where it stands and whether it is expanded
	 */
	private static class Node {
		Object object;
		int level;
		int idxInLevel;
		int levelSize;
		boolean expanded;
		List<Node> children;
	}

	private List<Node> roots = new ArrayList<Node>();
	private List<Node> rows = new ArrayList<Node>();

	// the ListView adapter of the rows, given to the MultiLevelListView
	final BaseAdapter rowAdapter = new BaseAdapter() {
		@Override
		public int getCount() {
			return rows.size();
		}

		@Override
		public Object getItem(int position) {
			return rows.get(position).object;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return getViewForObject(getItem(position), convertView, getItemInfo(position));
		}
	};

	public abstract boolean isExpandable(Object object);

	public abstract List<?> getSubObjects(Object object);

	public abstract View getViewForObject(Object object, View convertView, ItemInfo itemInfo);

	/*
	 * The root objects of the tree, all collapsed
	 */
	public void setDataItems(List<?> dataItems) {
		roots = makeNodes(dataItems, 0);
		reloadRows();
	}

	/*
	 * Shows the rows again (after a change of the objects or of what the views show)
	 */
	public void notifyDataSetChanged() {
		rowAdapter.notifyDataSetChanged();
	}

	ItemInfo getItemInfo(int position) {
		Node node = rows.get(position);
		return new ItemInfo(node.level, node.idxInLevel, node.levelSize, isExpandable(node.object), node.expanded);
	}

	/*
	 * Expands a collapsed row (its sub-objects are shown under it) or collapses an expanded one
	 */
	void toggle(int position) {
		Node node = rows.get(position);
		if (!isExpandable(node.object)) {
			return;
		}
		node.expanded = !node.expanded;
		if (node.expanded && node.children == null) {
			node.children = makeNodes(getSubObjects(node.object), node.level + 1);
		}
		reloadRows();
	}

	private List<Node> makeNodes(List<?> objects, int level) {
		List<Node> nodes = new ArrayList<Node>();
		if (objects == null) {
			return nodes;
		}
		for (int i = 0; i < objects.size(); i++) {
			Node node = new Node();
			node.object = objects.get(i);
			node.level = level;
			node.idxInLevel = i;
			node.levelSize = objects.size();
			nodes.add(node);
		}
		return nodes;
	}

	private void reloadRows() {
		rows = new ArrayList<Node>();
		addRows(roots);
		rowAdapter.notifyDataSetChanged();
	}

	private void addRows(List<Node> nodes) {
		for (Node node : nodes) {
			rows.add(node);
			if (node.expanded && node.children != null) {
				addRows(node.children);
			}
		}
	}
}
