/*
 * Manages the rectangular areas on a template, each keyed by template id and rect id and stacked
 * by an integer layer. Reads validate nonzero ids and delegate to TemplateRectTable with a fresh
 * DbShell from getCstmId(). create, modify and remove each check input, then, in one transaction,
 * confirm the template or rect exists, check the name and bounds, and call adjustLayer on
 * neighbouring layers before saving. Only create rethrows the original exception; modify and
 * remove wrap it after Rollback.
 */
package com.eldabex.server.handle;

import com.eldabex.server.IDCreator;
import com.eldabex.server.IUserInfo;
import com.eldabex.server.db.DbShell;
import com.eldabex.server.db.TemplateRectImageTable;
import com.eldabex.server.db.TemplateRectTable;
import com.eldabex.server.db.TemplateTable;
import com.eldabex.server.model.Rect;
import com.eldabex.server.model.Template;
import com.eldabex.server.model.TextRect;

import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * 业务控制 - 模板区域
 *
 */
public class TemplateRectHandle extends Handle{

	public TemplateRectHandle(IUserInfo userInfo){
		super(userInfo);
	}

	/**
	 * 获取模板区域信息
	 * @param temp_id 模板ID
	 * @param rect_id 区域ID
	 * @return 模板区域
	 */
	public Rect read(int temp_id, int rect_id){
		if(temp_id == 0){
			throw new IllegalArgumentException("invalid template id!");
		}
		if(rect_id == 0){
			throw new IllegalArgumentException("invalid rect id!");
		}
		return TemplateRectTable.read(new DbShell(getCstmId()), temp_id, rect_id);
	}

	/**
	 * 获取模板所有区域信息
	 * @param temp_id 模板ID
	 * @return 模板区域列表
	 */
	public List<Rect> readAll(int temp_id){
		if(temp_id == 0){
			throw new IllegalArgumentException("invalid template id!");
		}
		return TemplateRectTable.readAll(new DbShell(getCstmId()), temp_id);
	}

	/**
	 * 获取系统模板所有区域信息
	 * @param temp_id 系统模板ID
	 * @return 模板区域列表
	 */
	public List<Rect> readAllSystem(int temp_id){
		if(temp_id == 0){
			throw new IllegalArgumentException("invalid template id!");
		}
		return TemplateRectTable.readAllSystem(new DbShell(getCstmId()), temp_id);
	}

	/**
	 * 自定义获取模板区域信息
	 * @param sql SQL语句
	 * @param parameters SQL参数
	 * @return 模板区域信息
	 */
	public List<Rect> readAll(String sql, Map<String, Object> parameters){
		return TemplateRectTable.readAll(new DbShell(getCstmId()), sql, parameters);
	}

	/**
	 * 新增模板区域
	 * @param rect 模板区域
	 * @return 是否成功[true:成功;false:失败]
	 * @throws Exception
	 */
	public boolean create(Rect rect)
			throws Exception{

		if(rect.getTemplateId() == 0){
			throw new IllegalArgumentException("invalid template id!");
		}
		if(StringUtils.isBlank(rect.getRectName())){
			throw new IllegalArgumentException("rect name cannot null!");
		}
		if(rect.getDescription() == null){
			throw new IllegalArgumentException("rect description cannot null!");
		}
		// Position may be 0 but width and height must be positive; bounds against the template are
		// checked later, once the template is read.
		if(rect.getPosX() < 0 || rect.getPosY() < 0 || rect.getWidth() <= 0 || rect.getHeight() <= 0){
			throw new IllegalArgumentException("invalid rect size!");
		}

		DbShell shell = new DbShell(getCstmId());
		shell.BeginTransaction();
		try{
			// 验证模板
			int temp_id = rect.getTemplateId();
			Template template = TemplateTable.read(shell, temp_id);
			if(template == null){
				throw new IllegalArgumentException("template[" + temp_id + "] not exist!");
			}

			/* 验证区域名称的唯一性 */
			String name = StringUtils.trim(rect.getRectName());
			// The lookup is scoped by temp_id and uses the trimmed name, which is also the name
			// stored.
			if(TemplateRectTable.exist(shell, temp_id, name)){
				throw new IllegalArgumentException("rect name [" + name + "] already exists!");
			}
			/* 验证区域合法性 */
			if(rect.getRight() > template.getWidth() || rect.getBottom() > template.getHeight()){
				throw new IllegalArgumentException("rect size is invalid!");
			}

			/* 生成区域ID */
			int rect_id = IDCreator.GenerateInt();
			while(TemplateRectTable.exist(shell, temp_id, rect_id)){
				rect_id = IDCreator.GenerateInt();
			}
			/* 调整Z轴顺序 */
			int layer = rect.getLayer();
			// Layers start at 1; a requested value of 0 or below is treated as 1.
			if(layer <= 0){
				layer = 1;
			}
			int max_layer = TemplateRectTable.getMaxLayer(shell, temp_id);
			// A layer within the existing stack calls adjustLayer over layer..max_layer with +1
			// before inserting; a higher request is clamped to the top. With max_layer 3, a
			// request for 2 calls adjustLayer(temp_id, 2, 3, 1) and takes 2, while a request for 7
			// becomes 4.
			if(layer <= max_layer){
				TemplateRectTable.adjustLayer(shell, temp_id, layer, max_layer, 1);
			}
			else{
				layer = max_layer + 1;
			}
			rect.setRectId(rect_id);
			rect.setRectName(name);
			rect.setLayer(layer);

			TemplateRectTable.add(shell, rect);

			shell.Commit();
		}
		catch(Exception ex){
			shell.Rollback();
			throw ex;
		}

		return true;
	}

	/**
	 * 修改模板区域
	 * @param rect 模板区域
	 * @return 是否成功[true:成功;false:失败]
	 */
	public boolean modify(Rect rect){

		if(rect.getTemplateId() == 0){
			throw new IllegalArgumentException("invalid template id!");
		}
		if(rect.getRectId() == 0){
			throw new IllegalArgumentException("invalid rect id!");
		}
		if(StringUtils.isBlank(rect.getRectName())){
			throw new IllegalArgumentException("rect name cannot null!");
		}
		if(rect.getDescription() == null){
			throw new IllegalArgumentException("rect description cannot null!");
		}
		if(rect.getPosX() < 0 || rect.getPosY() < 0 || rect.getWidth() <= 0 || rect.getHeight() <= 0){
			throw new IllegalArgumentException("invalid rect size!");
		}

		DbShell shell = new DbShell(getCstmId());
		shell.BeginTransaction();
		try{
			int temp_id = rect.getTemplateId();
			int rect_id = rect.getRectId();
			Rect rectOld = TemplateRectTable.read(shell, temp_id, rect_id);
			if(rectOld == null){
				throw new IllegalArgumentException("rect[" + rect_id + "] not exists!");
			}

			/* 验证类型 */
			if(rect.getRecType() != rectOld.getRecType()){
				/* 如果类型发生改变,则保存新的覆盖旧的 */
				if(rect instanceof TextRect && rectOld instanceof TextRect){
					// nothing
				}
				else{
					// A type change is allowed only when both the stored and the new rect are
					// TextRect instances; any other change of type ends up here.
					throw new IllegalArgumentException("rect type cannot change!");
				}
			}

			/* 验证区域名称的唯一性 */
			String name = StringUtils.trim(rect.getRectName());
			String oldName = StringUtils.trim(rectOld.getRectName());
			// Comparing trimmed names lets a rect keep its own name without tripping the existence
			// check.
			if(!name.equals(oldName) && TemplateRectTable.exist(shell, temp_id, name)){
				throw new IllegalArgumentException("template name [" + name + "] already exists!");
			}

			/* 验证区域的合法性 */
			if(rect.getPosX() != rectOld.getPosX() || rect.getPosY() != rectOld.getPosY() || rect.getWidth() != rectOld.getWidth()
					|| rect.getHeight() != rectOld.getHeight()){
				// Bounds are rechecked only when position or size changed, so unchanged geometry
				// is not tested against the template's current size.
				Template template = TemplateTable.read(shell, temp_id);
				if(rect.getRight() > template.getWidth() || rect.getBottom() > template.getHeight()){
					throw new IllegalArgumentException("rect size is invalid!");
				}
			}

			/* 调整Z轴顺序 */
			int layer = rect.getLayer();
			if(layer <= 0){
				layer = 1;
			}
			int layerOld = rectOld.getLayer();
			// Moving up clamps to max_layer and calls adjustLayer over layerOld..layer with -1;
			// moving down calls it over layer..layerOld with +1. Old 2, requested 5 and max 4
			// gives layer 4 and adjustLayer(temp_id, 2, 4, -1); old 4 and requested 1 gives
			// adjustLayer(temp_id, 1, 4, 1).
			if(layer > layerOld){
				int max_layer = TemplateRectTable.getMaxLayer(shell, temp_id);
				if(layer > max_layer){
					layer = max_layer;
				}
				TemplateRectTable.adjustLayer(shell, temp_id, layerOld, layer, -1);
			}
			else if(layer < layerOld){
				TemplateRectTable.adjustLayer(shell, temp_id, layer, layerOld, 1);
			}

			rect.setRectName(name);
			rect.setLayer(layer);

			/* 保存 */

			if(!(rect instanceof TextRect)){
				// Non-text rects always keep the stored type; only a TextRect may save a new one,
				// matching the type check above.
				rect.setRecType(rectOld.getRecType());
			}
			TemplateRectTable.modify(shell, rect);

			shell.Commit();
		}
		catch(Exception ex){
			shell.Rollback();
			// Callers see a RuntimeException even for the not-found and name-clash cases thrown
			// inside the try.
			throw new RuntimeException(ex);
		}

		return true;
	}

	/**
	 * 删除区域
	 * @param temp_id 模板ID
	 * @param rect_id 区域ID
	 * @return 是否成功[true:成功;false:失败]
	 */
	public boolean remove(int temp_id, int rect_id){

		if(temp_id == 0){
			throw new IllegalArgumentException("invalid template id!");
		}
		if(rect_id == 0){
			throw new IllegalArgumentException("Invalid rect id!");
		}

		DbShell shell = new DbShell(getCstmId());
		shell.BeginTransaction();
		try{
			/* 验证区域 */
			Rect rect = TemplateRectTable.read(shell, temp_id, rect_id);
			if(rect == null){
				throw new IllegalArgumentException("rect[" + rect_id + "] not exists!");
			}

			/* 调整Z轴顺序 */
			int max_layer = TemplateRectTable.getMaxLayer(shell, temp_id);
			// With the top layer at 4 and the rect at 2, this calls adjustLayer(temp_id, 2, 4,
			// -1); a rect already on the top layer skips the call.
			if(rect.getLayer() != max_layer){
				TemplateRectTable.adjustLayer(shell, temp_id, rect.getLayer(), max_layer, -1);
			}
			/* 删除图片 */
			TemplateRectImageTable.removeAll(shell, temp_id, rect_id);
			/* 删除区域 */
			TemplateRectTable.remove(shell, temp_id, rect_id);

			// The layer change, image removal and rect removal commit together.
			shell.Commit();

			return true;
		}
		catch(Exception e){

			shell.Rollback();

			throw new RuntimeException(e);
		}
	}

}
