/*
 * Holds one chapter of a tree with its counts, its parent link and its children. It answers the
 * display questions an adapter needs: root or leaf, whether every ancestor is expanded, and which
 * icon number applies. Parent and children are set from outside after construction, and they must
 * be kept in agreement by the caller.
 */
package com.sydalor.tree.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 章节树的节点。_id/_pId 是树内编号，id/pId 是服务器的章节ID。
 */
public class Node {
	private int _id;
	private int _pId;
	private String id;
	private String pId;
	private String name;
	private int examTotal;
	private int doExamTotal;
	private String bool;
	/**
	 * New nodes start collapsed.
	 */
	private boolean isExpand = false;
	private Node parent;
	private List<Node> children = new ArrayList<Node>();

	public Node(int _id, int _pId, String id, String pId, String name,
			int examTotal, int doExamTotal, String bool) {
		this._id = _id;
		this._pId = _pId;
		this.id = id;
		this.pId = pId;
		this.name = name;
		this.examTotal = examTotal;
		this.doExamTotal = doExamTotal;
		this.bool = bool;
	}

	public int get_id() {
		return _id;
	}

	public int get_pId() {
		return _pId;
	}

	public String getId() {
		return id;
	}

	public String getpId() {
		return pId;
	}

	public String getName() {
		return name;
	}

	public int getExamTotal() {
		return examTotal;
	}

	public int getDoExamTotal() {
		return doExamTotal;
	}

	public String getBool() {
		return bool;
	}

	public Node getParent() {
		return parent;
	}

	public void setParent(Node parent) {
		this.parent = parent;
	}

	public List<Node> getChildren() {
		return children;
	}

	public boolean isRoot() {
		return parent == null;
	}

	public boolean isLeaf() {
		return children.size() == 0;
	}

	public boolean isExpand() {
		return isExpand;
	}

	/**
	 * 收起时子节点一并收起
	 */
	public void setExpand(boolean isExpand) {
		// Collapsing recurses down the tree, so reopening a parent later shows only its direct
		// children. Expanding changes this node alone.
		this.isExpand = isExpand;
		if (!isExpand) {
			for (Node node : children) {
				node.setExpand(false);
			}
		}
	}

	/**
	 * 上级节点都已展开（根节点总是显示）
	 */
	public boolean isParentExpand() {
		if (parent == null) {
			return true;
		}
		// Walks up to the root: a node three levels deep shows only when both its parent and its
		// grandparent are expanded.
		return parent.isExpand() && parent.isParentExpand();
	}

	public boolean isLastChildNode(Node node) {
		// Compares by identity. An empty child list gives false.
		return children.size() > 0 && children.get(children.size() - 1) == node;
	}

	/**
	 * 图标：根节点 叶子3 展开5 收起0；子节点 叶子2 展开1 收起4
	 */
	public int getIcon() {
		// A root with no children reports 3 whatever its expand flag says.
		if (isRoot()) {
			if (isLeaf()) {
				return 3;
			}
			return isExpand ? 5 : 0;
		}
		if (isLeaf()) {
			return 2;
		}
		return isExpand ? 1 : 4;
	}
}
