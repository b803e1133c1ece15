/*
 * Manages kernel package records in `KernelTable` and their files in `Storage`. The static reads
 * each open a fresh `DbShell`. `upload`, `modify` and `remove` validate arguments first, throwing
 * `IllegalArgumentException` directly. Each then runs begin, checks, table change, file operation
 * and commit in one `DbShell` transaction. Any exception inside that sequence triggers `Rollback`
 * and is rethrown wrapped in a `RuntimeException`, including the duplicate and not-found checks.
 */
package com.eldabex.server.handle;

import com.eldabex.server.ISystemUserInfo;
import com.eldabex.server.Storage;
import com.eldabex.server.db.DbShell;
import com.eldabex.server.db.KernelTable;
import com.eldabex.server.db.TerminalTable;
import com.eldabex.server.model.Kernel;
import com.eldabex.server.query.Condition;
import com.eldabex.server.query.KernelColumn;
import com.eldabex.server.query.Result;

import java.util.Date;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class KernelHandle extends SystemHandle {

    public KernelHandle(ISystemUserInfo systemUserInfo) {
        super(systemUserInfo);
    }

    /**
     * Trims the version; null or blank input is rejected before any database access.
     */
    public static Kernel read(String version) {
        if ((version = StringUtils.trimToNull(version)) == null) {
            throw new IllegalArgumentException("kernel version cannot null!");
        }
        return KernelTable.read(new DbShell(), version);
    }

    public static List<Kernel> readAll() {
        return KernelTable.readAll(new DbShell());
    }

    public static Result<Kernel> readPage(Condition<KernelColumn> condition) {
        return KernelTable.readPage(new DbShell(), condition);
    }

    /**
     * The version comes from the package file itself, not from the caller. Both version and name
     * must be unused. The checksum is stored as 0, and the importing user comes from
     * `getUserName`. The file is moved to the kernel path only after the insert, replacing any
     * file already there, and commit follows the move.
     */
    public boolean upload(String file_path, String name, String description) {
        if ((name = StringUtils.trimToNull(name)) == null) {
            throw new IllegalArgumentException("kernel name cannot null!");
        }
        if (description == null) {
            throw new IllegalArgumentException("kernel description cannot null!");
        }
        if (!Storage.existFile(file_path)) {
            throw new IllegalArgumentException("kernel file not exist!");
        }
        String version = PackageFile.getVersion(file_path);
        if ((version = StringUtils.trimToNull(version)) == null) {
            throw new IllegalArgumentException("invalid package file, version is null!");
        }

        DbShell shell = new DbShell();
        shell.BeginTransaction();
        try {
            if (KernelTable.exist(shell, version)) {
                throw new IllegalArgumentException("kernel version[" + version + "] already exists!");
            }
            if (KernelTable.nameExist(shell, name)) {
                throw new IllegalArgumentException("kernel name[" + name + "] already exists!");
            }

            Kernel kernel = new Kernel();
            kernel.setKernelVersion(version);
            kernel.setKernelName(name);
            kernel.setDescription(description);
            // The long file size is narrowed to int.
            kernel.setSize((int) Storage.getFileSize(file_path));
            kernel.setCheckSum(0L);
            kernel.setImportTime(new Date());
            kernel.setImportUser(getUserName());

            KernelTable.add(shell, kernel);

            String savePath = Storage.getKernelPath(version);
            if (Storage.existFile(savePath)) {
                Storage.deleteFile(savePath);
            }
            Storage.moveFile(file_path, savePath);

            shell.Commit();
            return true;
        } catch (Exception ex) {
            shell.Rollback();
            throw new RuntimeException(ex);
        }
    }

    /**
     * The version identifies the row. Size, checksum, import time and importing user are copied
     * from the stored row, overwriting whatever the caller's object held. The passed object is
     * modified in place.
     */
    public boolean modify(Kernel kernel) {
        if (StringUtils.isBlank(kernel.getKernelVersion())) {
            throw new IllegalArgumentException("kernel name cannot null or empty!");
        }
        if (StringUtils.isBlank(kernel.getKernelName())) {
            throw new IllegalArgumentException("kernel name cannot null or empty!");
        }
        if (kernel.getDescription() == null) {
            throw new IllegalArgumentException("kernel description cannot null!");
        }

        DbShell shell = new DbShell();
        String version = StringUtils.trim(kernel.getKernelVersion());
        String name = StringUtils.trim(kernel.getKernelName());

        shell.BeginTransaction();
        try {
            Kernel kernelOld = KernelTable.read(shell, version);
            if (kernelOld == null) {
                throw new IllegalArgumentException("kernel[" + version + "] not exists!");
            }
            String old_name = StringUtils.trim(kernelOld.getKernelName());
            // Keeping the same name skips the uniqueness check, which would otherwise match the
            // kernel itself.
            if (!name.equals(old_name) && KernelTable.nameExist(shell, name)) {
                throw new IllegalArgumentException("kernel name[" + name + "] already exists!");
            }

            kernel.setKernelVersion(version);
            kernel.setKernelName(name);
            kernel.setSize(kernelOld.getSize());
            kernel.setCheckSum(kernelOld.getCheckSum());
            kernel.setImportTime(kernelOld.getImportTime());
            kernel.setImportUser(kernelOld.getImportUser());

            KernelTable.modify(shell, kernel);

            shell.Commit();
            return true;
        } catch (Exception ex) {
            shell.Rollback();
            throw new RuntimeException(ex);
        }
    }

    /**
     * Refuses a version that is missing or still referenced by any terminal. The row is removed
     * first, then the stored file is deleted, all before commit.
     */
    public boolean remove(String version) {
        if ((version = StringUtils.trimToNull(version)) == null) {
            throw new IllegalArgumentException("kernel version cannot null!");
        }

        DbShell shell = new DbShell();

        shell.BeginTransaction();
        try {
            Kernel kernel = KernelTable.read(shell, version);
            if (kernel == null) {
                throw new IllegalArgumentException("kernel[" + version + "] not exists!");
            }
            if (TerminalTable.kernelUsed(shell, version)) {
                throw new IllegalArgumentException("kernel[" + version + "] is used by terminal!");
            }

            KernelTable.remove(shell, version);
            Storage.deleteFile(Storage.getKernelPath(version));

            shell.Commit();
            return true;
        } catch (Exception ex) {
            shell.Rollback();
            throw new RuntimeException(ex);
        }
    }

    /**
     * Trims the version and asks `TerminalTable` whether any terminal references it, outside any
     * transaction.
     */
    public boolean kernelUsed(String version) {
        if ((version = StringUtils.trimToNull(version)) == null) {
            throw new IllegalArgumentException("kernel version cannot null!");
        }
        DbShell shell = new DbShell();
        return TerminalTable.kernelUsed(shell, version);
    }

    public boolean exist(String version) {
        // The argument is matched against kernel versions through exist, untrimmed.
        return KernelTable.exist(new DbShell(), version);
    }

}
