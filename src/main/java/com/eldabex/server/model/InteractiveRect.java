package com.eldabex.server.model;

public interface InteractiveRect {
    /**
     * 取得交互方式
     * 
     * @return 交互方式码
     */
	public  int getInteractiveType();

    /**
     * 修改交互方式
     * 
     * @param value
     *            新交互方式码
     */
	public  void setInteractiveType(int value);

    /**
     * 取得跳转节目
     * 
     * @return 跳转节目ID
     */
	public  int getJumpProgram();

    /**
     * 修改跳转节目
     * 
     * @param value
     *            新跳转节目ID
     */
	public  void setJumpProgram(int value);

    // 交互方式参数
    /** 无交互 */
    public final static int OFF = 0;

    /** 进入事件 */
    public final static int ENTER = 1;

    /** 退出事件 */
    public final static int EXIT = 2;

    /** 浏览事件 */
    public final static int BROWSE = 3;

    /** 导览用浏览模式 */
    public final static int GUIDE_BROWSE = 4;

    /** 节目跳转 */
    public final static int JUMP = 5;

    /** 原应用后退 */
    public final static int BACK = 6;

    /** 打开应用程序 */
    public final static int OPEN_APP = 7;
    
     /** 全屏显示 */
    public final static int FULL_VIEW = 8 ;
    
    /**  点播*/
    public final static int MAP_DEMAND = 9;
    
    // 辅助方法
    /**
     * 辅助类：检测交互类型标记
     */
     public static final class Util {
        /**
         * 判断交互方式码是否正确
         * 
         * @param type
         *            交互方式码
         * @return 是否正确
         */
        public static final boolean vailidType(int type) {
            // Interaction codes run without gaps from OFF (0) to MAP_DEMAND (9). A new code after
            // MAP_DEMAND must widen this bound, or it fails even though a constant exists.
            if ((type >= OFF) && (type <= MAP_DEMAND)) {
                return true;
            }
            return false;
        }

        /**
         * 判断跳转节目ID是否正确
         * 
         * @param program
         *            跳转节目ID
         * @return 是否正确
         */
        public static final boolean vailidJumpProgram(int program) {
            // Only 0 is rejected. Negative ids pass this check.
            if (program != 0) {
                return true;
            }
            return false;
        }
    }
}
