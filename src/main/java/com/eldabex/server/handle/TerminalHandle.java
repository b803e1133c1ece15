package com.eldabex.server.handle;

import com.eldabex.server.IUserInfo;
import com.eldabex.server.InnerException;
import com.eldabex.server.db.CityTable;
import com.eldabex.server.db.CustomerTable;
import com.eldabex.server.db.DbShell;
import com.eldabex.server.db.ExceptionTable;
import com.eldabex.server.db.GroupTable;
import com.eldabex.server.db.KeyLogTable;
import com.eldabex.server.db.PlayLogTable;
import com.eldabex.server.db.TerminalEventTable;
import com.eldabex.server.db.TerminalTable;
import com.eldabex.server.db.TodoTerminalTable;
import com.eldabex.server.db.reference.ReferenceTerminalTable;
import com.eldabex.server.model.Terminal;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * 终端管理
 */
public class TerminalHandle extends Handle {
    public TerminalHandle(IUserInfo userInfo) {
        super(userInfo);
    }

    //region ======终端读取======

    /**
     * 读取终端设备
     */
    public Terminal read(long dev_id){
        return TerminalTable.read(new DbShell(getCstmId()), dev_id);
    }

    /**
     * 根据sql查找设备
     */
    public List<Terminal> readAll(String sql, Map<String, Object> parameters) {
        return TerminalTable.readAll(new DbShell(getCstmId()), sql, parameters);
    }

    /**
     * 获取子节点终端列表
     * @param sql   包含模板的sql转换语句
     * @param parameters    sql转换语句中用到的参数
     */
    public List<Terminal> readChildren(String sql, Map<String, Object> parameters){
        // Runs the same TerminalTable.readAll query as readAll; the caller's sql decides which
        // children are returned.
        return TerminalTable.readAll(new DbShell(getCstmId()), sql, parameters);
    }

    //endregion

    //region ======终端添加======

    /**
     * 添加非待检测终端
     */
    public boolean create(Terminal device){
        return create(device, false);
    }

    /**
     * 添加待检测终端
     * @param device    设备实体
     */
    public boolean createFromTodo(Terminal device){
        return create(device, true);
    }

    /**
     * 添加终端
     */
    protected boolean create(Terminal device, boolean fromTodo){
        // These checks run before the transaction opens. A blank name raises InnerException, while
        // a null description, unlike an empty one, raises IllegalArgumentException.
        if (device.getDeviceId()==0){
            throw new IllegalArgumentException("invale device id!");
        }

        if (StringUtils.isBlank(device.getDeviceName())){
            throw new InnerException("name cannot null", "device name cannot null and cannot empty!");
        }

        if (device.getDescription()==null){
            throw new IllegalArgumentException("device description cannot null !");
        }

        DbShell shell = new DbShell(getCstmId());
        shell.BeginTransaction();
        // Every failure in this block, including the InnerException for a duplicate device, is
        // rolled back and rethrown wrapped in RuntimeException.
        try {
            // 待检测终端存在性检查
            if (fromTodo){
                if (!TodoTerminalTable.exist(shell, device.getDeviceId())){
                    throw new IllegalArgumentException("todo device["+device.getDeviceId()+"] not exist!");
                }
            }

            // 终端存在性检查
            if (TerminalTable.exist(shell, device.getDeviceId())){
                throw new InnerException("device already exists", "device ["+ device.getDeviceId() +"] already exists!");
            }

            // 组存在性检查
            int group_id = device.getGroupId();
            // A group or city id of 0 is accepted without a lookup; any other value must exist.
            if (group_id != 0 && !GroupTable.exist(shell, group_id)){
                throw new IllegalArgumentException("group["+ group_id +"] not exists!");
            }

            // 城市存在性检查
            int city_id = device.getCityId();
            if (city_id != 0 && !CityTable.exist(shell, city_id)){
                throw new IllegalArgumentException("city["+ city_id +"] not exists!");
            }

            // The name was already checked non-blank, so trimming leaves a non-empty value. Create
            // time and user are set here and override whatever the caller supplied.
            device.setDeviceName(StringUtils.trimToEmpty(device.getDeviceName()));
            device.setCreateTime(new Date());
            device.setCreateUser(getUserName());

            TerminalTable.add(shell, device);

            // The to-do row is removed only after the insert succeeds, and the customer terminal
            // count is updated last, all inside the same transaction.
            if (fromTodo){
                TodoTerminalTable.remove(shell, device.getDeviceId());
            }

            CustomerTable.updateTerminalCount(shell, getCstmId());

            shell.Commit();
            return true;
        } catch (Exception ex){
            shell.Rollback();
            throw new RuntimeException(ex);
        }
    }

    //endregion

    //region ======终端修改======

    /**
     * 终端修改
     */
    public boolean modify(Terminal device) throws Exception {
        if (device.getDeviceId()==0){
            throw new IllegalArgumentException("invale device id!");
        }

        if (StringUtils.isBlank(device.getDeviceName())){
            throw new InnerException("name cannot null", "device name cannot null and cannot empty!");
        }

        if (device.getDescription()==null){
            throw new IllegalArgumentException("device description cannot null !");
        }

        DbShell shell = new DbShell(getCstmId());
        shell.BeginTransaction();
        try {
            long dev_id = device.getDeviceId();
            Terminal old = TerminalTable.read(shell, dev_id);
            if (old == null){
                throw new IllegalArgumentException("device["+dev_id+"] not exists!");
            }

            // 组存在性检查
            int group_id = device.getGroupId();
            // Group and city are looked up only when they change to a non-zero value, so an
            // unchanged id passes even if its group or city has since gone.
            if (group_id != old.getGroupId() && group_id != 0 &&!GroupTable.exist(shell, group_id)){
                throw new IllegalArgumentException("group["+ group_id +"] not exists!");
            }

            // 城市存在性检查
            int city_id = device.getCityId();
            if (city_id != old.getCityId() && city_id != 0 && !CityTable.exist(shell, city_id)){
                throw new IllegalArgumentException("city["+ city_id +"] not exists!");
            }

            // Each of the device's schedule values must be non-null because equals is called on
            // them. Any difference sets the version to VersionUtils.UpgradeVersion of the stored
            // version; otherwise the caller's scheduleVersion is kept.
            if (!device.getRestSchedule().equals(old.getRestSchedule()) ||
                    !device.getDemandSchedule().equals(old.getDemandSchedule()) ||
                    !device.getRestSchedule().equals(old.getRestSchedule()) ||
                    !device.getCaptureSchedule().equals(old.getCaptureSchedule()) ||
                    !device.getStandBySchedule().equals(old.getStandBySchedule())){
                device.setScheduleVersion(VersionUtils.UpgradeVersion(old.getScheduleVersion()));
            }

            device.setDeviceName(StringUtils.trimToEmpty(device.getDeviceName()));
            TerminalTable.modify(shell, device);

            shell.Commit();

            // The notice is sent only after the commit, so the change is stored before the message
            // goes out. The device's scheduleVersion and subtitle must be non-null here too.
            if (device.getCityId() != old.getCityId() ||
                    device.getGroupId() != old.getGroupId() ||
                    device.getAssignAppVersion() != old.getAssignAppVersion() ||
                    device.getAssignKernelVersion() != old.getAssignKernelVersion() ||
                    device.getAssignConfigId() != old.getAssignConfigId() ||
                    device.getAssignLoopTaskId() != old.getAssignLoopTaskId() ||
                    device.getAssignDemandTaskId() != old.getAssignDemandTaskId() ||
                    device.getAssignPluginTaskId() != old.getAssignPluginTaskId() ||
                    !device.getScheduleVersion().equals(old.getScheduleVersion()) ||
                    !device.getSubtitle().equals(old.getSubtitle())){
                // Failures to notify are swallowed, so the method still returns true once the
                // commit has happened.
                try {
                    MessageServer messageServer = new MessageServer();
                    messageServer.noticeAssignChanged(device.getDeviceId());
                } catch (Exception ex){
                    // 不抛出异常
                }
            }
            return true;
        } catch (Exception ex){
            // Unlike create and remove, this rethrows the original exception without wrapping,
            // matching the throws Exception clause.
            shell.Rollback();
            throw ex;
    }
    }

    //endregion

    //region ======终端删除======

    /**
     * 终端删除
     */
    public boolean remove(long dev_id){
        if (dev_id==0)
            throw new IllegalArgumentException("invale device id!");

        DbShell shell = new DbShell(getCstmId());
        shell.BeginTransaction();
        try {
            Terminal old = TerminalTable.read(shell, dev_id);
            if (old == null){
                throw new IllegalArgumentException("device["+dev_id+"] not exists!");
            }

            // 处理删除终端前的其他表的引用数据
            ReferenceTerminalTable[] referenceTerminalTables = new ReferenceTerminalTable[]{
                new KeyLogTable(),
                new PlayLogTable(),
                new ExceptionTable(),
                new TerminalEventTable()
            };

            // Each referencing table gets beforeTerminalRemove in array order (KeyLogTable,
            // PlayLogTable, ExceptionTable, then TerminalEventTable) before the terminal row is
            // deleted, all within the same transaction.
            if (referenceTerminalTables != null && referenceTerminalTables.length > 0){
                for (ReferenceTerminalTable referenceTerminalTable : referenceTerminalTables) {
                    referenceTerminalTable.beforeTerminalRemove(shell, dev_id);
                }
            }

            TerminalTable.remove(shell, dev_id);

            // The count refresh runs after the delete inside the same transaction and commits or
            // rolls back with it.
            CustomerTable.updateTerminalCount(shell, getCstmId());

            shell.Commit();
            return true;
        } catch (Exception ex){
            shell.Rollback();
            throw new RuntimeException(ex);
        }
    }

    /**
     * Static and outside any transaction, it builds a DbShell with no customer id and returns the
     * int from TerminalTable.updateAliveInterval; only a zero device id is rejected.
     */
    public static int updateAliveInterval(long dev_id, int alive_interval){
        if (dev_id == 0){
            throw new IllegalArgumentException("invale device id!");
        }

        return TerminalTable.updateAliveInterval(new DbShell(), dev_id, alive_interval);
    }

    //endregion

    public int getTerminalCount(){
        // Any exception yields 0, so a return of 0 does not tell an empty result from a failed
        // query; the three getters below behave the same way.
        try {
            return TerminalTable.readTerminalCount(new DbShell(getCstmId()));
        } catch (Exception ex){

        }
        return 0;
    }

    public  int getOnlineTerminalCount(){
        try {
            return TerminalTable.readOnlineTerminalCount(new DbShell(getCstmId()));
        } catch (Exception ex){

        }
        return 0;
    }

    public int getTaskNullTerminalCount(){
        try {
            return TerminalTable.readTaskNullTerminalCount(new DbShell(getCstmId()));
        } catch (Exception ex){
        }
        return 0;
    }

    public int getTaskNotUpdateTerminalCount(){
        try {
            return TerminalTable.readTaskNotUpdateTerminalCount(new DbShell(getCstmId()));
        } catch (Exception ex){
        }
        return 0;
    }
}
