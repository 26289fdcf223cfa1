package com.cm.sjy.ui.transfers.download;

/**
 * 传输列表刷新事件：任务取消、删除、开始或暂停后，通知各传输列表重新读取任务状态
 */
public class RefreshTask {
}
