/*
 * Reads and writes tb_kernel rows keyed by version string, with no filter by customer. Lookups by
 * version or name trim the argument and throw IllegalArgumentException on blank input before
 * running a named-parameter statement through DbShell. Rows come back through KernelMapper, so
 * each SELECT here lists the same seven columns. readPage pairs a whole-table count with
 * readAll(shell, condition).
 */
package com.eldabex.server.db;

import com.eldabex.server.model.Kernel;
import com.eldabex.server.query.Condition;
import com.eldabex.server.query.KernelColumn;
import com.eldabex.server.query.Result;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * 内核内容项数据表操作类
 */
public class KernelTable {

    /**
     * 判断Kernel是否存在
     * 
     * @param shell
     *            连接对象
     * @param version
     *            Kernel版本号
     * @return true：存在 false：不存在
     */
    public static boolean exist(DbShell shell, String version) {

        // trimToNull maps null, empty and all-space input to null, so "  " is rejected and " v1 "
        // is looked up as "v1".
        if ((version = StringUtils.trimToNull(version)) == null) {
            throw new IllegalArgumentException("kernel version cannot null!");
        }

        // LIMIT 0, 1 stops at the first match, since only presence matters.
        String sql = "SELECT 1 FROM tb_kernel WHERE VERSION=:VERSION LIMIT 0, 1";

        Map<String, Object> parameters = new HashMap<>();

        parameters.put("VERSION", version);

        return shell.queryExist(sql, parameters);
    }

    /**
     * Same presence check as exist but on NAME, with the name trimmed and blank input rejected the
     * same way.
     */
    public static boolean nameExist(DbShell shell, String name) {
        if ((name = StringUtils.trimToNull(name)) == null) {
            throw new IllegalArgumentException("kernel name cannot null!");
        }
        String sql = "SELECT 1 FROM tb_kernel WHERE NAME=:NAME LIMIT 0, 1";
        Map<String, Object> parameters = new HashMap<>();
        parameters.put("NAME", name);
        return shell.queryExist(sql, parameters);
    }

    /**
     * 读取Kernel记录
     * 
     * @param shell
     *            连接对象
     * @param version
     *            Kernel版本号
     * @return Kernel对象
     */
    public static Kernel read(DbShell shell, String version) {

        if ((version = StringUtils.trimToNull(version)) == null) {
            throw new IllegalArgumentException("kernel version cannot null!");
        }

        String sql = "SELECT VERSION, NAME, DESCP, SIZE, SUM, IMPORT_TIME, IMPORT_USER" + " FROM tb_kernel WHERE VERSION=:VERSION";

        Map<String, Object> parameters = new HashMap<>();

        parameters.put("VERSION", version);

        return shell.queryForObject(sql, parameters, new KernelMapper());
    }

    /**
     * 全表检索Kernel表记录
     * 
     * @param shell
     *            连接对象
     * @return Kernel对象列表
     */
    public static List<Kernel> readAll(DbShell shell) {

        String sql = "SELECT VERSION, NAME, DESCP, SIZE, SUM, IMPORT_TIME, IMPORT_USER" + " FROM tb_kernel ";

        // The parameters are null because this query has no placeholders.
        return shell.query(sql, null, new KernelMapper());
    }

    /**
     * Runs caller-supplied SQL directly on the underlying connection. That SQL must return every
     * column KernelMapper reads, or mapping fails.
     */
    public static List<Kernel> readAll(DbShell shell, String sql, Map<String, Object> parameters) {
        return shell.getConnection().query(sql, parameters, new KernelMapper());
    }

    /**
     * 带条件全表检索Kernel表记录
     * 
     * @param shell
     *            连接对象
     * @param condition
     *            查询条件
     * @return Kernel对象列表
     */
    public static List<Kernel> readAll(DbShell shell, Condition<KernelColumn> condition) {

        String sql = "SELECT VERSION, NAME, DESCP, SIZE, SUM, IMPORT_TIME, IMPORT_USER" + " FROM tb_kernel ";
        // Only the condition's ordering and paging clauses are appended, right after the table
        // name, so this pages through the whole table in the requested order.
        sql += condition.getOrderSql() + condition.getPageSql();

        return shell.query(sql, null, new KernelMapper());
    }

    public static Result<Kernel> readPage(DbShell shell, Condition<KernelColumn> condition) {
        String sql = "SELECT COUNT(1) AS TOTAL_NUM FROM tb_kernel ";
        // The count covers the whole table. When it is 0, the page query is skipped and the list
        // part of the result is null, not empty.
        int total = shell.queryForInt(sql, null);
        return new ResultImp<>(total, total > 0 ? readAll(shell, condition) : null);
    }

    /**
     * 新增一条Kernel记录
     * 
     * @param shell
     *            连接对象
     * @return INSERT记录条数
     * @throws IllegalArgumentException
     */
    public static int add(DbShell shell, Kernel kernel) {

        // Version and name are checked for blankness but bound untrimmed, unlike the lookups, so "
        // v1" would be stored with its space.
        if (StringUtils.isBlank(kernel.getKernelVersion())) {
            throw new IllegalArgumentException("invalid kernel version!");
        }

        if (StringUtils.isBlank(kernel.getKernelName())) {
            throw new IllegalArgumentException("kernel name cannot null!");
        }

        String sql = "INSERT INTO tb_kernel(" + " VERSION, NAME, DESCP, SIZE, SUM," + " IMPORT_TIME, IMPORT_USER)" + " VALUES(:VERSION, :NAME, :DESCP, :SIZE, :SUM,"
                + " :IMPORT_TIME, :IMPORT_USER)";

        Map<String, Object> parameters = new HashMap<>();

        parameters.put("VERSION", kernel.getKernelVersion());
        parameters.put("NAME", kernel.getKernelName());
        parameters.put("DESCP", kernel.getDescription());
        parameters.put("SIZE", kernel.getSize());
        parameters.put("SUM", kernel.getCheckSum());
        // The import time goes through DbUtils.NullTo1970 instead of being bound as it is.
        parameters.put("IMPORT_TIME", DbUtils.NullTo1970(kernel.getImportTime()));
        parameters.put("IMPORT_USER", kernel.getImportUser());

        return shell.insert(sql, parameters);
    }

    /**
     * 修改Kernel版本名称和描述
     * 
     * @param shell
     *            连接对象
     * @param kernel
     *            Kernel
     * @return UPDATE记录条数
     * @throws IllegalArgumentException
     */
    public static int modify(DbShell shell, Kernel kernel) {

        if (StringUtils.isBlank(kernel.getKernelVersion())) {
            throw new IllegalArgumentException("invalid kernel version!");
        }

        if (StringUtils.isBlank(kernel.getKernelName())) {
            throw new IllegalArgumentException("kernel name cannot null!");
        }

        // Only NAME and DESCP change. Size, checksum and import fields keep their stored values,
        // and VERSION serves only to pick the row.
        String sql = "UPDATE tb_kernel SET " + " NAME = :NAME, DESCP = :DESCP WHERE VERSION=:VERSION";

        Map<String, Object> parameters = new HashMap<>();

        parameters.put("VERSION", kernel.getKernelVersion());
        parameters.put("NAME", kernel.getKernelName());
        parameters.put("DESCP", kernel.getDescription());

        return shell.update(sql, parameters);
    }

    /**
     * 根据Kernel版本删除Kernel
     * 
     * @param shell
     *            连接对象
     * @param version
     *            Kernel版本号
     * @return DELETE记录条数
     * @throws IllegalArgumentException
     */
    public static int remove(DbShell shell, String version) {

        // Trimmed the same way as in exist, so the delete matches what exist and read find.
        if ((version = StringUtils.trimToNull(version)) == null) {
            throw new IllegalArgumentException("kernel version cannot null!");
        }

        String sql = "DELETE FROM tb_kernel WHERE VERSION=:VERSION";

        Map<String, Object> parameters = new HashMap<>();

        parameters.put("VERSION", version);

        return shell.delete(sql, parameters);
    }
}
