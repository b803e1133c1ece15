/*
 * Manages a category tree kept in two tables: SourceCategoryTable holds each category with its
 * parent id, depth and child count, and SourceCategoryTreeTable holds links between categories.
 * Each read method opens a fresh DbShell and delegates. create, modify and remove each run in one
 * transaction, roll back on any exception and rethrow it wrapped in RuntimeException. Parent id 0
 * means a top-level category at depth 1. A parent's child count is adjusted whenever a child is
 * added, moved or removed.
 */
package com.eldabex.server.handle;

import com.eldabex.server.IDCreator;
import com.eldabex.server.IUserInfo;
import com.eldabex.server.db.DbShell;
import com.eldabex.server.db.SourceCategoryTable;
import com.eldabex.server.db.SourceCategoryTreeTable;
import com.eldabex.server.model.SourceCategory;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class SourceCategoryHandle extends Handle {

	public SourceCategoryHandle(IUserInfo userInfo) {
		super(userInfo);
	}

	public SourceCategory read(int category_id) {
		return SourceCategoryTable.read(new DbShell(getCstmId()), category_id);
	}

	public List<SourceCategory> readChildren(String sql, Map<String, Object> parameters) {
		return SourceCategoryTable.readChildren(new DbShell(getCstmId()), sql, parameters);
	}

	public List<SourceCategory> readChildren(int category_id) {
		return SourceCategoryTable.readChildren(new DbShell(getCstmId()), category_id);
	}

	public List<SourceCategory> readPath(int category_id) {
		return SourceCategoryTable.readPath(new DbShell(getCstmId()), category_id);
	}

	public boolean create(SourceCategory category) {
		// Validation runs before the transaction begins, so these exceptions reach the caller
		// unwrapped.
		if (StringUtils.isBlank(category.getCategoryName()))
			throw new IllegalArgumentException("category name cannot null and cannot empty!");
		if (category.getDescription() == null)
			throw new IllegalArgumentException("category description cannot null !");

		DbShell shell = new DbShell(getCstmId());
		shell.BeginTransaction();
		try {
			int parent_id = category.getParentId();
			SourceCategory categoryParent = parent_id == 0 ? null : SourceCategoryTable.read(shell, parent_id);
			if (parent_id != 0 && categoryParent == null)
				throw new IllegalArgumentException(new StringBuilder("parent category[").append(parent_id).append("] not exists!").toString());

			// Names need only be unique among siblings, because the check is scoped to parent_id.
			if (SourceCategoryTable.exist(shell, parent_id, category.getCategoryName()))
				throw new IllegalArgumentException(new StringBuilder("category name [").append(category.getCategoryName())
						.append("] already exists!").toString());

			// Random ids are drawn again until one is unused.
			int category_id = IDCreator.GenerateInt();
			while (SourceCategoryTable.exist(shell, category_id))
				category_id = IDCreator.GenerateInt();

			category.setCategoryId(category_id);
			// Depth is the parent's plus one; a parent at depth 2 gives 3.
			category.setDepth(categoryParent == null ? 1 : categoryParent.getDepth() + 1);
			category.setChildNum(0);
			category.setCreateTime(new Date());
			category.setCreateUser(getUserName());
			SourceCategoryTable.add(shell, category);

			if (parent_id != 0) {
				// The clamp keeps the count at least 1 after an add: a stored 0 becomes 1, and a
				// stored -5 would give -4 and be raised to 1.
				int childNum = (categoryParent.getChildNum() + 1);
				categoryParent.setChildNum(childNum >= 1 ? childNum : 1);
				SourceCategoryTable.modify(shell, categoryParent);
				// Top-level categories get no tree link.
				SourceCategoryTreeTable.add(shell, category_id, parent_id);
			}

			shell.Commit();
			return true;
		} catch (Exception ex) {
			shell.Rollback();
			throw new RuntimeException(ex);
		}
	}

	public boolean modify(SourceCategory category) {
		if (category.getCategoryId() == 0)
			throw new IllegalArgumentException("invale category id!");
		if (StringUtils.isBlank(category.getCategoryName()))
			throw new IllegalArgumentException("category name cannot null and cannot empty!");
		if (category.getDescription() == null)
			throw new IllegalArgumentException("category description cannot null !");

		DbShell shell = new DbShell(getCstmId());
		shell.BeginTransaction();
		try {
			int category_id = category.getCategoryId();

			SourceCategory old = SourceCategoryTable.read(shell, category_id);
			if (old == null)
				throw new IllegalArgumentException(new StringBuilder("category[").append(category_id).append("] not exists!")
						.toString());

			int parent_id = category.getParentId();
			// The name check is skipped when neither name nor parent changed, so saving a category
			// unchanged does not collide with itself.
			if (!category.getCategoryName().equals(old.getCategoryName()) || parent_id != old.getParentId())
				if (SourceCategoryTable.exist(shell, category.getParentId(), category.getCategoryName()))
					throw new IllegalArgumentException(new StringBuilder("category name [").append(category.getCategoryName())
							.append("] already exists!").toString());

			if (parent_id != old.getParentId()) {
				SourceCategory categoryParent = parent_id == 0 ? null : SourceCategoryTable.read(shell, parent_id);
				if (parent_id != 0 && categoryParent == null)
					throw new IllegalArgumentException(new StringBuilder("new parent[").append(parent_id).append("] not exists!")
							.toString());

				// Refuses the category as its own parent, and any new parent for which the tree
				// table reports a link with this category.
				if (parent_id != 0
						&& (parent_id == category_id || SourceCategoryTreeTable.exist(shell, parent_id, category_id)))
					throw new IllegalArgumentException(new StringBuilder("invalid new parent[").append(parent_id)
							.append("] category!").toString());

				int newDepth = categoryParent == null ? 1 : (categoryParent.getDepth() + 1);
				// updateDepth receives the difference, not the new depth: a category at depth 3
				// moved under a parent at depth 1 gets newDepth 2, and -1 is passed.
				if (old.getDepth() != newDepth)
					SourceCategoryTable.updateDepth(shell, category_id, newDepth - old.getDepth());

				category.setDepth(newDepth);

				// Old links are removed first, and new ones are appended only under a real parent,
				// so a move to the top level leaves no links.
				SourceCategoryTreeTable.removePath(shell, category_id);
				if (parent_id != 0)
					SourceCategoryTreeTable.appendChildTree(shell, category_id, parent_id);
			} else
				category.setDepth(old.getDepth());

			// Child count and creation data are always copied from the stored row, so the caller
			// cannot change them.
			category.setChildNum(old.getChildNum());
			category.setCreateTime(old.getCreateTime());
			category.setCreateUser(old.getCreateUser());
			SourceCategoryTable.modify(shell, category);

			// Counts change only when the parent changed: the old parent loses one, clamped at 0,
			// and the new parent gains one, clamped at 1. Both parents are read again on this
			// shell before being updated.
			if (parent_id != old.getParentId()) {
				if (old.getParentId() != 0) {
					SourceCategory oldParent = SourceCategoryTable.read(shell, old.getParentId());
					int childNum = (oldParent.getChildNum() - 1);
					oldParent.setChildNum(childNum >= 0 ? childNum : 0);
					SourceCategoryTable.modify(shell, oldParent);
				}
				if (parent_id != 0) {
					SourceCategory newParent = SourceCategoryTable.read(shell, parent_id);
					int childNum = (newParent.getChildNum() + 1);
					newParent.setChildNum(childNum >= 1 ? childNum : 1);
					SourceCategoryTable.modify(shell, newParent);
				}
			}

			shell.Commit();
			return true;
		} catch (Exception ex) {
			shell.Rollback();
			throw new RuntimeException(ex);
		}
	}

	public boolean remove(int category_id) {
		DbShell shell = new DbShell(getCstmId());
		shell.BeginTransaction();
		try {
			SourceCategory old = SourceCategoryTable.read(shell, category_id);
			if (old == null)
				throw new IllegalArgumentException(new StringBuilder("category[").append(category_id).append("] not exists!")
						.toString());

			// Children go first, then tree links, then the row itself, all in this transaction.
			SourceCategoryTable.removeChildren(shell, category_id);
			SourceCategoryTreeTable.remove(shell, category_id);
			SourceCategoryTable.remove(shell, category_id);

			if (old.getParentId() != 0) {
				SourceCategory oldParent = SourceCategoryTable.read(shell, old.getParentId());
				// A count already at 0 gives -1 and is kept at 0.
				int childNum = (oldParent.getChildNum() - 1);
				oldParent.setChildNum(childNum >= 0 ? childNum : 0);
				SourceCategoryTable.modify(shell, oldParent);
			}

			shell.Commit();
			return true;
		} catch (Exception ex) {
			shell.Rollback();
			throw new RuntimeException(ex);
		}
	}

}
