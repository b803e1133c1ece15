/*
 * Lists the CombinFile rows for one combinId through a shell opened with the caller's customer id.
 * A combinId of 0 is rejected before any query.
 */
package com.eldabex.server.handle;

import com.eldabex.server.IUserInfo;
import com.eldabex.server.db.CombinFileTable;
import com.eldabex.server.db.DbShell;
import com.eldabex.server.model.CombinFile;

import java.util.List;

public class CombinFileHandle extends Handle {

	public CombinFileHandle(IUserInfo userInfo) {
		super(userInfo);
	}

	public List<CombinFile> readAll(long combinId) {
		if (combinId == 0)
			throw new IllegalArgumentException("invalid file id!");

		// A fresh shell is opened per call with no transaction, since the method only reads.
		return CombinFileTable.readAll(new DbShell(this.getCstmId()), combinId);
	}
}
