/*
 * A tree node holding one char, its parent and a mutable list of children. A root made with the
 * one-argument constructor has a null parent, which marks the top when walking up through
 * getParent.
 */
package elmetia.wmtel;

import java.util.ArrayList;
import java.util.List;

/**
 * A letter in NumberGetPinyin's tree of the letters a typed number can stand for.
 */
public class Node {

	private char c;
	private Node parent;
	private List<Node> children = new ArrayList<Node>();

	public Node(char c) {
		this.c = c;
	}

	public Node(char c, Node parent) {
		this.c = c;
		this.parent = parent;
	}

	public boolean hasChildren() {
		return !children.isEmpty();
	}

	public List<Node> getChildren() {
		return children;
	}

	/**
	 * Replaces the list object itself, so a caller that still holds the old list from getChildren
	 * no longer sees this node's children.
	 */
	public void setChildren(List<Node> children) {
		this.children = children;
	}

	public Node getParent() {
		return parent;
	}

	public char getC() {
		return c;
	}
}
