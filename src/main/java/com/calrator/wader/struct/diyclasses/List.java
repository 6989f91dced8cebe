/*
 * Singly linked list of Object nodes with head and tail pointers, an element count and a cursor,
 * currNode. firstElement, lastElement and getNext move the cursor, and so do addElement, both
 * delete methods, removeElement and indexOf, so iterating with getNext continues from wherever the
 * last of these calls left it. Elements are compared with equals on the stored data.
 */
package com.calrator.wader.struct.diyclasses;

public class List {
	private int elementCount;
	private ListNode currNode;
	private ListNode lastNode;
	private ListNode firstNode;

	public List() {
		this.elementCount = 0;
		this.currNode = null;
		this.lastNode = null;
		this.firstNode = null;
	}

	public void insertAtFront(Object insertItem) {
		if (firstNode == null) {
			// On an empty list the single node is both head and tail; the cursor stays null, so
			// getNext returns null until firstElement or lastElement is called.
			firstNode = lastNode = new ListNode(insertItem);
		} else {
			firstNode = new ListNode(insertItem, firstNode);
		}
		++this.elementCount;
	}

	public void addElement(Object insertItem) {
		if (this.firstNode == null) {
			lastNode = new ListNode(insertItem);
			firstNode = lastNode;
			currNode = lastNode;
		} else {
			// Appends through the tail pointer in constant time and leaves the cursor on the new
			// element.
			lastNode.next = new ListNode(insertItem);
			lastNode = lastNode.next;
			this.currNode = this.lastNode;
		}
		++this.elementCount;
	}

	public Object delFromFront() {
		Object removeItem = null;
		if (firstNode != null) {
			removeItem = firstNode.data;
			// ListNode does not override equals, so this is an identity check for a single
			// remaining node; the cursor then goes to the new head, which is null on an emptied
			// list.
			if (firstNode.equals(lastNode)) {
				lastNode = firstNode = null;
			} else {
				firstNode = firstNode.next;
			}
			--this.elementCount;
			this.currNode = this.firstNode;
		}
		return removeItem;
	}

	public Object delFromBack() {
		Object removeItem = null;
		if (firstNode != null) {
			removeItem = lastNode.data;
			if (firstNode.equals(lastNode)) {
				currNode = lastNode = firstNode = null;
			} else {
				// Without back links, the node before the tail is found by walking from the head,
				// so removing from the back takes time linear in the size.
				ListNode movePoObject = firstNode;
				while (movePoObject.next != lastNode)
					movePoObject = movePoObject.next;
				this.lastNode = movePoObject;
				this.lastNode.next = null;
				this.currNode = this.lastNode;
			}
			--this.elementCount;
		}
		return removeItem;
	}

	public boolean isEmpty() {
		return firstNode == null;
	}

	public void removeAllElements() {
		while (firstNode != null) {
			this.delFromFront();
		}
		elementCount = 0;
	}

	public Object lastElement() {
		Object o = null;
		if (lastNode == null)
			o = null;
		else {
			o = (currNode = lastNode).data;
		}
		return o;
	}

	public Object firstElement() {
		Object o = null;
		if (firstNode == null)
			o = null;
		else {
			o = (currNode = firstNode).data;
		}
		return o;
	}

	/**
	 * Returns null at the end of the list without moving the cursor, and also returns null when an
	 * element's data is null or the cursor is on no element.
	 */
	public Object getNext() {
		Object o = null;
		if (firstNode == null || currNode == null) {
			o = null;
		} else {
			if (this.currNode.next != null) {
				o = (currNode = currNode.next).data;
			}
		}
		return o;
	}

	public boolean removeElement(Object obj) {
		boolean ret = false;
		if (firstNode == null) {
			ret = false;
		} else {
			// Only the first element equal to obj is removed, and obj is used as the receiver of
			// equals. After a removal the cursor sits on the removed node's predecessor (or on the
			// new head); otherwise it goes back to where it was.
			ListNode tmpListNode = this.currNode;
			ListNode pNode = firstNode;
			if (!obj.equals(pNode.data)) {
				while (pNode != null && pNode.next != null) {
					if (obj.equals(pNode.next.data)) {
						pNode.next = pNode.next.next;
						// removed node was the tail
						if (pNode.next == null) {
							lastNode = pNode;
						}
						ret = true;
						break;
					} else {
						pNode = pNode.next;
					}
				}
				if (ret) {
					currNode = pNode;
				} else {
					currNode = tmpListNode;
				}
			} else {
				if (firstNode.equals(lastNode)) {
					lastNode = firstNode = null;
				} else {
					firstNode = firstNode.next;
				}
				currNode = firstNode;
				ret = true;
			}
			if (ret) {
				elementCount--;
			}
		}
		return ret;
	}

	public int indexOf(Object data) {
		int index = -1;
		if (firstNode == null) {
			return index;
		}
		// The search leaves the cursor on the matching node, or null when nothing matches; for [a,
		// b], indexOf(b) returns 1.
		currNode = firstNode;
		while (currNode != null) {
			index++;
			if (currNode.data.equals(data))
				break;
			currNode = currNode.next;
		}
		if (currNode == null) {
			index = -1;
		}
		return index;
	}

	public void insert(Object data, int index) {
		// tmp stops at position index - 1, the node the new one will follow. For [a, b], index 2
		// appends after b and updates lastNode, while index 3 leaves tmp null and inserts nothing;
		// an empty list takes the data at any index.
		ListNode tmp = firstNode;
		for (int k = 0; tmp != null && k < index - 1; tmp = tmp.next, k++)
			;
		if (tmp != null || this.firstNode == null) {
			ListNode newNode = new ListNode(data);
			if (this.firstNode == null || index == 0) {
				newNode.next = this.firstNode;
				if (this.firstNode == null) {
					this.lastNode = newNode;
				}
				this.firstNode = newNode;
			} else {
				newNode.next = tmp.next;
				if (tmp.next == null) {
					this.lastNode = newNode;
				}
				tmp.next = newNode;
			}
			++this.elementCount;
		}

	}

	class ListNode {
		Object data;
		ListNode next;

		ListNode(Object o) {
			this.data = o;
			this.next = null;
		}

		ListNode(Object o, ListNode nextNode) {
			this.data = o;
			this.next = nextNode;
		}
	}
}
