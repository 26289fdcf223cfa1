/*
 * Binds dynamic-feed entries into list rows using five layouts, one per entry type. convert always
 * fills a shared header first, with avatar, name, time and an optional delete button, then hands
 * off by type to an image grid, a single-file card, an album grid or a group-file row. The album
 * and group rows reuse the grid or file body and add a clickable name link. Tapping a thumbnail
 * posts a sticky EventBus event carrying the file list, then starts FileBrowserActivity, which
 * reads that event. The owner's delete button opens a confirmation dialog that fires reload events
 * when the server call succeeds.
 */
package com.cm.sjy.ui.dynamic.adapter;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.utilcode.util.ScreenUtils;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.cm.sjy.adapter.CMViewHolder;
import com.cm.sjy.base.WorkApp;
import com.cm.sjy.bean.ClassficationBean;
import com.cm.sjy.bean.item.BaseFileItem;
import com.cm.sjy.config.MimeTypeMore;
import com.cm.sjy.data.http.ActionWithCodeCallBack;
import com.cm.sjy.dialog.NormalListDialog;
import com.cm.sjy.event.StartFileBrowseStickyEvent;
import com.cm.sjy.protocol.Member;
import com.cm.sjy.ui.dynamic.DynamicActivity;
import com.cm.sjy.ui.dynamic.model.DynamicOneTabItem;
import com.cm.sjy.ui.dynamic.service.DynamicService;
import com.cm.sjy.ui.dynamic.service.LoadDynamicRefIdModeHelper;
import com.cm.sjy.ui.photoalbum.PhotoAlbumActivity;
import com.cm.sjy.ui.photoalbum.model.AlbumModel;
import com.cm.sjy.ui.photoalbum.model.AlbumsBean;
import com.cm.sjy.ui.remote.browser.FileBrowserActivity;
import com.cm.sjy.ui.share.ShareMainActivity;
import com.cm.sjy.ui.share.model.PubGroupListModel;
import com.cm.sjy.ui.users.v3.V2UserListHelper;
import com.cm.sjy.utils.CMDeviceUtils;
import com.cm.sjy.utils.FinalBitmap;
import com.cm.sjy.utils.MethodUtils;
import com.cm.sjy.utils.PDialogUtil;
import com.cm.sjy.utils.StringUtils;
import com.cm.sjy.utils.ViewClickUtil;
import com.cm.sjy.utils.Constants;
import com.cm.weixiangji.R;

import java.util.List;

import me.yokeyword.fragmentation.SupportActivity;

import org.greenrobot.eventbus.EventBus;

public class DynamicOneTabAdapter extends BaseMultiItemQuickAdapter<DynamicOneTabItem, CMViewHolder> {
    /**
     * Side length in pixels of one thumbnail cell, computed once in the constructor and applied as
     * the grid height in every image row.
     */
    private int itemHeight = 0;
    /**
     * Number of thumbnail slots per row; it must not exceed the length of picImageId, and only the
     * value 6 also turns on the fifth and sixth divider lines.
     */
    private int pic_video_file_num = 4;

    /**
     * View ids of the thumbnail slots in display order; only the first pic_video_file_num of them
     * are filled.
     */
    int[] picImageId = {R.id.dynameic_image_1, R.id.dynameic_image_2, R.id.dynameic_image_3, R.id.dynameic_image_4, R.id.dynameic_image_5, R.id.dynameic_image_6};

    public DynamicOneTabAdapter(List<DynamicOneTabItem> mData) {
        super(mData);
        addItemType(DynamicService.DynamicAdapterType.DYNAMIC_PIC_VIDEO, R.layout.adapter_dynamic_picvideo);
        addItemType(DynamicService.DynamicAdapterType.DYNAMIC_FILE, R.layout.adapter_dynamic_file);
        addItemType(DynamicService.DynamicAdapterType.DYNAMIC_ALBUMS, R.layout.adapter_dynamic_albums);
        addItemType(DynamicService.DynamicAdapterType.DYNAMIC_GROUP_FILE, R.layout.adapter_dynamic_group_file_file);
        addItemType(DynamicService.DynamicAdapterType.DYNAMIC_GROUP_FILE_PIC_AND_VIDEO, R.layout.adapter_dynamic_group_file_pic);

        // Cell size is the screen width minus both side margins and the gaps between cells,
        // divided by the slot count; for example, if dp24 resolves to 72 px and dp3 to 9 px on a
        // 1080 px screen, 1080 - 144 = 936, then 936 - 27 = 909, then 909 / 4 = 227 (integer
        // division).
        itemHeight = ScreenUtils.getScreenWidth() - 2 * MethodUtils.getDimensionPixelSize(R.dimen.dp24);
        itemHeight = itemHeight - MethodUtils.getDimensionPixelSize(R.dimen.dp3) * (pic_video_file_num - 1);
        itemHeight = itemHeight / pic_video_file_num;

    }

    @Override
    protected void convert(CMViewHolder helper, final DynamicOneTabItem item) {
        // The header runs for every type before the type-specific body, so all layouts must
        // contain the header views.
        createViewHeadView(helper, item);
        int itemType = item.getItemType();
        if (itemType == DynamicService.DynamicAdapterType.DYNAMIC_PIC_VIDEO) {
            convertImage(helper, item);
        } else if (itemType == DynamicService.DynamicAdapterType.DYNAMIC_FILE) {
            convertFile(helper, item);
        } else if (itemType == DynamicService.DynamicAdapterType.DYNAMIC_ALBUMS) {
            convertAlbums(helper, item);
        } else if (itemType == DynamicService.DynamicAdapterType.DYNAMIC_GROUP_FILE || itemType == DynamicService.DynamicAdapterType.DYNAMIC_GROUP_FILE_PIC_AND_VIDEO) {
            convertGroupFile(helper, item, itemType);
        }
    }

    private void createViewHeadView(CMViewHolder helper, final DynamicOneTabItem item) {
        helper.setText(R.id.dynameic_desc, item.dynamicTimeDesc(true));

        // If the owner is not found among known members, the avatar and title are cleared so a
        // recycled row does not keep another user's values.
        Member member = V2UserListHelper.getInstance().getMemberByOwerId(item.getOwner());
        if (member != null) {
            WorkApp.finalBitmap.displayCircle((ImageView) helper.getView(R.id.dynameic_image), member.headImg);
            helper.setText(R.id.dynameic_title, member.markName);
        } else {
            ((ImageView) helper.getView(R.id.dynameic_image)).setImageDrawable(null);
            helper.setText(R.id.dynameic_title, "");
        }
        // The owner id is turned into a string to compare with accessId; the button shows only for
        // the current user's own entries on a device with dynamic control, and is hidden
        // explicitly otherwise so a recycled row does not keep it.
        boolean showDeleteView = ((item.getOwner() + "").equals(WorkApp.accessId) && CMDeviceUtils.deviceHasDynamicControl());
        helper.setVisible(R.id.dynameic_delete, showDeleteView);
        if (showDeleteView) {
            helper.setVisible(R.id.dynameic_delete, true);
            helper.getView(R.id.dynameic_delete).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deleteDialogTips(item);
                }
            });
        }

    }

    /**
     * Before filling, the last slot's overflow mask is hidden and emptied, and its click listener
     * is replaced with one that does nothing, because a recycled row may still carry the "+N"
     * overlay from another entry.
     */
    private void reSetLastItemImage(View lastItem) {
        TextView img_item_mask_last = lastItem.findViewById(R.id.img_item_mask);
        img_item_mask_last.setVisibility(View.GONE);
        img_item_mask_last.setText("");
        img_item_mask_last.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

    private void convertImage(CMViewHolder helper, final DynamicOneTabItem item) {
        View adapter_item_center_img = helper.getView(R.id.adapter_item_center_img);
        // Only the height is set, so the grid row is one cell tall.
        adapter_item_center_img.getLayoutParams().height = itemHeight;
        if (pic_video_file_num == 6) {
            helper.setVisible(R.id.dynameic_image_5_line, true);
            helper.setVisible(R.id.dynameic_image_6_line, true);
        }

        reSetLastItemImage(helper.getView(picImageId[pic_video_file_num - 1]));

        for (int i = 0; i < pic_video_file_num; i++) {
            final BaseFileItem fileItem = item.getFileItem(i);
            // A slot whose file item is null is hidden, so entries with fewer files than slots
            // show fewer thumbnails.
            helper.setVisible(picImageId[i], (fileItem != null));
            View img_view = helper.getView(picImageId[i]);
            TextView img_item_mask = img_view.findViewById(R.id.img_item_mask);
            if (fileItem != null) {
                displayImage(img_view, fileItem);
                // When the entry holds more files than there are slots, the last slot shows a
                // count of the files not visible, which includes the last slot's own file; for
                // example 10 files with 4 slots gives 10 - 3 = "+7", up to 1002 files giving
                // "+999", and anything larger showing "999+".
                if (item.getNum() > pic_video_file_num) {
                    if (i == (pic_video_file_num - 1)) {
                        img_item_mask.setVisibility(View.VISIBLE);
                        if (item.getNum() <= 1002) {
                            img_item_mask.setText("+" + (item.getNum() - (pic_video_file_num - 1)));
                        } else {
                            img_item_mask.setText("999+");
                        }
                        img_item_mask.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Repeated taps on the same view id in quick succession are
                                // dropped, so the activity is not started twice.
                                if (ViewClickUtil.isFastDoubleClick(v.getId())) {
                                    return;
                                }
                                DynamicActivity.startActivity(mContext, item);
                            }
                        });
                        // The overflow slot is the last one, so the loop ends here; that slot's
                        // image gets no browse listener in this call, and tapping the mask opens
                        // the full entry instead.
                        break;
                    }
                }

                img_view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (ViewClickUtil.isFastDoubleClick(v.getId())) {
                            return;
                        }
                        toBrowse(item, fileItem);
                    }
                });
            }
        }
    }

    /**
     * The badge views are looked up by id and null-checked, so slot layouts without a video or GIF
     * badge still work. GIF detection is a case-sensitive check of the name suffix.
     */
    private void displayImage(View helper, final BaseFileItem fileItem) {
        FinalBitmap.showThumbAndThumbBigImage((ImageView) helper.findViewById(R.id.img_thumb), fileItem, mContext);
        View img_video_play = helper.findViewById(R.id.img_video_play);
        if (img_video_play != null) {
            img_video_play.setVisibility(fileItem.isVideo() ? View.VISIBLE : View.GONE);
        }

        View img_gif = helper.findViewById(R.id.img_gif);
        if (img_gif != null) {
            if (!StringUtils.isEmptyOrNull(fileItem.name) && fileItem.name.endsWith(".gif")) {
                img_gif.setVisibility(View.VISIBLE);
            } else {
                img_gif.setVisibility(View.GONE);
            }
        }
    }

    private void convertFile(CMViewHolder helper, final DynamicOneTabItem item) {
        // The file card shows only the first file; if it is null the whole card is hidden.
        final BaseFileItem fileItem = item.getFileItem(0);
        if (fileItem != null) {
            helper.setVisible(R.id.adapter_item_center_file, true);
            // A single file shows just its name, while more files use the formatted string with
            // name and count, where 5 shows "5" and 1500 shows "999+".
            if (item.getNum() == 1) {
                helper.setText(R.id.dynamic_file_des, item.getDisplayFileName());
            } else {
                String num = "" + item.getNum();
                if (item.getNum() > 999) {
                    num = "999+";
                }
                helper.setText(R.id.dynamic_file_des, MethodUtils.getString(R.string.dynamic_file_state_desc, new Object[]{item.getDisplayFileName(), num}));
            }

            //类型是video或image 才会走缩略图，其它显示文件图标
            String type = fileItem.getMime_type();
            // The MIME type looked up from the file extension overrides the stored mime_type
            // whenever the lookup returns a non-empty value.
            String type1 = MimeTypeMore.getMineType(MethodUtils.getExtension(fileItem.name));
            if (!TextUtils.isEmpty(type1)) type = type1;

            // Video and image types get a loaded thumbnail, while an empty or any other type falls
            // back to the file-type icon.
            if (TextUtils.isEmpty(type)) {
                helper.setFileIcon(R.id.dynamic_file_thumb, fileItem);
            } else if (type.contains("video/")) {
                FinalBitmap.showThumbAndThumbBigImage((ImageView) helper.getView(R.id.dynamic_file_thumb), fileItem, mContext);
            } else if (type.contains("image/")) {
                FinalBitmap.showThumbAndThumbBigImage((ImageView) helper.getView(R.id.dynamic_file_thumb), fileItem, mContext);
            } else {
                helper.setFileIcon(R.id.dynamic_file_thumb, fileItem);
            }

            // The whole card opens the entry detail screen rather than the file browser.
            helper.getView(R.id.adapter_item_center_file).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (ViewClickUtil.isFastDoubleClick(v.getId())) {
                        return;
                    }
                    DynamicActivity.startActivity(mContext, item);
                }
            });

        } else {
            helper.setVisible(R.id.adapter_item_center_file, false);
        }
    }

    private void convertAlbums(CMViewHolder helper, final DynamicOneTabItem item) {
        // Album rows reuse the image grid, and the album name opens the album page built from the
        // entry's refId and name.
        convertImage(helper, item);
        helper.setText(R.id.dynameic_album_name, item.getName());
        helper.getView(R.id.dynameic_album_name).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ViewClickUtil.isFastDoubleClick(v.getId())) {
                    return;
                }
                AlbumModel model = new AlbumModel();
                AlbumsBean albumsBean = new AlbumsBean();
                albumsBean.setId(item.getRefId());
                albumsBean.setName(item.getName());
                model.setAlbumsBean(albumsBean);
                PhotoAlbumActivity.starActivityAlbumInfo(mContext, model);
            }
        });
    }

    private void convertGroupFile(CMViewHolder helper, final DynamicOneTabItem item, int itemType) {
        // Any other type value leaves the body untouched and only the group label and icon below
        // are set.
        if (itemType == DynamicService.DynamicAdapterType.DYNAMIC_GROUP_FILE) {
            convertFile(helper, item);
        } else if (itemType == DynamicService.DynamicAdapterType.DYNAMIC_GROUP_FILE_PIC_AND_VIDEO) {
            convertImage(helper, item);
        }
        // The group label and icon overwrite the album-name views that this layout shares with
        // album rows.
        helper.setText(R.id.dynameic_album_name, MethodUtils.getString(R.string.dynamic_to_groupfile_tag, new Object[]{item.getName()}));
        helper.setImageResource(R.id.dynameic_album_icon, R.drawable.album_dt_list_group_file_icon);
        helper.getView(R.id.dynameic_album_name).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ViewClickUtil.isFastDoubleClick(v.getId())) {
                    return;
                }
                PubGroupListModel listModel = new PubGroupListModel();
                listModel.setId(item.getRefId());
                listModel.setName(item.getName());
                // Opens the group page with member authority 2 and help mode GROUP_FILE_List, the
                // same values used when browsing a group's files.
                listModel.setMemberAuthority(2);
                ShareMainActivity.startActivityToHelp(mContext, ShareMainActivity.GROUP_FILE_List, listModel);
            }
        });
    }

    /**
     * Album, group-file and share entries get a DynamicBrowseStickyEvent carrying a classification
     * and, for albums and groups, a context object. All other entries get a plain
     * StartFileBrowseStickyEvent. Either way the event is posted sticky before the activity
     * starts, because EventBus keeps sticky events and delivers them to subscribers that register
     * later.
     */
    private void toBrowse(DynamicOneTabItem item, BaseFileItem fileItem) {
        if (LoadDynamicRefIdModeHelper.isAlbumFile(item) || LoadDynamicRefIdModeHelper.isGroupFileList(item) || item.isShareFile()) {
            ClassficationBean classficationBean = new ClassficationBean();
            Object lastBrowseData = null;
            // The checks run in order (album, then group file, then share), and only the first
            // match fills the classification.
            if (LoadDynamicRefIdModeHelper.isAlbumFile(item)) {
                classficationBean.setClassficationType(Constants.CFileType.ALL_TYPE);
                AlbumsBean albumsBean = new AlbumsBean();
                albumsBean.setId(item.getRefId());
                albumsBean.setName(item.getName());
                lastBrowseData = albumsBean;
            } else if (LoadDynamicRefIdModeHelper.isGroupFileList(item)) {
                classficationBean.isGroupFile = true;
                classficationBean.pubGroupId = item.getRefId();
                classficationBean.pubGroupName = item.getName();
                classficationBean.setClassficationType(Constants.CFileType.GROUP_FILE);
                PubGroupListModel listModel = new PubGroupListModel();
                listModel.setId(item.getRefId());
                listModel.setName(item.getName());
                // Member authority 2 matches the value used by the group-name link in
                // convertGroupFile.
                listModel.setMemberAuthority(2);
                lastBrowseData = listModel;
            } else if (item.isShareFile()) {
                // For shared entries no context object is passed (lastBrowseData stays null).
                // Instead, the tapped file and every file in the list are marked as shared before
                // the event is built.
                classficationBean.setClassficationType(Constants.CFileType.PUBLIC_FILE_FULL);
                classficationBean.formSharePage = true;
                fileItem.isShare = true;
                for (BaseFileItem fileItem1 : item.getFileItems()) {
                    fileItem1.isShare = true;
                }
            }

            FileBrowserActivity.DynamicBrowseStickyEvent event = new FileBrowserActivity.DynamicBrowseStickyEvent(item, lastBrowseData, item.getFileItems(), fileItem, classficationBean);
            EventBus.getDefault().postSticky(event);
            mContext.startActivity(new Intent(mContext, FileBrowserActivity.class));

        } else {
            final StartFileBrowseStickyEvent startFileBrowseStickyEvent = new StartFileBrowseStickyEvent(item.getFileItems(), fileItem);
            EventBus.getDefault().postSticky(startFileBrowseStickyEvent);
            mContext.startActivity(new Intent(mContext, FileBrowserActivity.class));
        }
    }

    /**
     * mContext is cast to SupportActivity, so this throws ClassCastException if the adapter was
     * created with any other context.
     */
    public void deleteDialogTips(final DynamicOneTabItem item) {
        new NormalListDialog((SupportActivity) mContext, new NormalListDialog.OnDialogListener() {

            @Override
            public NormalListDialog.BottomActionPopBean title() {
                return new NormalListDialog.BottomActionPopBean(MethodUtils.getString(R.string.dynamic_delete_title), MethodUtils.getString(R.string.dynamic_delete_title_hint));
            }

            @Override
            public List<NormalListDialog.BottomActionPopBean> datas(List<NormalListDialog.BottomActionPopBean> list) {
                // The dialog offers one action, shown in red; onItemClick ignores the position, so
                // whichever row is chosen starts the delete.
                list.add(new NormalListDialog.BottomActionPopBean(MethodUtils.getString(R.string.string_delete), "").setActionNameColor(R.color.red));
                return super.datas(list);
            }

            @Override
            public void onItemClick(int position) {
                // The progress dialog opens before the request and is closed in onFinish whether
                // or not the delete succeeded.
                PDialogUtil.startProgress(mContext);
                new DynamicService().delAction(item.getId(), new ActionWithCodeCallBack() {
                    @Override
                    protected void onFinish(int errorCode, String messge, String data) {
                        if (isSuccess()) {
                            // Only on success are both the main-feed and dynamic-list reload
                            // events fired, which refresh the lists that contain this entry.
                            DynamicService.ReloadMainDynamicDataEvent.reload(item);
                            DynamicService.ReloadDynamicDataEvent.reload();
                        }
                        PDialogUtil.stopProgress();
                    }
                });
            }
        }).show();
    }

}
