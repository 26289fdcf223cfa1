package com.cm.sjy.ui.ikj;

/**
 * 音乐播放模式;按 ordinal 保存到配置中,不要调整顺序
 */
public enum PlayModel {
    CYCLE("List loop"),//列表循环
    SINGLE_CYCLE("Repeat one"),//单曲循环
    RANDOM("Shuffle");//随机播放

    private final String remark;

    PlayModel(String remark) {
        this.remark = remark;
    }

    public String getRemark() {
        return remark;
    }

    /**
     * 超出范围的值按列表循环处理
     */
    public static PlayModel valueOf(int ordinal) {
        PlayModel[] models = values();
        if (ordinal < 0 || ordinal >= models.length) {
            return CYCLE;
        }
        return models[ordinal];
    }
}
