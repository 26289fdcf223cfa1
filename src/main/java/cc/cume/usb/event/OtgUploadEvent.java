/*
 * Holds OTG upload progress; the constructor sets only totalCount and filePath, so currCount
 * starts at 1.
 */
package cc.cume.usb.event;

/**
 * 类的介绍：
 * 使用Otg上传数据事件
 */
public class OtgUploadEvent {

    public int totalCount;      // 剩余总共需要上传的数量

    public int currCount = 1;       // 当前传到第几张了

    public String filePath;     // 照片路径

    public OtgUploadEvent(int totalCount, String filePath) {
        this.totalCount = totalCount;
        this.filePath = filePath;
    }
}
