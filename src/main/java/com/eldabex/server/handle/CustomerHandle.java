/*
 * Administers customer records with a DbShell built without a customer id, unlike the per-customer
 * shells in Handle subclasses. create validates and trims the names, picks an unused id, inserts
 * the customer, runs UserTable.initDefault and adds a user named admin with id 511. remove has
 * each ReferenceCustomerTable clear that customer's rows before deleting the customer. Name and
 * short name are fixed after creation. resetAdminPassword repairs or recreates the admin user.
 * Each write is one transaction, rolled back on failure and rethrown as RuntimeException.
 */
package com.eldabex.server.handle;

import com.eldabex.server.IDCreator;
import com.eldabex.server.ISystemUserInfo;
import com.eldabex.server.db.CategoryTable;
import com.eldabex.server.db.CategoryTreeTable;
import com.eldabex.server.db.ConfigTable;
import com.eldabex.server.db.CustomerTable;
import com.eldabex.server.db.DbShell;
import com.eldabex.server.db.DemandProgramMainRect;
import com.eldabex.server.db.DemandProgramMusicTable;
import com.eldabex.server.db.DemandProgramTTSTable;
import com.eldabex.server.db.DemandProgramTable;
import com.eldabex.server.db.DemandRectTable;
import com.eldabex.server.db.DemandTaskTable;
import com.eldabex.server.db.ExceptionTable;
import com.eldabex.server.db.FileDustbinTable;
import com.eldabex.server.db.FileTable;
import com.eldabex.server.db.GroupTable;
import com.eldabex.server.db.GroupTreeTable;
import com.eldabex.server.db.KeyLogTable;
import com.eldabex.server.db.LoopProgramMainRect;
import com.eldabex.server.db.LoopProgramMusicTable;
import com.eldabex.server.db.LoopProgramTTSTable;
import com.eldabex.server.db.LoopProgramTable;
import com.eldabex.server.db.LoopRectTable;
import com.eldabex.server.db.LoopTaskTable;
import com.eldabex.server.db.PlayLogTable;
import com.eldabex.server.db.PluginProgramMainRect;
import com.eldabex.server.db.PluginProgramMusicTable;
import com.eldabex.server.db.PluginProgramTTSTable;
import com.eldabex.server.db.PluginProgramTable;
import com.eldabex.server.db.PluginRectTable;
import com.eldabex.server.db.PluginTaskTable;
import com.eldabex.server.db.RolePrivilegeTable;
import com.eldabex.server.db.RoleTable;
import com.eldabex.server.db.TerminalEventTable;
import com.eldabex.server.db.TerminalTable;
import com.eldabex.server.db.UserRoleTable;
import com.eldabex.server.db.UserTable;
import com.eldabex.server.db.reference.ReferenceCustomerTable;
import com.eldabex.server.model.Customer;
import com.eldabex.server.model.User;
import com.eldabex.server.query.Condition;
import com.eldabex.server.query.CustomerColumn;
import com.eldabex.server.query.Result;

import java.util.Date;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class CustomerHandle extends SystemHandle {
	public CustomerHandle(ISystemUserInfo systemUserInfo) {
		super(systemUserInfo);
	}

	public Customer read(int cstm_id) {
		return CustomerTable.read(new DbShell(), cstm_id);
	}

	public List<Customer> readAll() {
		return CustomerTable.readAll(new DbShell());
	}

	public Result<Customer> readPage(Condition<CustomerColumn> condition) {
		return CustomerTable.readPage(new DbShell(), condition);
	}

	/**
	 * Blank names are rejected before trimming. That guarantees the trimmed short name has at
	 * least one character, which the charAt(0) below relies on.
	 */
	public boolean create(Customer customer) {
		if (StringUtils.isBlank(customer.getCstmName()))
			throw new IllegalArgumentException("customer name cannot null or empty!");

		if (StringUtils.isBlank(customer.getShortName()))
			throw new IllegalArgumentException("short name cannot null or empty!");
		if (customer.getDescription() == null)
			throw new IllegalArgumentException("customer description cannot null!");

		String customer_name = StringUtils.trim(customer.getCstmName());
		String short_name = StringUtils.trim(customer.getShortName());

		{
			// Short name rule: the first character must be an ASCII letter or digit, and later
			// ones may also be ~ - _ or a dot. For example, "ab-1.x" passes, "-ab" fails on its
			// first character and "ab c" fails on the space.
			char c = short_name.charAt(0);
			if (!(('0' <= c && c <= '9') || ('a' <= c && c <= 'z') || ('A' <= c && c <= 'Z')))
				throw new IllegalArgumentException("invalid short_name!");

			int i = 0, length = short_name.length();
			for (i = 1; i < length; i++) {
				c = short_name.charAt(i);
				if (!(('0' <= c && c <= '9') || ('a' <= c && c <= 'z') || ('A' <= c && c <= 'Z') || c == '~'
						|| c == '-' || c == '_' || c == '.'))
					throw new IllegalArgumentException("invalid short_name!");
			}
		}

		DbShell shell = new DbShell();
		shell.BeginTransaction();
		try {
			// Both names must be unique across customers. These checks sit inside the transaction,
			// so a clash is rolled back and reaches the caller wrapped in RuntimeException.
			if (CustomerTable.nameExist(shell, customer_name))
				throw new IllegalArgumentException(new StringBuilder("customer name [").append(customer_name)
						.append("] already exists!").toString());
			if (CustomerTable.shortNameExist(shell, short_name))
				throw new IllegalArgumentException(new StringBuilder("short name [").append(short_name)
						.append("] already exists!").toString());

			// Keeps drawing ids from IDCreator until CustomerTable reports one not in use.
			int cstm_id = IDCreator.GenerateInt();
			while (CustomerTable.exist(shell, cstm_id))
				cstm_id = IDCreator.GenerateInt();

			customer.setCstmId(cstm_id);
			customer.setCstmName(customer_name);
			customer.setShortName(short_name);
			customer.setCreateTime(new Date());
			customer.setCreateUser(getUserName());

			CustomerTable.add(shell, customer);
			// The user rows are written in the same transaction as the customer row, so a failure
			// in any of them leaves no half-created customer.
			UserTable.initDefault(shell, cstm_id);

			// Every new customer gets a user named admin with the fixed id 511, which is the same
			// name and id that resetAdminPassword looks for.
			User user = new User();
			user.setUserId(511);
			user.setUserName("admin");
			user.setDescription("");
			user.setPassword(MD5.getMD5String("admin"));
			user.setCreateTime(new Date());
			UserTable.add(shell, cstm_id, user);

			shell.Commit();
			return true;
		} catch (Exception ex) {
			shell.Rollback();
			throw new RuntimeException(ex);
		}
	}

	public boolean modify(Customer customer) {
		if (customer.getCstmId() == 0)
			throw new IllegalArgumentException("invalid customer id!");
		if (StringUtils.isBlank(customer.getCstmName()))
			throw new IllegalArgumentException("customer name cannot null or empty!");

		if (StringUtils.isBlank(customer.getShortName()))
			throw new IllegalArgumentException("short name cannot null or empty!");
		if (customer.getDescription() == null)
			throw new IllegalArgumentException("customer description cannot null!");

		DbShell shell = new DbShell();
		shell.BeginTransaction();
		try {
			int cstm_id = customer.getCstmId();
			Customer customerOld = CustomerTable.read(shell, cstm_id);
			if (customerOld == null)
				throw new IllegalArgumentException(new StringBuilder("customer[").append(cstm_id)
						.append("] not exists!").toString());
			String customer_name = StringUtils.trim(customer.getCstmName());
			String old_customer_name = StringUtils.trim(customerOld.getCstmName());
			// Names are compared after trimming, so only surrounding whitespace may differ and any
			// other change is refused. The trimmed values are what get stored.
			if (!customer_name.equals(old_customer_name))
				throw new IllegalArgumentException("custormer name cannot change!");
			String short_name = StringUtils.trim(customer.getShortName());
			String old_short_name = StringUtils.trim(customerOld.getShortName());
			if (!short_name.equals(old_short_name))
				throw new IllegalArgumentException("short name cannot change!");

			customer.setCstmName(customer_name);
			customer.setShortName(short_name);
			// Creation time and user always come from the stored row, whatever the caller passed.
			customer.setCreateTime(customerOld.getCreateTime());
			customer.setCreateUser(customerOld.getCreateUser());
			CustomerTable.modify(shell, customer);
			shell.Commit();
			return true;
		} catch (Exception ex) {
			shell.Rollback();
			throw new RuntimeException(ex);
		}
	}

	public boolean remove(int cstm_id) {
		if (cstm_id == 0)
			throw new IllegalArgumentException("Invalid customer id!");

		DbShell shell = new DbShell();
		shell.BeginTransaction();
		try {
			Customer customer = CustomerTable.read(shell, cstm_id);
			if (customer == null)
				throw new IllegalArgumentException(new StringBuilder("customer[").append(cstm_id)
						.append("] not exists!").toString());

			// Each table clears this customer's rows in array order before the customer row itself
			// is deleted. Within each program family the music, TTS, main-rect and rect tables
			// come ahead of the program and task tables, and role privileges and user roles come
			// ahead of roles and users. Reordering changes which rows go first.
			ReferenceCustomerTable[] referenceCustomerTables = new ReferenceCustomerTable[] {
					new KeyLogTable(), new PlayLogTable(), new ExceptionTable(), new TerminalEventTable(),
					new TerminalTable(), new ConfigTable(), new PluginProgramMusicTable(),
					new PluginProgramTTSTable(), new PluginProgramMainRect(), new PluginRectTable(),
					new PluginProgramTable(), new PluginTaskTable(), new DemandProgramMusicTable(),
					new DemandProgramTTSTable(), new DemandProgramMainRect(), new DemandRectTable(),
					new DemandProgramTable(), new DemandTaskTable(), new LoopProgramMusicTable(),
					new LoopProgramTTSTable(), new LoopProgramMainRect(), new LoopRectTable(),
					new LoopProgramTable(), new LoopTaskTable(), new FileDustbinTable(), new FileTable(),
					new CategoryTreeTable(), new CategoryTable(), new GroupTreeTable(), new GroupTable(),
					new RolePrivilegeTable(), new UserRoleTable(), new RoleTable(), new UserTable() };
			for (ReferenceCustomerTable reference : referenceCustomerTables)
				reference.beforeCustomerRemove(shell, cstm_id);

			CustomerTable.remove(shell, cstm_id);

			shell.Commit();
			return true;
		} catch (Exception ex) {
			shell.Rollback();
			throw new RuntimeException(ex);
		}
	}

	public boolean resetAdminPassword(int cstm_id, String password) {
		if (cstm_id == 0)
			throw new IllegalArgumentException("invalid user id!");
		// A null password or one shorter than four characters is refused before any database work.
		if (password == null || password.length() < 4)
			throw new IllegalArgumentException("invalid user password!");

		DbShell shell = new DbShell();
		shell.BeginTransaction();
		try {
			Customer customer = CustomerTable.read(shell, cstm_id);
			if (customer == null)
				throw new IllegalArgumentException(new StringBuilder("customer[").append(cstm_id)
						.append("] not exists!").toString());

			// The stored value is the MD5 string of the new password, uppercased.
			password = MD5.getMD5String(password).toUpperCase();
			User user = UserTable.read(shell, cstm_id, "admin");
			// There are three cases. If an admin user already has id 511, it just gets the new
			// password. If an admin user has another id, it is removed and recreated as 511. If
			// there is no admin user, a new one is added as 511.
			if (user != null && user.getUserId() == 511) {
				user.setPassword(password);
				UserTable.modify(shell, cstm_id, user);
			} else {
				if (user != null)
					UserTable.remove(shell, cstm_id, user.getUserId());

				user = new User();
				user.setUserId(511);
				user.setUserName("admin");
				user.setDescription("");
				user.setPassword(password);
				user.setCreateTime(new Date());
				UserTable.add(shell, cstm_id, user);
			}

			shell.Commit();
			return true;
		} catch (Exception ex) {
			shell.Rollback();
			throw new RuntimeException(ex);
		}
	}

	/**
	 * Static, so it needs no handle instance. A device id of 0 is refused; any other id is looked
	 * up through CustomerTable with a DbShell built without a customer id.
	 */
	public static Customer getDeviceCustomer(long dev_id) {
		if (dev_id == 0)
			throw new IllegalArgumentException("invalid device id!");
		return CustomerTable.getDeviceCustomer(new DbShell(), dev_id);
	}
}
