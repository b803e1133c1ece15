/*
 * Creates, updates and deletes groups in a parent tree for the current customer, keeping each
 * group's depth, its parent's child count and the GroupTreeTable links in step. Parent id 0 marks
 * a top-level group. Each change runs in one DbShell transaction. Any failure inside it rolls back
 * and is rethrown wrapped in a RuntimeException, including the argument errors raised there. The
 * checks made before the transaction throw IllegalArgumentException directly.
 */
package com.eldabex.server.handle;

import com.eldabex.server.IDCreator;
import com.eldabex.server.IUserInfo;
import com.eldabex.server.db.DbShell;
import com.eldabex.server.db.GroupTable;
import com.eldabex.server.db.GroupTreeTable;
import com.eldabex.server.model.Group;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class GroupHandle extends Handle {

	public GroupHandle(IUserInfo userInfo) {
		super(userInfo);
	}
	
	/**
	 * Each read opens its own DbShell for the customer, outside any transaction.
	 */
	public Group read(int group_id){
		return GroupTable.read(new DbShell(getCstmId()), group_id);
	}
	
	public List<Group> readChildren(String sql, Map<String, Object> parameters){
		return GroupTable.readChildren(new DbShell(getCstmId()), sql, parameters);
	}
	
	public List<Group> readChildren(int group_id){
		return GroupTable.readChildren(new DbShell(getCstmId()), group_id);
	}
	

	public boolean create(Group group) {
		if(StringUtils.isBlank(group.getGroupName())){
			throw new IllegalArgumentException("group name cannot null and cannot empty!");
		} else if(group.getDescription() == null){
			throw new IllegalArgumentException("group description cannot null !");
		}
		
		DbShell db = new DbShell(getCstmId());
		db.BeginTransaction();
		try{
			int parent_id = group.getParentId();
			Group groupParent = parent_id == 0? null : GroupTable.read(db, parent_id);
			if(parent_id != 0 && groupParent == null){
				throw new IllegalArgumentException("parent group[" + parent_id + "] not exists!");
			}
			
			// Names need only be unique among siblings, because the check is scoped to parent_id.
			if(GroupTable.exist(db, parent_id, group.getGroupName())){
				throw new IllegalArgumentException("group name [" + group.getGroupName() + "] already exists!");
			}
			
			// Draws random ids until GroupTable reports one that is unused.
			int group_id = IDCreator.GenerateInt();
			while(GroupTable.exist(db, group_id)){
				group_id = IDCreator.GenerateInt();
			}
			
			group.setGroupId(group_id);
			// Depth counts from 1 at the top, so under a parent of depth 2 the new group gets
			// depth 3.
			group.setDepth(groupParent == null? 1 : groupParent.getDepth() + 1);
			group.setChildNum(0);
			group.setCreateTime(new Date());
			group.setCreateUser(getUserName());
			
			GroupTable.add(db, group);
			if(parent_id != 0){
				int childNum = groupParent.getChildNum() + 1;
				// The count is incremented and clamped to at least 1; top-level groups touch no
				// parent and get no tree link.
				groupParent.setChildNum(childNum >= 1? childNum : 1);
				GroupTable.modify(db, groupParent);
				
				GroupTreeTable.add(db, group_id, parent_id);
			}
			
			db.Commit();
			return true;
		}catch(Exception ex){
			db.Rollback();
			throw new RuntimeException(ex);
		}
	}



	public boolean modify(Group group) {
		if(group.getGroupId() == 0){
			throw new IllegalArgumentException("invale group id!");
		} else if(StringUtils.isBlank(group.getGroupName())){
			throw new IllegalArgumentException("group name cannot null and cannot empty!");
		} else if(group.getDescription() == null){
			throw new IllegalArgumentException("group description cannot null !");
		}
		
		DbShell db = new DbShell(getCstmId());
		db.BeginTransaction();
		try{
			int group_id = group.getGroupId();
			Group old = GroupTable.read(db, group_id);
			
			if(old == null){
				throw new IllegalArgumentException("group[" + group_id + "] not exists!");
			}
			
			int parent_id = group.getParentId();
			// Uniqueness is checked only when the name or the parent changes, so saving an
			// unchanged group does not collide with itself.
			if(!group.getGroupName().equals(old.getGroupName()) || parent_id != old.getParentId()){
				if(GroupTable.exist(db, group.getParentId(), group.getGroupName())){
					throw new IllegalArgumentException("group name [" + group.getGroupName() + "] already exists!");
				}
			}
			
			if(parent_id != old.getParentId()){
				Group groupParent = parent_id == 0? null : GroupTable.read(db, parent_id);
				if(parent_id != 0 && groupParent == null){
					throw new IllegalArgumentException("new parent[" + parent_id + "] not exists!");
				}
				
				// Rejects a new parent that equals the group, or one that
				// GroupTreeTable.exist(parent_id, group_id) reports.
				if(parent_id != 0 && (parent_id == group_id || GroupTreeTable.exist(db, parent_id, group_id))){
					throw new IllegalArgumentException("invalid new parent[" + parent_id + "] group!");
				}
				
				int newDepth = groupParent == null? 1 : groupParent.getDepth() + 1;
				if(old.getDepth() != newDepth){
					// updateDepth receives the difference: moving a depth-3 group to the top gives
					// newDepth 1 and passes -2.
					GroupTable.updateDepth(db, group_id, newDepth - old.getDepth());
				}
	
				group.setDepth(newDepth);
				
				// The group's tree links are dropped and rebuilt under the new parent; a move to
				// the top leaves none.
				GroupTreeTable.removePath(db, group_id);
				if(parent_id != 0){
					GroupTreeTable.appendChildTree(db, group_id, parent_id);
				}
			} else{
				group.setDepth(old.getDepth());
			}
			
			// Child count and creation data are kept from the stored row, so callers cannot change
			// them through modify.
			group.setChildNum(old.getChildNum());
			group.setCreateTime(old.getCreateTime());
			group.setCreateUser(old.getCreateUser());
			
			GroupTable.modify(db, group);
			
			// After the group itself is saved, the old parent's count drops, clamped at 0, and the
			// new parent's count rises, clamped at 1.
			if(parent_id != old.getParentId()){
				if(old.getParentId() != 0){
					Group oldParent = GroupTable.read(db, old.getParentId());
					int childNum = oldParent.getChildNum() - 1;
					oldParent.setChildNum(childNum >= 0? childNum : 0);
					GroupTable.modify(db, oldParent);
				}
				
				if(parent_id != 0){
					Group newParent = GroupTable.read(db, parent_id);
					int childNum = newParent.getChildNum() + 1;
					newParent.setChildNum(childNum >= 1? childNum : 1);
					GroupTable.modify(db, newParent);
				}
			}
			
			db.Commit();
			return true;
		}catch(Exception ex){
			db.Rollback();
			throw new RuntimeException(ex);
		}
	}


	public boolean remove(int group_id) {
		DbShell db = new DbShell(getCstmId());
		db.BeginTransaction();
		try{
			Group old = GroupTable.read(db, group_id);
			
			if(old == null){
				throw new IllegalArgumentException("group[" + group_id + "] not exists!");
			}
			
			// Children are removed before the tree links and the group row; the parent's count
			// then drops, clamped at 0.
			GroupTable.removeChildren(db, group_id);
			GroupTreeTable.remove(db, group_id);
			GroupTable.remove(db, group_id);
			
			if(old.getParentId() != 0){
				Group oldParent = GroupTable.read(db, old.getParentId());
				int childNum = oldParent.getChildNum() - 1;
				oldParent.setChildNum(childNum >= 0? childNum : 0);
				GroupTable.modify(db, oldParent);
			}
			
			db.Commit();
			return true;
		}catch(Exception ex){
			db.Rollback();
			throw new RuntimeException(ex);
		}
	}
	
}
