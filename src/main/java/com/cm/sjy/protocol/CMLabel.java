package com.cm.sjy.protocol;

/*******************************************************************************
 * @类名:
 * @功能: 标签协议
 ******************************************************************************/
public class CMLabel {

    public String name;// 名称
    public int fileNum;// 文件数量
    /**
     * Empty when the label belongs to the current user.
     */
    public String owner;// 所属者,该标签行为自己的时候,该字段为空
    public int id; // 标签id
    public int imgId; // 标签素材图id
    public long updateTime; // 修改时间

}
