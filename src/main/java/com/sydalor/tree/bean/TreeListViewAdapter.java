/*
 * Turns a list of data objects into Node trees by reading their fields through reflection, then
 * flattens the trees depth-first. Only nodes whose ancestors are all expanded are shown to the
 * ListView. The constructor builds mAllNodes once, derives mNodes from it, and wires the list's
 * item clicks to expandOrCollapse. expandOrCollapse flips a node and recomputes mNodes from
 * mAllNodes. Subclasses supply rows through getConvertView, and the positions they receive index
 * mNodes, not mAllNodes.
 */
package com.sydalor.tree.bean;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * 树形ListView的适配器：由数据的 _id/_pId 建树，只显示展开的节点，点击行展开或收起。
 */
public abstract class TreeListViewAdapter<T> extends BaseAdapter {
	protected Context mContext;
	/**
	 * Fixed after construction. Nodes are in depth-first order from each root, so a parent always
	 * comes before its children.
	 */
	protected List<Node> mAllNodes;// 全部节点（按树的顺序）
	/**
	 * Replaced with a new list after each toggle rather than edited in place.
	 */
	protected List<Node> mNodes;// 显示的节点
	protected LayoutInflater mInflater;

	public TreeListViewAdapter(final ListView mTree, Context context, List<T> datas,
			int defaultExpandLevel) throws IllegalArgumentException, IllegalAccessException {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		// Nodes deeper than defaultExpandLevel start collapsed. With level 1 the roots are open
		// and their children show, but grandchildren stay hidden. With level 0 only the roots
		// show.
		mAllNodes = getSortedNodes(datas, defaultExpandLevel);
		mNodes = filterVisibleNode(mAllNodes);

		mTree.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// ListView的位置包括Header
				expandOrCollapse(position - mTree.getHeaderViewsCount());
			}
		});
	}

	/**
	 * 展开或收起有子节点的节点
	 */
	public void expandOrCollapse(int position) {
		// Out-of-range positions are ignored, such as -1 from a header row once the header count
		// is subtracted.
		if (position < 0 || position >= mNodes.size()) {
			return;
		}
		Node n = mNodes.get(position);
		// Clicking a leaf changes nothing and triggers no redraw.
		if (!n.isLeaf()) {
			n.setExpand(!n.isExpand());
			mNodes = filterVisibleNode(mAllNodes);
			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		return mNodes.size();
	}

	@Override
	public Object getItem(int position) {
		return mNodes.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are just positions, so they shift whenever rows above are expanded or collapsed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Node node = mNodes.get(position);
		return getConvertView(node, position, convertView, parent);
	}

	public abstract View getConvertView(Node node, int position, View convertView, ViewGroup parent);

	private List<Node> getSortedNodes(List<T> datas, int defaultExpandLevel)
			throws IllegalArgumentException, IllegalAccessException {
		List<Node> nodes = convertData2Nodes(datas);
		List<Node> result = new ArrayList<Node>();
		for (Node node : nodes) {
			// A node is a root only when no node's _id equals its _pId. For example, _pId 0 makes
			// a root when ids start at 1. A node whose _pId matches several nodes is linked under
			// each of them and walked once per parent.
			if (node.isRoot()) {
				addNode(result, node, defaultExpandLevel, 1);
			}
		}
		return result;
	}

	private void addNode(List<Node> nodes, Node node, int defaultExpandLevel, int currentLevel) {
		nodes.add(node);
		// Levels count from 1 at the roots.
		if (defaultExpandLevel >= currentLevel) {
			node.setExpand(true);
		}
		for (Node child : node.getChildren()) {
			addNode(nodes, child, defaultExpandLevel, currentLevel + 1);
		}
	}

	private List<Node> filterVisibleNode(List<Node> nodes) {
		List<Node> result = new ArrayList<Node>();
		for (Node node : nodes) {
			// Keeps the depth-first order, so the visible rows still read parent before children.
			if (node.isParentExpand()) {
				result.add(node);
			}
		}
		return result;
	}

	/**
	 * 通过反射读出数据的树编号和章节字段，再按 _pId 连成树
	 */
	private List<Node> convertData2Nodes(List<T> datas)
			throws IllegalArgumentException, IllegalAccessException {
		List<Node> nodes = new ArrayList<Node>();
		for (T t : datas) {
			int _id = 0, _pId = 0, examTotal = 0, doExamTotal = 0;
			String id = null, pId = null, name = null, bool = null;
			// Only fields declared on the data's own class are matched, by exact name. Names that
			// are missing leave the defaults of 0 or null.
			for (Field f : t.getClass().getDeclaredFields()) {
				f.setAccessible(true);
				String fieldName = f.getName();
				// getInt needs _id and _pId to be int fields. The other matched fields are cast to
				// String.
				if (fieldName.equals("_id")) {
					_id = f.getInt(t);
				} else if (fieldName.equals("_pId")) {
					_pId = f.getInt(t);
				} else if (fieldName.equals("id")) {
					id = (String) f.get(t);
				} else if (fieldName.equals("pId")) {
					pId = (String) f.get(t);
				} else if (fieldName.equals("chapterName")) {
					name = (String) f.get(t);
				} else if (fieldName.equals("examTotal")) {
					// The counts are stored as decimal strings, so "12" becomes 12. A null or
					// non-numeric value throws NumberFormatException out of the constructor.
					examTotal = Integer.valueOf((String) f.get(t));
				} else if (fieldName.equals("doExamTotal")) {
					doExamTotal = Integer.valueOf((String) f.get(t));
				} else if (fieldName.equals("bool")) {
					bool = (String) f.get(t);
				}
			}
			nodes.add(new Node(_id, _pId, id, pId, name, examTotal, doExamTotal, bool));
		}
		// Every pair of nodes is compared. Children are appended in data order, and that order
		// fixes the order of siblings.
		for (Node n : nodes) {
			for (Node m : nodes) {
				if (m.get_id() == n.get_pId()) {
					n.setParent(m);
					m.getChildren().add(n);
				}
			}
		}
		return nodes;
	}
}
