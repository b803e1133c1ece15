/*
 * Connects the `FileTagHandle` flow to image tags by supplying an `ImageTagWriter` for writing and
 * an `ImageTagReader` for reading a given tag file.
 */
package com.eldabex.server.handle;

import com.eldabex.server.IUserInfo;
import com.eldabex.server.model.IFileTag;

import java.io.File;

public class ImageTagHandle extends FileTagHandle {

    public ImageTagHandle(IUserInfo userInfo) {
        super(userInfo);
    }

    @Override
    protected ITagWriter getWriter(File file, IFileTag tag) {
        return new ImageTagWriter(file, tag);
    }

    @Override
    protected ITagReader<IFileTag> getTagReader(File file) {
        return new ImageTagReader(file);
    }
}
