/*
 * A main rect whose type code is fixed at 19: getRecType returns it, and setRecType throws
 * IllegalArgumentException for any other value, storing nothing.
 */
package com.eldabex.server.model;

public class LogoRect extends RectImp implements MainRect {

    // 基本属性修改函数
    /**
     * 取得窗口类型
     * 
     * @return 窗口类型码
     */
    public int getRecType() {
        return 19;
    }

    /**
     * 修改窗口类型
     * 
     * @param newRecType
     *            新窗口类型码
     */
    public void setRecType(int newRecType) {
        if (newRecType != 19) {
            throw new IllegalArgumentException("rect type missmatch!");
        }
    }

}
