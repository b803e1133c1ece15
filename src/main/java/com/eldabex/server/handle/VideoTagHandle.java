/*
 * Specialises FileTagHandle for video tags by supplying a VideoTagWriter and a VideoTagReader for
 * the given file. These write and read the filelist and videos sections of the tag XML.
 */
package com.eldabex.server.handle;

import com.eldabex.server.IUserInfo;
import com.eldabex.server.model.IFileTag;

import java.io.File;

public class VideoTagHandle extends FileTagHandle {

    public VideoTagHandle(IUserInfo userInfo) {
        super(userInfo);
    }

	@Override
	protected ITagWriter getWriter(File file, IFileTag tag) {
		 return new VideoTagWriter(file, tag);
	}

	@Override
	protected ITagReader<IFileTag> getTagReader(File file) {
		return new VideoTagReader(file);
	}
}
