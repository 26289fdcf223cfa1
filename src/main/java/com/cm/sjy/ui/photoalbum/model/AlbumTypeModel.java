/*
 * Describes one album category: its owner type, subtype, name string resource and icon drawable,
 * plus two fallback cover images that are picked by album type. getName looks up the string
 * through MethodUtils on every call.
 */
package com.cm.sjy.ui.photoalbum.model;

import com.cm.sjy.ui.photoalbum.service.PhotoService;
import com.cm.sjy.utils.MethodUtils;

import java.io.Serializable;

/**
 * Description:相册类型(旅行、宝宝、纪念日...)实体
 */

public class AlbumTypeModel implements Serializable {
    private int type;//相册类型 家庭/个人
    private int subType;//相册分类
    private int nameRes;//分类名称
    private int drawableID;//分类图标

    private int listDefoutImage;//列表中无封面时的默认图
    private int listDefoutImageBig;//家庭相册列表中无封面时的默认大图

    public AlbumTypeModel(int type, int subType, int nameRes, int drawableID) {
        this.type = type;
        this.subType = subType;
        this.nameRes = nameRes;
        this.drawableID = drawableID;
    }

    /**
     * Until this is called both fallback images are 0, and getListDefoutImageRes returns 0.
     */
    public void setListDefoutImage(int listDefoutImage, int listDefoutImageBig) {
        this.listDefoutImage = listDefoutImage;
        this.listDefoutImageBig = listDefoutImageBig;
    }

    /**
     * 家庭相册用大图,个人相册用小图
     */
    public int getListDefoutImageRes(int albumType) {
        // Every album type other than TYPE_FAMILY falls back to the small image.
        if (albumType == PhotoService.AlbumType.TYPE_FAMILY) {
            return listDefoutImageBig;
        }
        return listDefoutImage;
    }

    public int getType() {
        return type;
    }

    public int getSubType() {
        return subType;
    }

    public String getName() {
        return MethodUtils.getString(nameRes);
    }

    public int getDrawableID() {
        return drawableID;
    }
}
