package com.melriNor.ui.switchLayout;

/**
 * Receives the index of the child view now shown after a switch.
 */
public interface OnViewChangeListener {
    /**
     * 切换view时调用的方法
     * @param whichChild  当前所处view的索引位置
     */
    void onViewChange(int whichChild);
}
