/*
 * Manages app package records and their stored files. The static reads each open a fresh DbShell
 * with no customer id. upload, modify and remove each open a shell, begin a transaction and
 * validate inside it. On any exception they roll back and rethrow it wrapped in a
 * RuntimeException. upload takes the version from the package file itself, inserts the row and
 * then moves the file to its storage path before committing. remove refuses while a terminal still
 * uses the version, and deletes both the row and the file.
 */
package com.eldabex.server.handle;

import com.eldabex.server.ISystemUserInfo;
import com.eldabex.server.Storage;
import com.eldabex.server.db.AppTable;
import com.eldabex.server.db.DbShell;
import com.eldabex.server.db.TerminalTable;
import com.eldabex.server.model.App;
import com.eldabex.server.query.AppColumn;
import com.eldabex.server.query.Condition;
import com.eldabex.server.query.Result;

import java.util.Date;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class AppHandle extends SystemHandle {

	public AppHandle(ISystemUserInfo systemUserInfo) {
		super(systemUserInfo);
	}

	/**
	 * Trims the version first, so " 1.0 " and "1.0" look up the same row; a blank version is
	 * rejected before any query.
	 */
	public static App read(String app_version) {
		if ((app_version = StringUtils.trimToNull(app_version)) == null)
			throw new IllegalArgumentException("app version cannot null!");
		return AppTable.read(new DbShell(), app_version);
	}
	
	public static List<App> readAll() {
		return AppTable.readAll(new DbShell());
	}
	
	public static Result<App> readPage(Condition<AppColumn> condition) {
		return AppTable.readPage(new DbShell(), condition);
	}

	/**
	 * Unlike read and remove, passes the version exactly as given, with no trimming and no null
	 * check.
	 */
	public boolean exists(String app_version) {
		return AppTable.exist(new DbShell(), app_version);
	}

	/**
	 * The caller supplies only the name and description, because the version is read out of the
	 * package file. A description may be empty but not null, and the file must already exist in
	 * storage.
	 */
	public boolean upload(String file_path, String app_name,String description) {
		if ((app_name = StringUtils.trimToNull(app_name)) == null)
			throw new IllegalArgumentException("app name cannot null!");

		if (description == null)
			throw new IllegalArgumentException("app description cannot null!");

		if (!Storage.existFile(file_path))
			throw new IllegalArgumentException("app file not exist!");
		
		String app_version = PackageFile.getVersion(file_path);
		if ((app_version = StringUtils.trimToNull(app_version)) == null)
			throw new IllegalArgumentException("invalid package file, version is null!");

		DbShell shell = new DbShell();
		shell.BeginTransaction();
		try {
			// Both the version and the name must be new; these checks run inside the transaction,
			// so a duplicate rolls back before anything is written.
			if (AppTable.exist(shell, app_version))
				throw new IllegalArgumentException("app version["
						+ app_version + "] already exists!");

			if (AppTable.nameExist(shell, app_name))
				throw new IllegalArgumentException("app name["
						+ app_name + "] already exists!");

			App app = new App();
			app.setAppVersion(app_version);
			app.setAppName(app_name);
			app.setDescription(description);
			// The size comes from the uploaded file and is stored as an int, and the checksum is
			// stored as 0.
			app.setSize((int) Storage.getFileSize(file_path));
			app.setCheckSum(0L);
			app.setImportTime(new Date());
			app.setImportUser(this.getUserName());
			AppTable.add(shell, app);

			String save_path = Storage.getAppPath(app_version);
			// Any file already sitting at the target path is deleted first, so the move places the
			// uploaded file there.
			if (Storage.existFile(save_path))
				Storage.deleteFile(save_path);
			
			// The move runs after the row insert but before the commit, so if the move throws, the
			// inserted row is rolled back.
			Storage.moveFile(file_path, save_path);

			shell.Commit();
			return true;

		} catch (Exception ex) {
			shell.Rollback();
			throw new RuntimeException(ex);
		}
	}

	/**
	 * Updates only the name and description. The version identifies the row, while size, checksum,
	 * import time and import user are copied from the stored record, so caller-supplied values for
	 * those fields are ignored.
	 */
	public boolean modify(App app) {
		if (StringUtils.isBlank(app.getAppVersion()))
			throw new IllegalArgumentException(
					"app name cannot null or empty!");

		if (StringUtils.isBlank(app.getAppName()))
			throw new IllegalArgumentException(
					"app name cannot null or empty!");

		if (app.getDescription() == null)
			throw new IllegalArgumentException("app description cannot null!");

		DbShell shell = new DbShell();
		// The trimmed values are written back into app below, so the stored version and name carry
		// no surrounding whitespace.
		String app_version = StringUtils.trim(app.getAppVersion());
		String app_name = StringUtils.trim(app.getAppName());
		shell.BeginTransaction();
		try {
			App app_old = AppTable.read(shell, app_version);
			if (app_old == null) {
				throw new IllegalArgumentException("app["  + app_version + "] not exists!");
			}

			// Uniqueness is checked only when the name actually changes. For example, keeping
			// "Player" skips the check, which would otherwise find the app's own row; renaming to
			// "Viewer" queries nameExist.
			String old_name = StringUtils.trim(app_old.getAppName());
			if (!app_name.equals(old_name)) {
				if (AppTable.nameExist(shell, app_name))
					throw new IllegalArgumentException("app name["
							+ app_name + "] already exists!");
			}

			app.setAppVersion(app_version);
			app.setAppName(app_name);
			app.setSize(app_old.getSize());
			app.setCheckSum(app_old.getCheckSum());		
			app.setImportTime(app_old.getImportTime());
			app.setImportUser(app_old.getImportUser());					
			AppTable.modify(shell, app);

			shell.Commit();
			return true;

		} catch (Exception ex) {
			shell.Rollback();
			throw new RuntimeException(ex);
		}
	}

	/**
	 * The version must exist and must not be used by any terminal. The row is deleted first and
	 * then the file, both before the commit, so a failed file delete rolls the row back.
	 */
	public boolean remove(String app_version) {
		if ((app_version = StringUtils.trimToNull(app_version)) == null)
			throw new IllegalArgumentException("app version cannot null!");

		DbShell shell = new DbShell();
		shell.BeginTransaction();
		try {
			App app = AppTable.read(shell, app_version);
			if (app == null) {
				throw new IllegalArgumentException("app["  + app_version + "] not exists!");
			}

			if (TerminalTable.appUsed(shell, app_version))
				throw new IllegalArgumentException("app["  + app_version + "] is used by terminal!");

			AppTable.remove(shell, app_version);
			Storage.deleteFile(Storage.getAppPath(app_version));
			shell.Commit();
			return true;

		} catch (Exception ex) {
			shell.Rollback();
			throw new RuntimeException(ex);
		}
	}
	
	/**
	 * A one-off check outside any transaction, so the answer can change before a later remove
	 * runs.
	 */
	public boolean appUsed(String app_version) {
		if ((app_version = StringUtils.trimToNull(app_version)) == null)
			throw new IllegalArgumentException("app version cannot null!");
		
		DbShell shell = new DbShell();
		return TerminalTable.appUsed(shell, app_version);
	}

}
