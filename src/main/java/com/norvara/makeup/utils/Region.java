package com.norvara.makeup.utils;

/**
 * 彩妆区域
 */
public enum Region {
    FOUNDATION, // 粉底
    LIP, // 口红
    BLUSH, // 腮红
    BROW, // 眉毛
    EYE_SHADOW, // 眼影
    EYE_LASH, // 睫毛
    EYE_DOUBLE, // 双眼皮
    EYE_LINE, // 眼线
    EYE_CONTACT // 美瞳
}
