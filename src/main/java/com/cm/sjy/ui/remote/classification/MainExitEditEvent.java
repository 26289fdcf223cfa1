package com.cm.sjy.ui.remote.classification;

/**
 * 主界面退出编辑模式
 */
public class MainExitEditEvent {


}
