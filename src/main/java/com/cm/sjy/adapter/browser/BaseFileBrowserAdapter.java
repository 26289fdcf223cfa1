/*
 * Provides the concrete browser adapter for BaseFileItem. Its delegate lets a MIME type derived
 * from the extension override the item's own, sends dot-prefixed names to the non-media layouts,
 * and adds a torrent type when BT is supported. convertImg starts the network load as soon as a
 * page is bound, convertOther shows download status, and each successful image is saved to the
 * access history.
 */
package com.cm.sjy.adapter.browser;

import android.text.TextUtils;

import com.chad.library.adapter.base.util.MultiTypeDelegate;
import com.cm.sjy.adapter.CMViewHolder;
import com.cm.sjy.bean.item.BaseFileItem;
import com.cm.sjy.config.MimeTypeMore;
import com.cm.sjy.data.source.local.history.AccessTableHelper;
import com.cm.sjy.utils.CMDeviceUtils;
import com.cm.sjy.utils.CMExtensionUtils;
import com.cm.sjy.utils.MethodUtils;
import com.cm.weixiangji.R;

/**
 * 中间显示图片可以左右滑动的适配器
 */
public class BaseFileBrowserAdapter extends AbsFileBrowserAdapter<BaseFileItem> {

    /**
     * super(null) selects the list constructor, so this class installs the only delegate.
     */
    public BaseFileBrowserAdapter() {
        super(null);

        setMultiTypeDelegate(new MultiTypeDelegate<BaseFileItem>() {
            @Override
            protected int getItemType(BaseFileItem fileItem) {
                String mimeType = fileItem.getMime_type();


                String extension = MethodUtils.getExtensionLower(fileItem.name == null ? "" : fileItem.name);

                //文件类型
                String mineType = MimeTypeMore.getMineType(extension);
                // Whenever MimeTypeMore returns a non-empty type for the extension, it wins over
                // the item's own MIME type.
                if (!TextUtils.isEmpty(mineType)) {
                    mimeType = mineType;
                }
                // Hidden files whose name starts with a dot get an empty MIME type, so they fall
                // through to the document or other layouts. A null name is not treated as hidden.
                if (fileItem.name != null && fileItem.name.startsWith(".")) {
                    // Hidden files whose name starts with a dot get an empty MIME type, so they
                    // fall through to the torrent, document or other layouts. A null name is not
                    // treated as hidden.
                    mimeType = "";
                }
                if (extension.endsWith("tif")) {
                    return 3;
                } else if (mimeType.startsWith("image/")) {
                    return 1;
                } else if (mimeType.startsWith("video/")) {
                    return 2;
                } else if (mimeType.startsWith("audio/")) {
                    return 4;
                } else if (CMDeviceUtils.isSupportBT() && CMExtensionUtils.getInstance().isTorrent(fileItem)) {//是否支持P2P 判断是否种子
                    // Without BT support a torrent file falls through to the document or "other"
                    // layouts.
                    return 6;
                } else if (CMExtensionUtils.getInstance().canOnlineEdit(fileItem.name))
                    return 5;

                else {
                    return 3;
                }
            }
        });

        // Registers the torrent layout for id 6 in addition to the base layouts.
        getMultiTypeDelegate().registerItemType(1, R.layout.item_file_browser_img)
                .registerItemType(2, R.layout.item_file_browser_video).registerItemType(4, R.layout.fragment_audio).registerItemType(5, R.layout.item_file_browser_doc)
                .registerItemType(6, R.layout.item_file_browser_torrent)//种子文件
                .registerItemType(3, R.layout.item_file_browser_other);

    }

    @Override
    protected void convertOther(CMViewHolder helper, BaseFileItem fileItem) {
        super.convertOther(helper, fileItem);
        // Runs after the base binding so btn_bottom exists; type 3 pages pass the view-type check
        // in refreshDownloadStatus.
        refreshDownloadStatus(helper, fileItem);
    }

    @Override
    protected void convertVideo(CMViewHolder helper, BaseFileItem fileItem) {
        super.convertVideo(helper, fileItem);
    }

    @Override
    protected void convertImg(CMViewHolder helper, BaseFileItem fileItem) {
        super.convertImg(helper, fileItem);
        // Loads right after the views are reset, but only the current page actually downloads.
        loadNetImg(helper, fileItem);
    }


    @Override
    protected void saveLastAccess(BaseFileItem fileItem) {
        super.saveLastAccess(fileItem);
        // Each successful image display, from cache or network, saves or updates this item's
        // access record.
        AccessTableHelper.getInstance().saveOrUpdate(fileItem);
    }

    @Override
    protected void convertTorrent(CMViewHolder helper, BaseFileItem fileItem) {
        super.convertTorrent(helper, fileItem);
        // Torrent pages show icon, name and size with their own button, and the label tag is not
        // updated here.
        helper.setFileIcon(R.id.img_thumb, fileItem)
                .setText(R.id.txt_name, fileItem.name)
                .setText(R.id.txt_size, fileItem.getSize())
                .addOnClickListener(R.id.btn_bottom_torrent);

    }
}
