package com.cm.sjy.ui.ikj;

import com.cm.weixiangji.R;

/**
 * 音乐播放模式;按 ordinal 保存到配置中,不要调整顺序
 */
public enum PlayModel {
    CYCLE(R.string.play_model_cycle),//列表循环
    SINGLE_CYCLE(R.string.play_model_single_cycle),//单曲循环
    RANDOM(R.string.play_model_random);//随机播放

    private final int remark;

    PlayModel(int remark) {
        this.remark = remark;
    }

    public int getRemark() {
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
