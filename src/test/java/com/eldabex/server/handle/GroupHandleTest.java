/*
 * Exercises the group tree of one customer: groups nest under a parent id, where 0 is the top, and
 * each stores its depth and its direct child count. Beside the parent link, tree rows tie a group
 * to each of its descendants, and readChildren reads them. The tests check how moving a subtree,
 * removing a group, and bad input keep these values in step. They also check that removal touches
 * only the calling customer's tree rows.
 */
package com.eldabex.server.handle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.eldabex.server.TestSupport;
import com.eldabex.server.db.DbShell;
import com.eldabex.server.db.GroupTreeTable;
import com.eldabex.server.model.Group;

import org.junit.Before;
import org.junit.Test;

/** Organise terminals into groups. */
public class GroupHandleTest {

	/**
	 * Rebuilt before each test for the customer "t4group", so every test starts with groups of
	 * that customer only.
	 */
	private GroupHandle handle;

	@Before
	public void setUp() throws Exception {
		handle = new GroupHandle(TestSupport.customer("t4group"));
	}

	/**
	 * Creates a group under parentId and returns the id that create writes back into the Group
	 * object; a parentId of 0 makes it a top group.
	 */
	private int create(String name, int parentId) {
		Group group = new Group();
		group.setGroupName(name);
		group.setDescription("");
		group.setParentId(parentId);
		handle.create(group);
		return group.getGroupId();
	}

	@Test
	public void nestsGroupsWithDepthChildCountAndTreeLinks() throws Exception {
		int floor = create("Floor 1", 0);
		int room = create("Room 1", floor);
		int desk = create("Desk 1", room);
		assertEquals(1, handle.read(floor).getDepth());
		// The child count covers direct children only: floor still counts 1 after desk is added
		// under room.
		assertEquals(1, handle.read(floor).getChildNum());
		assertEquals(2, handle.read(room).getDepth());
		assertEquals(3, handle.read(desk).getDepth());
		// the tree links reach every descendant
		assertEquals(2, handle.readChildren(floor).size());
		assertEquals(3, handle.readChildren(0).size());

		// moving a group to the top carries its subtree: depths shrink, counts and links follow
		Group moved = handle.read(room);
		// Room carries desk with it: depths drop from 2 and 3 to 1 and 2, floor's count drops from
		// 1 to 0, and floor keeps no tree links.
		moved.setParentId(0);
		assertTrue(handle.modify(moved));
		assertEquals(1, handle.read(room).getDepth());
		assertEquals(2, handle.read(desk).getDepth());
		assertEquals(0, handle.read(floor).getChildNum());
		assertEquals(0, handle.readChildren(floor).size());
		assertEquals(1, handle.readChildren(room).size());

		// removing a group removes its children
		assertTrue(handle.remove(room));
		// Desk has no row left, so read returns null rather than throwing.
		assertNull(handle.read(desk));

		// but not another customer's tree row under the same ids
		DbShell other = new DbShell(TestSupport.customer("t4group2").getCstmId());
		// A tree row for another customer that uses the same group ids as this customer's groups.
		GroupTreeTable.add(other, floor, desk);
		assertTrue(handle.remove(floor));
		// Removing floor deletes only rows of this handle's customer, so the other customer's row
		// is still there.
		assertTrue(GroupTreeTable.exist(other, floor, desk));
	}

	@Test
	public void refusesBlankNamesDuplicatesAndMovesUnderADescendant() {
		int floor = create("Floor 1", 0);
		int room = create("Room 1", floor);
		// A name of blanks counts as empty and fails before any database work, so the
		// IllegalArgumentException is not wrapped.
		assertEquals("group name cannot null and cannot empty!",
				assertThrows(IllegalArgumentException.class, () -> create(" ", 0)).getMessage());
		// Failures inside the handle come back as a RuntimeException whose cause carries the
		// message, so the test reads getCause().
		assertEquals("group name [Room 1] already exists!",
				assertThrows(RuntimeException.class, () -> create("Room 1", floor)).getCause().getMessage());
		Group moved = handle.read(floor);
		// Room is a child of floor, so making room floor's parent would close a loop and must be
		// refused.
		moved.setParentId(room);
		assertEquals("invalid new parent[" + room + "] group!",
				assertThrows(RuntimeException.class, () -> handle.modify(moved)).getCause().getMessage());
		// The refused move left floor's depth as it was.
		assertEquals(1, handle.read(floor).getDepth());
	}
}
