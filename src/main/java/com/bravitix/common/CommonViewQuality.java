package com.bravitix.common;

/**
 * 对象质量接口
 */
public interface CommonViewQuality {

    /**
     * 获取视图当前的尺寸和坐标位置。
     *
     * @return 当前视图的尺寸和坐标位置。
     */
    ViewSizeAndPosition getViewSizeAndPosition();
}
