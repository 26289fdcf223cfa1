/*
 * Carries files to import and the type of device they come from. The one-argument constructor
 * leaves deviceType at 1. Neither constructor sets diskSerial, so it stays null until it is
 * assigned.
 */
package com.cm.sjy.event;

import com.cm.sjy.protocol.wxj.ImportMoreFileReq;

import java.util.List;

public class ImportFileFromUSB {

    public List<ImportMoreFileReq.ImportFile> fileNames;
    public String diskSerial;//导入文件时，记住是从哪个网盘导出来的。
    public int deviceType = 1;//1 USB 5 sambda  10 U盘

    public ImportFileFromUSB(List<ImportMoreFileReq.ImportFile> fileNames) {
        this.fileNames = fileNames;
    }

    public ImportFileFromUSB(List<ImportMoreFileReq.ImportFile> fileNames, int deviceType) {
        this.fileNames = fileNames;
        this.deviceType = deviceType;
    }

}
