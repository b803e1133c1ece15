/*
 * Builds a three-level category tree for a fresh customer through CategoryHandle. It checks depth,
 * child counts, children and paths before and after moving a subtree and removing nodes. It plants
 * rows with the same ids under a second customer to show that reads and removals keep to the
 * handle's own customer. The second test covers the names and new parents that are refused.
 */
package com.eldabex.server.handle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.eldabex.server.InnerException;
import com.eldabex.server.NameExistException;
import com.eldabex.server.TestSupport;
import com.eldabex.server.db.CategoryTable;
import com.eldabex.server.db.CategoryTreeTable;
import com.eldabex.server.db.DbShell;
import com.eldabex.server.model.Category;

import org.junit.Test;

/** Organise media categories. */
public class CategoryHandleTest {

	@Test
	public void organisesCategoriesInATreeAndMovesSubtrees() throws Exception {
		CategoryHandle handle = new CategoryHandle(TestSupport.customer("t5cat"));
		int ads = create(handle, "Ads", 0);
		int sub = create(handle, "Sub", ads);
		int leaf = create(handle, "Leaf", sub);
		// Depth counts from 1 at the top level. childNum of Ads is 1, its direct child Sub, yet
		// readChildren(ads) returns 2, Sub and Leaf both. The path of Leaf holds Ads, Sub and
		// Leaf.
		assertEquals(1, handle.read(ads).getDepth());
		assertEquals(1, handle.read(ads).getChildNum());
		assertEquals(3, handle.read(leaf).getDepth());
		assertEquals(2, handle.readChildren(ads).size());
		assertEquals(3, handle.readPath(leaf).size());

		// a category of another customer under the same id is not taken for the parent
		DbShell other = new DbShell(TestSupport.customer("t5cat2").getCstmId());
		// A renamed copy of Ads, keeping its category id, is added under the other customer.
		Category twin = handle.read(ads);
		twin.setCategoryName("Twin");
		CategoryTable.add(other, twin);
		assertEquals("Ads", handle.read(sub).getParentName());

		// moving Sub to the top takes Leaf along and updates depths, counts and links
		Category moved = handle.read(sub);
		moved.setParentId(0);
		handle.modify(moved);
		// After the move Leaf drops from depth 3 to 2 and its path from 3 entries to 2, and Ads is
		// left with no children.
		assertEquals(2, handle.read(leaf).getDepth());
		assertEquals(0, handle.read(ads).getChildNum());
		assertEquals(0, handle.readChildren(ads).size());
		assertEquals(2, handle.readPath(leaf).size());

		// Removing Sub removes Leaf with it, so only Ads is left at the top level.
		handle.remove(sub);
		assertNull(handle.read(leaf));
		assertEquals(1, handle.readChildren(0).size());

		// nor does its tree row under the same ids go with this customer's removal
		CategoryTreeTable.add(other, ads, leaf);
		handle.remove(ads);
		assertTrue(CategoryTreeTable.exist(other, ads, leaf));
	}

	@Test
	public void refusesBlankOrTakenNamesAndMovesIntoItsOwnSubtree() throws Exception {
		CategoryHandle handle = new CategoryHandle(TestSupport.customer("t5cat"));
		int ads = create(handle, "Ads", 0);
		int sub = create(handle, "Sub", ads);
		assertEquals("category name cannot null and cannot empty!",
				assertThrows(InnerException.class, () -> create(handle, " ", 0)).getMessage());
		assertThrows(NameExistException.class, () -> create(handle, "Ads", 0));
		// Ads can be moved neither under itself nor under its own child Sub; both attempts give
		// the same message form.
		for (int parent : new int[] { ads, sub }) {
			Category category = handle.read(ads);
			category.setParentId(parent);
			assertEquals("invalid new parent[" + parent + "] category!", assertThrows(IllegalArgumentException.class, () -> handle.modify(category)).getMessage());
		}
	}

	/**
	 * Returns the id that create sets on the category object.
	 */
	private static int create(CategoryHandle handle, String name, int parent) throws Exception {
		Category category = new Category();
		category.setCategoryName(name);
		category.setDescription("");
		category.setParentId(parent);
		handle.create(category);
		return category.getCategoryId();
	}
}
