package com.eldabex.server.handle;

import com.eldabex.server.IDCreator;
import com.eldabex.server.IUserInfo;
import com.eldabex.server.db.ConfigTable;
import com.eldabex.server.db.DbShell;
import com.eldabex.server.db.TerminalTable;
import com.eldabex.server.model.Config;
import com.eldabex.server.query.Condition;
import com.eldabex.server.query.ConfigColumn;
import com.eldabex.server.query.Result;

import java.util.Date;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class ConfigHandle extends Handle {
	public ConfigHandle(IUserInfo userInfo) {
		super(userInfo);
	}

	public Config read(int config_id) {
		return ConfigTable.read(new DbShell(getCstmId()), config_id);
	}

	public List<Config> readAll() {
		return ConfigTable.readAll(new DbShell(getCstmId()));
	}

	public Result<Config> readPage(Condition<ConfigColumn> condition) {
		return ConfigTable.readPage(new DbShell(getCstmId()), condition);
	}

	/**
	 * These checks run before the transaction opens, so they fail as plain
	 * IllegalArgumentException. The duplicate-name check further down is inside the try, so it
	 * reaches the caller wrapped in RuntimeException.
	 */
	public boolean create(Config config) {
		if (StringUtils.isBlank(config.getConfigName()))
			throw new IllegalArgumentException("config name cannot null or empty!");

		if (config.getDescription() == null)
			throw new IllegalArgumentException("config description cannot null!");

		if (StringUtils.isBlank(config.getTodoXml()))
			throw new IllegalArgumentException("config cannot null!");

		int config_id = 0;
		DbShell shell = new DbShell(getCstmId());
		shell.BeginTransaction();
		try {
			String name = StringUtils.trim(config.getConfigName());
			// The name is trimmed before the uniqueness test and stored trimmed, so " a " and "a"
			// count as the same name.
			if (ConfigTable.exist(shell, name))
				throw new IllegalArgumentException(new StringBuilder("config name [").append(name).append("] already exists!").toString());

			// Keeps drawing ids from IDCreator until ConfigTable reports one unused, inside the
			// same transaction as the insert.
			config_id = IDCreator.GenerateInt();
			while (ConfigTable.exist(shell, config_id))
				config_id = IDCreator.GenerateInt();

			config.setConfigId(config_id);
			config.setConfigName(name);
			// A new config has no checked content yet. configXml starts empty and modifyState 1
			// marks it as pending, which check() requires before it will proceed.
			config.setConfigXml("");
			config.setModifyState(1);
			config.setVersion(VersionUtils.defaultVersion());
			config.setCreateTime(new Date());
			config.setCreateUser(getUserName());

			ConfigTable.add(shell, config);

			shell.Commit();
			return true;
		} catch (Exception ex) {
			shell.Rollback();
			throw new RuntimeException(ex);
		}
	}

	public boolean modify(Config config) {
		if (config.getConfigId() == 0)
			throw new IllegalArgumentException("invalid config!");

		if (StringUtils.isBlank(config.getConfigName()))
			throw new IllegalArgumentException("config name cannot null or empty!");

		if (config.getDescription() == null)
			throw new IllegalArgumentException("config description cannot null!");

		if (StringUtils.isBlank(config.getTodoXml()))
			throw new IllegalArgumentException("config cannot null!");

		DbShell shell = new DbShell(getCstmId());
		shell.BeginTransaction();
		try {
			int config_id = config.getConfigId();
			Config configOld = ConfigTable.read(shell, config_id);
			if (configOld == null)
				throw new IllegalArgumentException(new StringBuilder("config[").append(config_id).append("] not exists!").toString());

			String name = StringUtils.trim(config.getConfigName());
			String oldName = StringUtils.trim(configOld.getConfigName());
			// The clash test only runs when the trimmed name changes, so saving a config under its
			// own name does not fail as a duplicate.
			if (!name.equals(oldName))
				if (ConfigTable.exist(shell, name))
					throw new IllegalArgumentException(new StringBuilder("task name [").append(name).append("] already exists!").toString());

			config.setConfigId(config_id);
			config.setConfigName(name);
			config.setConfigXml(configOld.getConfigXml());
			if (config.getTodoXml().equals(configOld.getConfigXml()))
				config.setModifyState(0);
			else
				config.setModifyState(1);
			config.setVersion(configOld.getVersion());
			config.setCreateTime(configOld.getCreateTime());
			config.setCreateUser(configOld.getCreateUser());

			ConfigTable.modify(shell, config);

			shell.Commit();
			return true;
		} catch (Exception ex) {
			shell.Rollback();
			throw new RuntimeException(ex);
		}
	}

	public boolean remove(int config_id) {
		if (config_id == 0)
			throw new IllegalArgumentException("Invalid config id!");

		DbShell shell = new DbShell(getCstmId());
		shell.BeginTransaction();
		try {
			Config config = ConfigTable.read(shell, config_id);
			if (config == null)
				throw new IllegalArgumentException(new StringBuilder("config[").append(config_id).append("] not exists!").toString());

			// A config that TerminalTable reports as used is refused with IllegalStateException,
			// which surfaces wrapped in RuntimeException after the rollback.
			if (TerminalTable.configUsed(shell, config_id))
				throw new IllegalStateException(new StringBuilder("config[").append(config_id).append("] is used!").toString());

			ConfigTable.remove(shell, config_id);

			shell.Commit();
			return true;
		} catch (Exception ex) {
			shell.Rollback();
			throw new RuntimeException(ex);
		}
	}

	public Config check(int config_id) {
		if (config_id == 0)
			throw new IllegalArgumentException("Invalid config id!");

		DbShell shell = new DbShell(getCstmId());
		shell.BeginTransaction();
		try {
			Config config = ConfigTable.read(shell, config_id);
			if (config == null)
				throw new IllegalArgumentException(new StringBuilder("config[").append(config_id).append("] not exists!").toString());
			if (config.getModifyState() == 0)
				throw new IllegalArgumentException(new StringBuilder("invalid[").append(config_id).append("] check state!").toString());

			config.setConfigXml(config.getTodoXml());
			config.setModifyState(0);
			config.setVersion(VersionUtils.UpgradeVersion(config.getVersion()));

			ConfigTable.modify(shell, config);

			shell.Commit();

			// The notification runs only after Commit, and any exception it throws is discarded,
			// so a failed notify never undoes the check.
			try {
				MessageServer messageServer = new MessageServer();
				messageServer.configChanged(config_id);
			} catch (Exception ex) {
			}

			// Returns a fresh read of the row rather than the in-memory object, so the caller sees
			// what ConfigTable stored.
			return ConfigTable.read(shell, config_id);
		} catch (Exception ex) {
			shell.Rollback();
			throw new RuntimeException(ex);
		}
	}
}
