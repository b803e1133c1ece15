/*
 * Maintains a tree of categories. Each row stores a parent id (0 means top level), a depth (1 at
 * the top) and a child count, and CategoryTreeTable holds the links used to find descendants.
 * Every shell is opened with the caller's customer id. create, modify and remove each run in one
 * transaction that keeps the row, its parent's child count and the tree links in step. On failure
 * the transaction is rolled back and the original exception is rethrown unchanged.
 */
package com.eldabex.server.handle;

import com.eldabex.server.IDCreator;
import com.eldabex.server.IUserInfo;
import com.eldabex.server.InnerException;
import com.eldabex.server.NameExistException;
import com.eldabex.server.db.CategoryTable;
import com.eldabex.server.db.CategoryTreeTable;
import com.eldabex.server.db.DbShell;
import com.eldabex.server.model.Category;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class CategoryHandle extends Handle {

	public CategoryHandle(IUserInfo userInfo) {
		super(userInfo);
	}

	// 检索素材类别
	public Category read(int category_id) {
		DbShell shell = new DbShell(this.getCstmId());
		Category category = CategoryTable.read(shell, category_id);
		return category;
	}

	/**
	 * Passes the search text and tags straight to CategoryTable; filtering happens there.
	 */
	public List<Category> readChildren(String searchText, Map<String, Object> tags) {
		DbShell shell = new DbShell(this.getCstmId());
		List<Category> list = CategoryTable
				.readChildren(shell, searchText, tags);
		return list;
	}

	// 读取下属类别
	public List<Category> readChildren(int category_id) {
		DbShell shell = new DbShell(this.getCstmId());
		List<Category> list = CategoryTable.readChildren(shell, category_id);
		return list;
	}

	// 读取对应类别路径
	public List<Category> readPath(int category_id) {
		DbShell shell = new DbShell(this.getCstmId());
		return CategoryTable.readPath(shell, category_id);
	}

	// 创建素材类别
	public boolean create(Category category) throws Exception {
		if (StringUtils.isBlank(category.getCategoryName())) {
			throw new InnerException("name cannot null", "category name cannot null and cannot empty!");
		}
		
		if (category.getDescription() == null) {
			throw new IllegalArgumentException("category description cannot null !");
		}
		
		DbShell shell = new DbShell(this.getCstmId());
		shell.BeginTransaction();
		try {
			// A parent id of 0 means top level and skips the lookup; any other parent id must
			// exist.
			int parent_id = category.getParentId();
			Category categoryParent = (parent_id == 0) ? null
					: CategoryTable.read(shell, parent_id);
			if ((parent_id != 0) && categoryParent == null) {
				throw new IllegalArgumentException("parent category["
						+ parent_id + "] not exists!");
			}

			// Names need to be unique only among siblings under the same parent, so the same name
			// may appear under two different parents.
			if (CategoryTable.exist(shell, parent_id, category.getCategoryName())) {
				throw new NameExistException("category name ["
						+ category.getCategoryName() + "] already exists!");
			}

			// 设置新素材类别ID
			int category_id = IDCreator.GenerateInt();
			// Draws random ids until one is found that is not already in the table.
			while (CategoryTable.exist(shell, category_id)) {
				category_id = IDCreator.GenerateInt();
			}
			category.setCategoryId(category_id);
			// Depth is one more than the parent's depth: a top-level category gets 1, and a child
			// of a depth-2 parent gets 3.
			category.setDepth(categoryParent == null ? 1 : categoryParent
					.getDepth() + 1);
			category.setChildNum(0);
			category.setCreateTime(new Date());
			category.setCreateUser(this.getUserName());
			CategoryTable.add(shell, category);

			if (parent_id != 0) {
				// The incremented count is clamped to at least 1: a stored -1 becomes 0 and is
				// then raised to 1.
				int childNum = categoryParent.getChildNum() + 1;
				categoryParent.setChildNum(childNum >= 1 ? childNum : 1);
				CategoryTable.modify(shell, categoryParent);
				// Top-level categories get no tree link; only a category with a parent is linked
				// under it.
				CategoryTreeTable.add(shell, category_id, parent_id);
			}

			shell.Commit();
			return true;

		} catch (Exception ex) {
			shell.Rollback();
			throw ex;
		}
	}

	/**
	 * Id 0 is rejected because create never assigns it as a real category.
	 */
	public boolean modify(Category category) throws Exception {
		if (category.getCategoryId() == 0) {
			throw new IllegalArgumentException("invale category id!");
		}

		if (StringUtils.isBlank(category.getCategoryName())) {
			throw new InnerException("name cannot null", "category name cannot null and cannot empty!");
		}
		
		if (category.getDescription() == null) {
			throw new IllegalArgumentException("category description cannot null !");
		}
		
		DbShell shell = new DbShell(this.getCstmId());
		shell.BeginTransaction();
		try {
			int category_id = category.getCategoryId();
			Category old = CategoryTable.read(shell, category_id);
			if (old == null) {
				throw new IllegalArgumentException("category["
						+ category_id + "] not exists!");
			}

			int parent_id = category.getParentId();
			// Sibling uniqueness is rechecked under the new parent whenever the name or the parent
			// changes. Moving "Images" from parent 5 to parent 7 therefore checks parent 7 even
			// though the name is unchanged.
			if (!category.getCategoryName().equals(old.getCategoryName())
					|| parent_id != old.getParentId()) {
				if (CategoryTable.exist(shell, category.getParentId(), category
						.getCategoryName()))
					throw new NameExistException("category name ["
							+ category.getCategoryName() + "] already exists!");
			}

			// 检查父类别是否有变化
			if (parent_id != old.getParentId()) {
				Category categoryParent = ((parent_id == 0) ? null
						: CategoryTable.read(shell, parent_id));
				if ((parent_id != 0) && categoryParent == null) {
					throw new IllegalArgumentException("new parent["
							+ parent_id + "] not exists!");
				}

				// 检查新的父类别是否是自身，如果不是，是否是自身子类
				if (parent_id != 0) {
					// Accepting itself or a descendant as the new parent would make a cycle in the
					// tree.
					if (parent_id == category_id
							|| CategoryTreeTable.exist(shell, parent_id,
									category_id)) {
						throw new IllegalArgumentException("invalid new parent["
								+ parent_id + "] category!");
					}
				}

				// 确定新的级别
				int newDepth = categoryParent == null ? 1 : categoryParent
						.getDepth() + 1;

				// 所有下级的级别同时改变
				if (old.getDepth() != newDepth) {
					// updateDepth receives a delta rather than an absolute depth. Moving a depth-3
					// category under a depth-1 parent gives newDepth 2, so -1 is applied.
					CategoryTable.updateDepth(shell, category_id, newDepth
							- old.getDepth());
				}
				category.setDepth(newDepth);

				// 更新子树
				CategoryTreeTable.removePath(shell, category_id);
				if (parent_id != 0)
					CategoryTreeTable.appendChildTree(shell, category_id,
							parent_id);
			} else {
				category.setDepth(old.getDepth());
			}

			// The child count and creation fields always come from the stored row, so the caller
			// cannot overwrite them.
			category.setChildNum(old.getChildNum());
			category.setCreateTime(old.getCreateTime());
			category.setCreateUser(old.getCreateUser());
			CategoryTable.modify(shell, category);

			// 改变旧的父类和新的父类的下级数目
			if (parent_id != old.getParentId()) {
				if (old.getParentId() != 0) {
					Category oldParent = CategoryTable.read(shell, old
							.getParentId());
					int childNum = oldParent.getChildNum() - 1;
					oldParent.setChildNum(childNum >= 0 ? childNum : 0);
					CategoryTable.modify(shell, oldParent);
				}

				if (parent_id != 0) {
					Category newParent = CategoryTable.read(shell, parent_id);
					int childNum = newParent.getChildNum() + 1;
					newParent.setChildNum(childNum >= 1 ? childNum : 1);
					CategoryTable.modify(shell, newParent);
				}
			}

			shell.Commit();
			return true;

		} catch (Exception ex) {
			shell.Rollback();
			throw ex;
		}
	}

	/**
	 * Descendants and their tree links are removed before the category itself. The parent's child
	 * count is then reduced by one, and never below 0.
	 */
	public boolean remove(int category_id) throws Exception {
		
		DbShell shell = new DbShell(this.getCstmId());
		shell.BeginTransaction();

		try {
			Category old = CategoryTable.read(shell, category_id);
			if (old == null) {
				throw new IllegalArgumentException("category["
						+ category_id + "] not exists!");
			}
			
			// 删除下级
			CategoryTable.removeChildren(shell, category_id);
			// Clears the tree links for this id, so no descendant lookup still finds it.
			CategoryTreeTable.remove(shell, category_id);

			// 删除自身
			CategoryTable.remove(shell, category_id);

			// 更新父类的下级数目
			if (old.getParentId() != 0) {
				Category oldParent = CategoryTable.read(shell, old.getParentId());
				int childNum = oldParent.getChildNum() - 1;
				oldParent.setChildNum(childNum >= 0 ? childNum : 0);
				CategoryTable.modify(shell, oldParent);
			}

			shell.Commit();
			return true;

		} catch (Exception ex) {
			shell.Rollback();
			throw ex;
		}
	}
}
