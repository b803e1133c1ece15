/*
 * Manages the images placed in a template's rectangle, each keyed by template, rect and image id
 * and ordered by a layer number seq. Reads go straight to TemplateRectImageTable on a DbShell
 * bound to the caller's customer id. Create, modify and remove each run in one transaction. Each
 * checks that the rect or row exists and validates a new or changed image file through
 * checkImageFile. Each then reshifts the layers of the other images in the same rect before
 * writing the row, so the sequence update and the row change commit or roll back together.
 */
package com.eldabex.server.handle;

import com.eldabex.server.IDCreator;
import com.eldabex.server.IUserInfo;
import com.eldabex.server.db.DbShell;
import com.eldabex.server.db.FileTable;
import com.eldabex.server.db.SystemTemplateTable;
import com.eldabex.server.db.TemplateRectImageTable;
import com.eldabex.server.db.TemplateRectTable;
import com.eldabex.server.model.File;
import com.eldabex.server.model.Rect;
import com.eldabex.server.model.ScaleStyle;
import com.eldabex.server.model.SwapStyle;
import com.eldabex.server.model.SystemFile;
import com.eldabex.server.model.SystemTemplateRectImage;
import com.eldabex.server.model.TemplateRectImage;

import java.util.List;
import java.util.Map;

/**
 * 模板图像处理类
 */
public class TemplateRectImageHandle extends Handle {

	public TemplateRectImageHandle(IUserInfo userInfo) {
		super(userInfo);
	}

	// region ======模板图像读取======

	/**
	 * 功能描述：根据模板ID、矩形区域ID、图像ID读取模板图像信息
	 *
	 * @param temp_id
	 *            模板ID
	 * @param rect_id
	 *            矩形区域ID
	 * @param image_id
	 *            图像ID
	 */
	public TemplateRectImage read(int temp_id, int rect_id, int image_id) {
		// A zero id is rejected before any database access; any other value, negatives included,
		// goes on to the table lookup.
		if (temp_id == 0)
			throw new IllegalArgumentException("invalid template id!");

		if (rect_id == 0)
			throw new IllegalArgumentException("invalid rect image id!");

		if (image_id == 0)
			throw new IllegalArgumentException("invalid image id!");

		return TemplateRectImageTable.read(new DbShell(getCstmId()), temp_id, rect_id, image_id);
	}

	/**
	 * 功能描述：根据模板ID、矩形区域ID，读取该区域下所有的全屏图像
	 *
	 * @param temp_id
	 *            模板ID
	 * @param rect_id
	 *            矩形区域ID
	 */
	public List<TemplateRectImage> readAll(int temp_id, int rect_id) {
		if (temp_id == 0)
			throw new IllegalArgumentException("invalid template id!");

		if (rect_id == 0)
			throw new IllegalArgumentException("invalid rect id!");

		return TemplateRectImageTable.readAll(new DbShell(getCstmId()), temp_id, rect_id);
	}

	/**
	 * 功能描述：根据模板ID、矩形区域ID，读取该区域下所有的系统图像
	 *
	 * @param temp_id
	 *            模板ID
	 * @param rect_id
	 *            矩形区域ID
	 */
	public List<SystemTemplateRectImage> readAllSystem(int temp_id, int rect_id) {
		if (temp_id == 0)
			throw new IllegalArgumentException("invalid template id!");

		if (rect_id == 0)
			throw new IllegalArgumentException("invalid rect id!");

		return TemplateRectImageTable.readAllSystem(new DbShell(getCstmId()), temp_id, rect_id);
	}

	/**
	 * 功能描述：转换sql语句，查询所有全屏图像
	 *
	 * @param sql
	 *            转换sql
	 * @param parameters
	 *            相关参数
	 */
	public java.util.List<TemplateRectImage> readAll(java.lang.String sql, Map<String, Object> parameters) {
		// The sql text and parameters go unchanged to TemplateRectImageTable with the
		// customer-bound shell; no id checks are made here.
		return TemplateRectImageTable.readAll(new DbShell(getCstmId()), sql, parameters);
	}

	// endregion

	// region ======模板图像添加======

	/**
	 * 模板图像添加
	 *
	 * @param rectImage
	 *            要添加的模板图像
	 */
	public boolean create(TemplateRectImage rectImage) throws Exception {

		// All argument checks run before the transaction opens, so a rejected image never touches
		// the database; a null rectImage fails here with a NullPointerException.
		if (rectImage.getTempId() == 0) {
			throw new IllegalArgumentException("invalid template id!");
		}

		if (rectImage.getRectId() == 0) {
			throw new IllegalArgumentException("invalid rect id!");
		}

		if (rectImage.getFileId() == 0l) {
			throw new IllegalArgumentException("invalid file id!");
		}

		if (!SwapStyle.validStyle(rectImage.getSwapStyle())) {
			throw new IllegalArgumentException("invalid swap style!");
		}

		if (!ScaleStyle.validStyle(rectImage.getScaleStyle())) {
			throw new IllegalArgumentException("invalid scale style!");
		}

		DbShell shell = new DbShell(getCstmId());
		// Any exception inside the block rolls the transaction back and is rethrown as is, so
		// callers see the original IllegalArgumentException for a missing rect or an unusable
		// file.
		shell.BeginTransaction();
		try {
			int temp_id = rectImage.getTempId();

			// 检查矩形区域是否存在
			int rect_id = rectImage.getRectId();
			Rect rect = TemplateRectTable.read(shell, temp_id, rect_id);
			if (rect == null) {
				throw new IllegalArgumentException("rect[" + rect_id + "] not exist!");
			}

			// 检查图片文件是否正确
			long file_id = rectImage.getFileId();
			checkImageFile(shell, file_id);

			// 生成模板图像ID
			int image_id = IDCreator.GenerateInt();
			// Draws fresh random ids until one is free within this template and rect, so
			// uniqueness is only checked per template and rect pair.
			while (true) {
				boolean exist = TemplateRectImageTable.exist(shell, temp_id, rect_id, image_id);
				if (exist) {
					image_id = IDCreator.GenerateInt();
				} else {
					break;
				}
			}

			// 调整模板全屏图像层级
			int seq = rectImage.getSeq();
			// Worked example: with layers 1 to 5 in use, seq 3 makes adjustSequence run over 3..5
			// with step 1 before the new row is stored at 3. Seq 9, or any seq above 5, becomes 6
			// without shifting anything. Seq 0 or a negative seq is treated as 1.
			if (seq <= 0) {
				seq = 1;
			}

			int max_seq = TemplateRectImageTable.getMaxSequence(shell, temp_id, rect_id);
			if (seq <= max_seq) {
				TemplateRectImageTable.adjustSequence(shell, temp_id, rect_id, seq, max_seq, 1);
			} else {
				seq = max_seq + 1;
			}

			// The generated id and final layer are written back into the caller's object before
			// the insert, so the caller can read them after a true return.
			rectImage.setImageId(image_id);
			rectImage.setSeq(seq);

			TemplateRectImageTable.add(shell, rectImage);

			shell.Commit();

			return true;
		} catch (Exception ex) {
			shell.Rollback();
			throw ex;
		}
	}

	// endregion

	// region ======模板图像修改======

	/**
	 * 功能描述:修改模板全屏图像
	 *
	 * @param rectImage
	 *            要修改的rectImage对象
	 */
	public boolean modify(TemplateRectImage rectImage) {

		if (rectImage.getTempId() == 0) {
			throw new IllegalArgumentException("invalid template id!");
		}

		if (rectImage.getRectId() == 0) {
			throw new IllegalArgumentException("invalid rect id!");
		}

		if (rectImage.getImageId() == 0) {
			throw new IllegalArgumentException("invalid rectImage image id!");
		}

		if (rectImage.getFileId() == 0l) {
			throw new IllegalArgumentException("invalid file id!");
		}

		if (!SwapStyle.validStyle(rectImage.getSwapStyle())) {
			throw new IllegalArgumentException("invalid swap style!");
		}

		if (!ScaleStyle.validStyle(rectImage.getScaleStyle())) {
			throw new IllegalArgumentException("invalid scale style!");
		}

		DbShell shell = new DbShell(getCstmId());
		shell.BeginTransaction();
		// Unlike create, failures here are wrapped in RuntimeException after rollback, including
		// the argument errors raised inside this block.
		try {
			int temp_id = rectImage.getTempId();
			int rect_id = rectImage.getRectId();
			int image_id = rectImage.getImageId();
			TemplateRectImage rectImageOld = TemplateRectImageTable.read(shell, temp_id, rect_id, image_id);
			if (rectImageOld == null) {
				throw new IllegalArgumentException("rectImage[" + rect_id + "] not exists!");
			}

			// 检查图片文件是否正确

			long file_id = rectImage.getFileId();
			// The file is validated only when it differs from the stored one, so a row keeping its
			// current file passes even if that file no longer meets checkImageFile's rules.
			if (rectImageOld.getFileId() != file_id) {
				checkImageFile(shell, file_id);
			}

			int seq = rectImage.getSeq();
			if (seq <= 0) {
				seq = 1;
			}

			// Example with old layer 2 and max layer 5: a new seq of 4 runs adjustSequence over
			// 2..4 with step -1, and 9 is clamped to 5 and runs over 2..5. A new seq of 1 runs
			// over 1..2 with step 1, and an equal seq shifts nothing. Only upward moves are
			// clamped to the max.
			int layerOld = rectImageOld.getSeq();
			if (seq > layerOld) {
				int max_layer = TemplateRectImageTable.getMaxSequence(shell, temp_id, rect_id);
				if (seq > max_layer) {
					seq = max_layer;
				}
				TemplateRectImageTable.adjustSequence(shell, temp_id, rect_id, layerOld, seq, -1);
			} else if (seq < layerOld) {
				TemplateRectImageTable.adjustSequence(shell, temp_id, rect_id, seq, layerOld, 1);
			}
			rectImage.setSeq(seq);
			TemplateRectImageTable.modify(shell, rectImage);
			shell.Commit();
			return true;
		} catch (Exception ex) {
			shell.Rollback();
			throw new RuntimeException(ex);
		}
	}

	// endregion

	// region ======模板图像删除======

	/**
	 * 模板图像删除
	 *
	 * @param temp_id
	 *            模板ID
	 * @param rect_id
	 *            矩形ID
	 * @param image_id
	 *            图片ID
	 */
	public boolean remove(int temp_id, int rect_id, int image_id) {

		if (temp_id == 0) {
			throw new IllegalArgumentException("invalid template id!");
		}

		if (rect_id == 0) {
			throw new IllegalArgumentException("Invalid rect id!");
		}

		if (image_id == 0) {
			throw new IllegalArgumentException("Invalid image id!");
		}

		DbShell shell = new DbShell(getCstmId());
		shell.BeginTransaction();
		try {

			TemplateRectImage rectImage = TemplateRectImageTable.read(shell, temp_id, rect_id, image_id);
			// A missing row reaches the caller as an IllegalArgumentException wrapped in
			// RuntimeException by the catch below.
			if (rectImage==null){
				throw new IllegalArgumentException("rect image[" + image_id + "] not exists!");
			}

			// 调整模板全屏图像层次
			int max_seq = TemplateRectImageTable.getMaxSequence(shell, temp_id, rect_id);
			if (rectImage.getSeq() != max_seq){
				TemplateRectImageTable.adjustSequence(shell, temp_id, rect_id, rectImage.getSeq(), max_seq, -1);
			}

			TemplateRectImageTable.remove(shell, temp_id, rect_id, image_id);

			shell.Commit();
			return true;
		} catch (Exception ex) {
			shell.Rollback();
			throw new RuntimeException(ex);
		}
	}

	// endregion

	/** The image file must be a system image or a checked image of the customer's own. */
	private static void checkImageFile(DbShell shell, long file_id) {
		// Ids strictly between 0 and Integer.MAX_VALUE, such as 42, are looked up in the system
		// file table and need type 0 there. Zero, negative ids, Integer.MAX_VALUE and larger ids
		// such as 3000000000 are looked up in FileTable and also need checkState 1.
		if (file_id > 0 && file_id < Integer.MAX_VALUE) {
			// 如果fileID > 0 && < Integer.MAX_VALUE，则代表为系统图像，获取系统文件表文件信息
			SystemFile file = SystemTemplateTable.read(shell, file_id);
			if (file == null || file.getType() != 0 /* 0代表为图片 */) {
				throw new IllegalArgumentException("file[" + file_id + "] not available!");
			}
		} else {
			// 获取自定义文件表文件信息
			File file = FileTable.read(shell, file_id);
			if (file == null || file.getCheckState() != 1 || file.getType() != 0) {
				throw new IllegalArgumentException("file[" + file_id + "] not available!");
			}
		}
	}
}
