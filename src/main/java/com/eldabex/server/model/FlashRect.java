/*
 * A rect whose type code is fixed at 21: getRecType returns it, and setRecType throws
 * IllegalArgumentException for any other value.
 */
package com.eldabex.server.model;

public class FlashRect extends RectImp {

    // 基本属性修改函数
    /**
     * 取得窗口类型
     * 
     * @return 窗口类型码
     */
    public int getRecType() {
        return 21;
    }

    /**
     * 修改窗口类型
     * 
     * @param newRecType
     *            新窗口类型码
     */
    public void setRecType(int newRecType) {
        // There is nothing to store, so passing 21 does nothing; the setter exists to satisfy the
        // rect contract.
        if (newRecType != 21) {
            throw new IllegalArgumentException("rect type missmatch!");
        }
    }
}
