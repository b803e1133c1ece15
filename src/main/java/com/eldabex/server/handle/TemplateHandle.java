/*
 * Serves template reads and changes for the current user's scope: every method opens a new DbShell
 * from getCstmId() and hands it to TemplateTable or SystemTemplateTable. Reads check only that the
 * id is nonzero or the category non-null before delegating. Writes validate input first, then run
 * their lookups and updates between BeginTransaction and Commit, calling Rollback on any
 * exception. create and both modify methods rethrow the original exception, while remove wraps it
 * in a RuntimeException.
 */
package com.eldabex.server.handle;

import com.eldabex.server.IDCreator;
import com.eldabex.server.IUserInfo;
import com.eldabex.server.InnerException;
import com.eldabex.server.NameExistException;
import com.eldabex.server.db.DbShell;
import com.eldabex.server.db.SystemTemplateTable;
import com.eldabex.server.db.TemplateRectImageTable;
import com.eldabex.server.db.TemplateRectTable;
import com.eldabex.server.db.TemplateTable;
import com.eldabex.server.model.SystemTemplate;
import com.eldabex.server.model.Template;
import com.eldabex.server.query.Condition;
import com.eldabex.server.query.Result;
import com.eldabex.server.query.TemplateColumn;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * 业务控制 - 模板
 *
 */
public class TemplateHandle extends Handle{

	public TemplateHandle(IUserInfo userInfo){
		super(userInfo);
	}

	/**
	 * 获取模板信息
	 * @param temp_id 模板ID
	 * @return 模板
	 */
	public Template read(int temp_id){
		// Id 0 is treated as unset and rejected before any database access.
		if(temp_id == 0){
			throw new IllegalArgumentException("invalid template id!");
		}
		return TemplateTable.read(new DbShell(getCstmId()), temp_id);
	}

	/**
	 * 获取系统模板信息
	 * @param temp_id 模板ID
	 * @return 模板
	 */
	public SystemTemplate readSystem(int temp_id){
		if(temp_id == 0){
			throw new IllegalArgumentException("invalid template id!");
		}
		return SystemTemplateTable.read(new DbShell(getCstmId()), temp_id);
	}

	/**
	 * 获取所有模板信息
	 * @return 模板列表
	 */
	public List<Template> readAll(){
		return TemplateTable.readAll(new DbShell(getCstmId()));
	}

	/**
	 * 获取分类的所有模板信息
	 * @param category 模板分类
	 * @return 模板列表
	 */
	public List<Template> readAll(String category){
		// Only null is rejected here; any non-null category string is passed to the query as
		// given.
		if(category == null){
			throw new IllegalArgumentException("invalid category!");
		}
		return TemplateTable.readAll(new DbShell(getCstmId()), category);
	}

	/**
	 * 获取模板分类的所有系统模板信息
	 * @param category 模板分类
	 * @return 系统模板列表
	 */
	public List<SystemTemplate> readAllSystem(String category){
		if(category == null){
			throw new IllegalArgumentException("invalid category!");
		}
		return SystemTemplateTable.readAll(new DbShell(getCstmId()), category);
	}

	/**
	 * 自定义获取模板信息
	 * @param sql SQL语句
	 * @param parameters SQL参数
	 * @return 模板信息
	 */
	public List<Template> readAll(String sql, Map<String, Object> parameters){
		// The caller supplies the SQL text and its named parameters; this method adds only the
		// shell built from getCstmId().
		return TemplateTable.readAll(new DbShell(getCstmId()), sql, parameters);
	}

	/**
	 * 自定义获取系统模板信息
	 * @param sql SQL语句
	 * @param parameters SQL参数
	 * @return 模板信息
	 */
	public List<SystemTemplate> readAllSystem(String sql, Map<String, Object> parameters){
		return SystemTemplateTable.readAll(new DbShell(getCstmId()), sql, parameters);
	}

	/**
	 * 根据请求读取分页数据
	 * @param condition 请求参数
	 * @return 分页数据
	 */
	public Result<Template> readPage(Condition<TemplateColumn> condition){
		return TemplateTable.readPage(new DbShell(getCstmId()), condition);
	}

	/**
	 * 获取所有模板的分类列表
	 * @return 分类列表
	 */
	public List<String> readAllCategorys(){
		return TemplateTable.readAllCategorys(new DbShell(getCstmId()));
	}

	/**
	 * 获取所有系统模板的分类列表
	 * @return 分类列表
	 */
	public List<String> readAllCategorysSystem(){
		return SystemTemplateTable.readAllCategorys(new DbShell(getCstmId()));
	}

	/**
	 * 新增模板信息
	 * @param template 模板
	 * @return 是否成功[true:成功;false:失败]
	 * @throws Exception
	 */
	public boolean create(Template template)
			throws Exception{

		// Name and category must contain non-whitespace text and the description must be non-null;
		// these checks throw before any transaction is opened.
		if(StringUtils.trimToNull(template.getTempName()) == null){
			throw new InnerException("name cannot null", "template name cannot null and cannot empty!");
		}
		if(StringUtils.trimToNull(template.getCategory()) == null){
			throw new InnerException("category cannot null", "template category cannot null and cannot empty!");
		}
		if(template.getTempDesc() == null){
			throw new IllegalArgumentException("template description cannot null !");
		}

		DbShell shell = new DbShell(getCstmId());

		shell.BeginTransaction();
		try{
			/* 验证模板名的唯一性 */
			if(TemplateTable.exist(shell, template.getTempName())){
				throw new NameExistException("template name [" + template.getTempName() + "] already exists!");
			}

			/* 生成模板ID */
			int template_id = IDCreator.GenerateInt();
			// Random ids are drawn until one not already in the template table is found, so a
			// collision costs another lookup rather than a failed insert.
			while(TemplateTable.exist(shell, template_id)){
				template_id = IDCreator.GenerateInt();
			}
			template.setTempId(template_id);
			// The generated id and creation time overwrite whatever the caller set on the object.
			template.setCreateTime(new Date());

			//添加用户名称
			template.setCreateUser("");
			TemplateTable.add(shell, template);//添加templateTable表信息

			shell.Commit();
		}catch(Exception ex){
			shell.Rollback();
			throw ex;
		}

		return true;
	}

	/**
	 * 修改模板内容
	 * @param temp_id 模板ID
	 * @param name 模板名
	 * @param desc 模板描述
	 * @return 是否成功[true:成功;false:失败]
	 * @throws Exception
	 */
	public boolean modify(int temp_id, String name, String desc)
			throws Exception{

		if(temp_id == 0){
			throw new IllegalArgumentException("invalid template id!");
		}
		// The trimmed name is assigned back to name, so both the duplicate check and the stored
		// value use it; for example "  Menu " is saved as "Menu".
		if((name = StringUtils.trimToNull(name)) == null){
			throw new InnerException("name cannot null", "template name cannot null or empty!");
		}

		DbShell shell = new DbShell(getCstmId());

		shell.BeginTransaction();
		try{
			Template old = TemplateTable.read(shell, temp_id);
			if(old == null){
				throw new IllegalArgumentException("invalid template!");
			}

			/* 验证模板重名 */
			String oldName = StringUtils.trim(old.getTempName());
			// Keeping the same name skips the existence check, so a template is never reported as
			// clashing with itself.
			if(!name.equals(oldName) && TemplateTable.exist(shell, name)){
				throw new NameExistException("role name [" + name + "] already exists!");
			}
			// Only description and name are copied onto the record read from the table; its other
			// fields are saved as read.
			old.setTempDesc(desc);
			old.setTempName(name);
			TemplateTable.modify(shell, old);

			shell.Commit();
		}catch(Exception ex){
			shell.Rollback();
			throw ex;
		}

		return true;
	}

	/**
	 * 修改模板信息
	 * @param template 模板
	 * @return 是否成功[true:成功;false:失败]
	 * @throws Exception
	 */
	public boolean modify(Template template)
			throws Exception{

		if(template.getTempId() == 0){
			throw new IllegalArgumentException("invalid template id!");
		}
		// Unlike the id-based overload, this one passes the caller's whole Template object to
		// TemplateTable.modify rather than the record read from the table.
		if(StringUtils.trimToNull(template.getTempName()) == null){
			throw new InnerException("name cannot null", "template name cannot null or empty!");
		}

		DbShell shell = new DbShell(getCstmId());

		shell.BeginTransaction();
		try{
			Template old = TemplateTable.read(shell, template.getTempId());
			if(old == null){
				throw new IllegalArgumentException("invalid template!");
			}

			/* 验证模板重名 */
			String name = StringUtils.trim(template.getTempName());
			String oldName = StringUtils.trim(old.getTempName());
			if(!name.equals(oldName) && TemplateTable.exist(shell, name)){
				throw new NameExistException("role name [" + name + "] already exists!");
			}
			TemplateTable.modify(shell, template);

			shell.Commit();
		}
		catch(Exception ex){
			shell.Rollback();
			throw ex;
		}

		return true;
	}

	/**
	 * 删除模板
	 * @param template_id 模板ID
	 * @return 是否成功[true:成功;false:失败]
	 */
	public boolean remove(int template_id){

		DbShell shell = new DbShell(getCstmId());
		shell.BeginTransaction();
		try{
			// Deletion runs images, then rects, then the template, all in one transaction, so a
			// failure at any step rolls back the earlier deletes.
			Template old = TemplateTable.read(shell, template_id);
			if(old == null){
				throw new IllegalArgumentException("Template[" + template_id + "] not exists!");
			}
			/* 删除图片 */
			TemplateRectImageTable.removeAll(shell, template_id);
			/* 删除区域 */
			TemplateRectTable.removeAll(shell, template_id);
			/* 删除模板 */
			TemplateTable.remove(shell, template_id);

			shell.Commit();
		}catch(Exception ex){

			shell.Rollback();

			// Every failure inside the try, including the not-found case above, reaches the caller
			// wrapped in an unchecked RuntimeException, so this method declares no checked
			// exceptions.
			throw new RuntimeException(ex);
		}

		return true;
	}

}
