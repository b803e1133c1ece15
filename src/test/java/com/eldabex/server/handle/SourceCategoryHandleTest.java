/*
 * Tests the source category tree of one customer. A private create helper adds a category under a
 * parent and returns the id the handle assigns. The first test builds News, Sport and Ball, moves
 * Sport with its subtree to the top, then removes it. The second test checks the refused names and
 * a move into the category's own subtree. Each test purges the customer afterwards.
 */
package com.eldabex.server.handle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import com.eldabex.server.IUserInfo;
import com.eldabex.server.TestSupport;
import com.eldabex.server.model.SourceCategory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Organise source categories. */
public class SourceCategoryHandleTest {

	private IUserInfo user;
	private SourceCategoryHandle handle;

	@Before
	public void setUp() throws Exception {
		user = TestSupport.customer("t7cat");
		handle = new SourceCategoryHandle(user);
	}

	@After
	public void tearDown() {
		TestSupport.purge(user.getCstmId());
	}

	@Test
	public void organisesSourceCategoriesInATreeAndMovesSubtrees() {
		int news = create("News", 0);
		int sport = create("Sport", news);
		int ball = create("Ball", sport);
		// Depth counts from 1 at the top, so News is 1, Sport 2 and Ball 3.
		assertEquals(3, handle.read(ball).getDepth());
		assertEquals(1, handle.read(news).getChildNum());
		// News has one direct child (childNum), yet readChildren returns Sport and Ball, so it
		// lists the whole subtree; readPath of Ball holds its three levels.
		assertEquals(2, handle.readChildren(news).size());
		assertEquals(3, handle.readPath(ball).size());

		// moving Sport to the top takes Ball along
		SourceCategory moved = handle.read(sport);
		moved.setParentId(0);
		handle.modify(moved);
		// Ball follows Sport up, so its depth drops from 3 to 2 and News is left with no children.
		assertEquals(2, handle.read(ball).getDepth());
		assertEquals(0, handle.read(news).getChildNum());
		assertEquals(0, handle.readChildren(news).size());
		assertEquals(2, handle.readPath(ball).size());

		handle.remove(sport);
		// Removing Sport also removes Ball, leaving News as the only category under the root.
		assertNull(handle.read(ball));
		assertEquals(1, handle.readChildren(0).size());
	}

	@Test
	public void refusesBlankOrTakenNamesAndMovesIntoItsOwnSubtree() {
		int news = create("News", 0);
		int sport = create("Sport", news);
		Exception blank = assertThrows(IllegalArgumentException.class, () -> create(" ", 0));
		// Checks the exact class, so a subclass of IllegalArgumentException would fail.
		assertEquals(IllegalArgumentException.class, blank.getClass());
		assertEquals("category name cannot null and cannot empty!", blank.getMessage());
		// Unlike the blank name, a duplicate name arrives as the cause of a RuntimeException.
		assertEquals("category name [News] already exists!", assertThrows(RuntimeException.class, () -> create("News", 0)).getCause().getMessage());
		SourceCategory category = handle.read(news);
		category.setParentId(sport);
		// Sport lies under News, so making Sport the parent of News is refused.
		assertEquals("invalid new parent[" + sport + "] category!", assertThrows(RuntimeException.class, () -> handle.modify(category)).getCause().getMessage());
	}

	private int create(String name, int parent) {
		SourceCategory category = new SourceCategory();
		category.setCategoryName(name);
		category.setParentId(parent);
		handle.create(category);
		// The id is read after create, which sets it on the passed object.
		return category.getCategoryId();
	}
}
