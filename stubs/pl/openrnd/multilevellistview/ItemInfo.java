/*
 * Stand-in for pl.openrnd.multilevellistview.ItemInfo, written for this project: the multi-level list
 * library is not served. Where a row of a MultiLevelListView stands in its tree: its level (0 for
 * the root objects), its index among the objects of its level under the same parent, how many they
 * are, and whether it can be / is expanded.
 */
package pl.openrnd.multilevellistview;

public class ItemInfo {

	private int level;
	private int idxInLevel;
	private int levelSize;
	private boolean expandable;
	private boolean expanded;

	ItemInfo(int level, int idxInLevel, int levelSize, boolean expandable, boolean expanded) {
		this.level = level;
		this.idxInLevel = idxInLevel;
		this.levelSize = levelSize;
		this.expandable = expandable;
		this.expanded = expanded;
	}

	public int getLevel() {
		return level;
	}

	public int getIdxInLevel() {
		return idxInLevel;
	}

	public int getLevelSize() {
		return levelSize;
	}

	public boolean isExpandable() {
		return expandable;
	}

	public boolean isExpanded() {
		return expanded;
	}
}
