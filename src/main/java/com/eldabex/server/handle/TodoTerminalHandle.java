package com.eldabex.server.handle;

import com.eldabex.server.IUserInfo;
import com.eldabex.server.db.DbShell;
import com.eldabex.server.db.TodoTerminalTable;
import com.eldabex.server.model.TodoTerminal;

import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * 待办屏信息操作
 */
public class TodoTerminalHandle extends Handle {

    public TodoTerminalHandle(IUserInfo userInfo) {
    	super(userInfo);
    }

    public TodoTerminal read(long dev_id) {
    	return TodoTerminalTable.read(new DbShell(getCstmId()), dev_id);
    }

    public List<TodoTerminal> readAll(String sql, Map<String, Object> parameters) {
    	return TodoTerminalTable.readAll(new DbShell(getCstmId()), sql, parameters);
    }

    /**
     * Requires a non-zero device id, a non-blank name and a non-null description. The stored name
     * is trimmed, so "  lobby " is saved as "lobby".
     */
    public boolean create(TodoTerminal device) {
    	if(device.getDeviceId() == 0) {
    		throw new IllegalArgumentException("invale device id!");
    	}
    	if(StringUtils.isBlank(device.getDeviceName())) {
    		throw new IllegalArgumentException("device name cannot null and cannot empty!");
    	}
    	if(device.getDescription() == null) {
    		throw new IllegalArgumentException("device description cannot null !");
    	}
    
    	DbShell shell = new DbShell(getCstmId());
        shell.BeginTransaction();

        try {
            // The duplicate check runs inside the transaction, so its IllegalArgumentException is
            // caught below, triggers the rollback and reaches the caller wrapped in
            // RuntimeException.
            if (TodoTerminalTable.exist(shell, device.getDeviceId())) {
                throw new IllegalArgumentException(new StringBuilder("device [")
                	.append(device.getDeviceId()).append("] already exists!").toString());
            }

            device.setDeviceName(StringUtils.trimToEmpty(device.getDeviceName()));

            TodoTerminalTable.add(shell, device);
            shell.Commit();
            return true;
        } catch (Exception ex) {
            shell.Rollback();
            throw new RuntimeException(ex);
        }
    }
    
    public boolean modify(TodoTerminal device) {
    	if(device.getDeviceId() == 0) {
    		throw new IllegalArgumentException("invale device id!");
    	}
    	if(StringUtils.isBlank(device.getDeviceName())) {
    		throw new IllegalArgumentException("device name cannot null and cannot empty!");
    	}
    	if(device.getDescription() == null) {
    		throw new IllegalArgumentException("device description cannot null !");
    	}
    
    	DbShell shell = new DbShell(getCstmId());
        shell.BeginTransaction();

        try {
        	long dev_id = device.getDeviceId();
            TodoTerminal old = TodoTerminalTable.read(shell, dev_id);
            if(old == null) {
            	throw new IllegalArgumentException(new StringBuilder("device[")
            		.append(dev_id).append("] not exists!").toString());
            }
            
            device.setDeviceName(StringUtils.trimToEmpty(device.getDeviceName()));

            TodoTerminalTable.modify(shell, device);
            shell.Commit();
            return true;
        } catch (Exception ex) {
            shell.Rollback();
            throw new RuntimeException(ex);
        }
    }

    public boolean remove(long dev_id) {
    	if(dev_id == 0) {
    		throw new IllegalArgumentException("invale device id!");
    	}
    
    	DbShell shell = new DbShell(getCstmId());
        shell.BeginTransaction();

        try {
            // Reading first makes an unknown id fail with a not-exists error, so the transaction
            // is rolled back and nothing is removed.
            TodoTerminal old = TodoTerminalTable.read(shell, dev_id);
            if(old == null) {
            	throw new IllegalArgumentException(new StringBuilder("device[")
            		.append(dev_id).append("] not exists!").toString());
            }
            
            TodoTerminalTable.remove(shell, dev_id);
            shell.Commit();
            return true;
        } catch (Exception ex) {
            shell.Rollback();
            throw new RuntimeException(ex);
        }
    }
}
