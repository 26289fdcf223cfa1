/*
 * Builds the localized menu rows, upload-type entries and home service entries that the app's
 * screens display, using the current device, user and stored settings. A lazily created singleton
 * holds the provider; each list-building method returns a new list on every call, in display
 * order. Many lists wrap groups of rows in RADIO_TOP and RADIO_BOTTOM marker items, with spacer
 * and title items between them. The home service maps are filled once, on first use, and then
 * cached in instance fields; loadMenusListOnDevcies filters a copy of one of them for the current
 * device type. The static flags currentLanguage and bbsItemCanUsed are shared state: the language
 * list writes the first, and the More menu reads the second.
 */
package com.cm.sjy.utils;

import com.cm.sjy.base.WorkApp;
import com.cm.sjy.bean.ClassficationBean;
import com.cm.sjy.bean.ListTypeBean;
import com.cm.sjy.bean.SortTypeBean;
import com.cm.sjy.bean.item.MultipleMenuItem;
import com.cm.sjy.bean.item.MultipleMenuItem.ItemType;
import com.cm.sjy.data.source.local.setting.DeviceSettingConfig;
import com.cm.sjy.data.source.local.setting.DeviceSettingManager;
import com.cm.sjy.p2p.InfoTransLogic;
import com.cm.sjy.ui.exlink.ExLinkHelper;
import com.cm.sjy.ui.home.service.HomeServiceItem;
import com.cm.sjy.ui.newuser.localaccount.LocalLoginHelper;
import com.cm.sjy.config.DateType;
import com.cm.sjy.config.ListType;
import com.cm.weixiangji.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Singleton that turns resources, preferences and device checks into ready-to-render item lists;
 * obtain it only through getInstance.
 */
public class LocalDataProvider {

    /**
     * Code-to-label map built by initLanguage; key order (zh, then en) fixes the order of the
     * language list.
     */
    private LinkedHashMap<String, String> language;
    /**
     * 1-based index of the selected language, written by getLanuageList each time it finds a
     * matching code.
     */
    public static int currentLanguage = 0;
    /**
     * Read by getMoreMainMenuNew; when false the forum row is left out of the More menu.
     */
    public static boolean bbsItemCanUsed = true;

    /**
     * Created on first call to getInstance and reused afterwards.
     */
    public static LocalDataProvider instance;

    /**
     * Home menu beans keyed by file-type constant; empty until loadHomeSeverMenus first fills it,
     * then returned as is.
     */
    HashMap<Integer, ClassficationBean> mHomeServerMenus = new HashMap<>();
    /**
     * Service models in insertion order; filled once by loadMenusMapAll, and that order becomes
     * the display order in loadMenusListOnDevcies.
     */
    LinkedHashMap<Integer, HomeServiceItem.Model> mHomeServerMenuModels = new LinkedHashMap<>();

    private LocalDataProvider() {
    }

    /**
     * Creates the provider on first call and returns the same instance after that.
     */
    public static LocalDataProvider getInstance() {
        if (instance == null) {
            synchronized (LocalDataProvider.class) {
                // Checked again inside the class lock so that a thread that waited on the lock
                // does not replace an instance created in the meantime.
                if (instance == null) {
                    instance = new LocalDataProvider();
                }
            }
        }
        return instance;
    }

    /**
     * Builds the file-type choices for uploading, each carrying its sort id, the default section
     * and a class name.
     */
    public List<ClassficationBean> getUploadFileType() {
        List<ClassficationBean> list = new ArrayList<>();
        // Every bean is constructed before any is added, so a failure while building one (for
        // example a resource lookup) leaves the returned list empty rather than partly filled.
        try {

            ClassficationBean image = new ClassficationBean(Constants.CFileType.PICTURE, R.drawable.plus_choose_pic, MethodUtils.getString(R.string.string_photo), SortId.data_photo_file, SectionId.defaultType, Constants.ClassName.PHOTO, R.drawable.plus_choose_pic);
            ClassficationBean video = new ClassficationBean(Constants.CFileType.VIDEO, R.drawable.plus_choose_video, MethodUtils.getString(R.string.string_video), SortId.data_video, SectionId.defaultType, Constants.ClassName.VIDEO, R.drawable.plus_choose_video);
            ClassficationBean music = new ClassficationBean(Constants.CFileType.MUSIC, R.drawable.plus_choose_music, MethodUtils.getString(R.string.string_music), SortId.data_music, SectionId.defaultType, Constants.ClassName.MUSIC, R.drawable.plus_choose_music);
            ClassficationBean document = new ClassficationBean(Constants.CFileType.DOC, R.drawable.plus_choose_doc, MethodUtils.getString(R.string.string_document),
                    SortId.data_doc, SectionId.defaultType, Constants.ClassName.DOC, R.drawable.plus_choose_doc);
            ClassficationBean zip = new ClassficationBean(Constants.CFileType.ZIP, R.drawable.plus_choose_zip, MethodUtils.getString(R.string.string_zip),
                    SortId.data_other, SectionId.defaultType, Constants.ClassName.OTHER, R.drawable.plus_choose_zip);
            ClassficationBean other = new ClassficationBean(Constants.CFileType.OTHER, R.drawable.plus_choose_file, MethodUtils.getString(R.string.string_file),
                    SortId.data_dir, SectionId.defaultType, Constants.ClassName.OTHER, R.drawable.plus_choose_file);

            // Display order is photo, video, music, document, file, then archive; the archive and
            // file entries share ClassName.OTHER but differ in sort id (data_other versus
            // data_dir).
            list.add(image);
            list.add(video);
            list.add(music);
            list.add(document);
            list.add(other);
            list.add(zip);
        } catch (Exception e) {
            LogUtils.e(e.toString());
        }

        return list;
    }

    /**
     * Builds the device-side actions for the plus menu: new folder and add person are always
     * present, with zero sort and section ids and an empty class name.
     */
    public List<ClassficationBean> getUploadDeviceType() {
        List<ClassficationBean> list = new ArrayList<>();
        ClassficationBean createFolder = new ClassficationBean(Constants.CFileType.FOLDER, R.drawable.plus_new_folder, MethodUtils.getString(R.string.menu_add_dir), 0, 0, "", R.drawable.plus_new_folder);
        ClassficationBean addPerson = new ClassficationBean(Constants.CFileType.ADD_USER, R.drawable.plus_add_users, MethodUtils.getString(R.string.add_person), 0, 0, "", R.drawable.plus_add_users);
        list.add(createFolder);
        list.add(addPerson);
        // The third action, creating a group file, is added only when the connected device reports
        // that function.
        if (CMDeviceUtils.hasGroupFileFunction()) {
            list.add(new ClassficationBean(Constants.CFileType.CREATE_GROUP_FILE, R.drawable.plus_create_group_file, MethodUtils.getString(R.string.share_help_group), 0, 0, "", R.drawable.plus_create_group_file));
        }
        return list;
    }


    /**
     * Returns a new recycle-bin entry on each call, built with the three-argument constructor.
     */
    public ClassficationBean getRB() {
        return new ClassficationBean(Constants.CFileType.RB, R.drawable.colored_recycle, MethodUtils.getString(R.string.rb_title));
    }

    /**
     * Default form used when no state is known: DHCP on, which yields a single toggle row.
     */
    public List<MultipleMenuItem> getNetworkSettingItem() {
        return getNetworkSettingItem(true);
    }

    /**
     * Starts with empty address fields; with dhcp false this gives the toggle followed by five
     * empty edit rows.
     */
    public List<MultipleMenuItem> getNetworkSettingItem(boolean dhcp) {
        return getNetworkSettingItem(dhcp, "", "", "", "", "");
    }

    /**
     * Rows are keyed by R.id values so click and edit handlers can find them; the field values are
     * placed in the rows as given.
     */
    public List<MultipleMenuItem> getNetworkSettingItem(boolean dhcp, String ip, String subMask, String gateway, String dns1, String dns2) {
        List<MultipleMenuItem> item = new ArrayList<>();
        item.add(new MultipleMenuItem(R.id.network_dhcp, ItemType.TOGGLE, MethodUtils.getString(R.string.network_dhcp), new MultipleMenuItem.ItemToggle(dhcp)));
        // Static fields appear only when DHCP is off: dhcp true returns a one-row list, dhcp false
        // returns six rows.
        if (!dhcp) {
            item.add(new MultipleMenuItem(R.id.network_ip, ItemType.EDIT, MethodUtils.getString(R.string.network_ip), new MultipleMenuItem.ItemText(ip)));
            item.add(new MultipleMenuItem(R.id.network_subnet_mask, ItemType.EDIT, MethodUtils.getString(R.string.network_subnet_mask), new MultipleMenuItem.ItemText(subMask)));
            // The gateway value is placed in the row with the network_normal_mask id and label.
            item.add(new MultipleMenuItem(R.id.network_normal_mask, ItemType.EDIT, MethodUtils.getString(R.string.network_normal_mask), new MultipleMenuItem.ItemText(gateway)));
            item.add(new MultipleMenuItem(R.id.network_first_dns, ItemType.EDIT, MethodUtils.getString(R.string.network_first_dns), new MultipleMenuItem.ItemText(dns1)));
            item.add(new MultipleMenuItem(R.id.network_second_dns, ItemType.EDIT, MethodUtils.getString(R.string.network_second_dns), new MultipleMenuItem.ItemText(dns2)));
        }
        return item;
    }


    /**
     * Two arrow rows for the operation code: change, with an empty value, and reset, whose value
     * text is a description string.
     */
    public List<MultipleMenuItem> getOpCodeItem() {
        List<MultipleMenuItem> item = new ArrayList<>();
        item.add(new MultipleMenuItem(R.id.item_change_op_code, ItemType.TEXT_ARROW, MethodUtils.getString(R.string._txt_update_operate_code), new MultipleMenuItem.ItemText("")));
        item.add(new MultipleMenuItem(R.id.item_reset_op_code, ItemType.TEXT_ARROW, MethodUtils.getString(R.string.reset_op_code), new MultipleMenuItem.ItemText(MethodUtils.getString(R.string.reset_op_code_des))));
        return item;
    }

    /**
     * Sort choices in display order: creation time first, then last-modified time.
     */
    public List<SortTypeBean> getSortTypeBean() {
        List<SortTypeBean> sortValue = new ArrayList<>();
        sortValue.add(new SortTypeBean(DateType.SORT_CREATE_TIME, MethodUtils.getString(R.string.menu_sort_type_create_time)));
        sortValue.add(new SortTypeBean(DateType.SORT_LASTMODIFIED, MethodUtils.getString(R.string.menu_sort_type_lastmodified)));
        return sortValue;
    }

    /**
     * Layout choices: single column (ListType.column$1) first, then a grid (ListType.grid$3).
     */
    public List<ListTypeBean> getListTypeBean() {
        List<ListTypeBean> listValue = new ArrayList<>();
        listValue.add(new ListTypeBean(ListType.column$1, MethodUtils.getString(R.string.menu_list_type_single)));
        listValue.add(new ListTypeBean(ListType.grid$3, MethodUtils.getString(R.string.menu_list_type_grid)));
        return listValue;
    }


    /**
     * Appends a lang query to web URLs based on getLanguageCode.
     */
    public String getWebSuffix() {
        String lang = "zh-CN";
        // Only the exact code "en" selects en-US; any other code, such as "zh" or "fr", falls back
        // to zh-CN, so "en" gives "?lang=en-US" and "fr" gives "?lang=zh-CN".
        if ("en".equals(getLanguageCode())) {
            lang = "en-US";
        }
        return "?lang=" + lang;
    }

    /**
     * Builds the backup screen: a small title, then one group with the current device's owner name
     * and two toggles taken from the stored device setting config.
     */
    public List<MultipleMenuItem> getBackUpSet() {
        List<MultipleMenuItem> items = new ArrayList<>();
        items.add(new MultipleMenuItem(0, ItemType.SMALL_TITLE, MethodUtils.getString(R.string.string_backup_set_title_small)));
        items.add(new MultipleMenuItem(0, ItemType.RADIO_TOP, ""));
        items.add(new MultipleMenuItem(R.id.item_current_device, ItemType.TEXT, MethodUtils.getString(R.string.current_device), new MultipleMenuItem.ItemText(WorkApp.getDeviceModel().getDeviceOwnerName())));
        // Config values are read once, when the list is built; the toggles show the state at that
        // moment and are not bound to later changes.
        DeviceSettingConfig config = DeviceSettingManager.getInstance().getConfig();
        boolean onlyWifi = config.transferOnlyWifi;
        boolean wifiAutoBackup = config.wifiLanAutoUpload;
        boolean wanAutoBackup = config.wifiWanAutoUpload;
        items.add(new MultipleMenuItem(R.id.item_transfer_wifi_lan, ItemType.TOGGLE, MethodUtils.getString(R.string.wifi_lan_auto_backup), new MultipleMenuItem.ItemToggle(wifiAutoBackup)));
        items.add(new MultipleMenuItem(R.id.item_transfer_only_wifi, ItemType.TOGGLE, MethodUtils.getString(R.string.only_wifi_transfer), new MultipleMenuItem.ItemToggle(onlyWifi)));
        items.add(new MultipleMenuItem(0, ItemType.RADIO_BOTTOM, ""));
        return items;
    }

    /**
     * Builds the More menu: a device section only when a device exists, then a group that is
     * always present, ending in the bottom logo item.
     */
    public List<MultipleMenuItem> getMoreMainMenuNew() {
        List<MultipleMenuItem> trans = new ArrayList<>();

        // Without a device the list begins directly with the RADIO_TOP of the general group.
        if (CMDeviceUtils.isDeviceExist()) {
            if (CMDeviceUtils.isDeviceAdmin()) {
                // Face-to-face sharing needs all four conditions: the user is admin,
                // InfoTransLogic reports near, the device is CM2 or CM3, and the near connection
                // is not the UPNP kind.
                if (InfoTransLogic.getInstance().isNear() && CMDeviceUtils.isCM2_CM3() && !InfoTransLogic.getInstance().isNear_UPNP()) {
                    trans.add(new MultipleMenuItem(R.id.item_face_to_face, ItemType.IMG_TEXT_ARROW, MethodUtils.getString(R.string.share_device_face_to_face), new MultipleMenuItem.ItemImgText(R.drawable.more_menu_left_img_face_to_face, "")));
                }
            }

            trans.add(new MultipleMenuItem(R.id.item_rb, ItemType.IMG_TEXT_ARROW, MethodUtils.getString(R.string.rb_title), new MultipleMenuItem.ItemImgText(R.drawable.more_menu_left_img_hsz, "")));

            // File deduplication is hidden on CM1 and CMM devices and shown on all other devices.
            if (!CMDeviceUtils.isCM1() && !CMDeviceUtils.isCMM()) {
                trans.add(new MultipleMenuItem(R.id.item_repeate_file, ItemType.IMG_TEXT_ARROW, MethodUtils.getString(R.string.repeate_file), new MultipleMenuItem.ItemImgText(R.drawable.more_menu_left_img_wjqc, "")));
            }
            // The external-link row needs both the device capability and the device-info
            // permission; its new tag comes from ExLinkHelper.
            if (CMDeviceUtils.deviceHasCreateExLink()) {
                if (CMDeviceUtils.getDeviceInfo2().canCreateExlinkAction()) {
                    trans.add(new MultipleMenuItem(R.id.cmbottombar_to_externalChanShare, ItemType.IMG_TEXT_ARROW, MethodUtils.getString(R.string.setting_external_link), new MultipleMenuItem.ItemImgText(R.drawable.more_menu_left_img_exlink, "").showNewTag(ExLinkHelper.isExLinkCreateFunNew())));
                }
            }
            trans.add(new MultipleMenuItem(0, ItemType.RADIO_BOTTOM, ""));
            trans.add(new MultipleMenuItem(0, ItemType.SMALL_SPACE_16, ""));
        }

        // This group is built on every call, whatever the device state.
        trans.add(new MultipleMenuItem(0, ItemType.RADIO_TOP, ""));

        trans.add(new MultipleMenuItem(R.id.cmbottombar_to_read_exlink, ItemType.IMG_TEXT_ARROW, MethodUtils.getString(R.string.setting_read_exlink), new MultipleMenuItem.ItemImgText(R.drawable.more_menu_left_img_exlink_look, "").showNewTag(ExLinkHelper.isExLinkAccessFunNew())));
        trans.add(new MultipleMenuItem(R.id.item_certificate_setting, ItemType.IMG_TEXT_ARROW, MethodUtils.getString(R.string.setting_certificate), new MultipleMenuItem.ItemImgText(R.drawable.more_menu_left_img_certificate, "")));
        trans.add(new MultipleMenuItem(R.id.item_benefit, ItemType.IMG_TEXT_ARROW, MethodUtils.getString(R.string.more_other_title), new MultipleMenuItem.ItemImgText(R.drawable.more_menu_left_img_certificate, "")));
        trans.add(new MultipleMenuItem(R.id.item_bluetooth, ItemType.IMG_TEXT_ARROW, MethodUtils.getString(R.string.fragment_more_txt_ble), new MultipleMenuItem.ItemImgText(R.drawable.more_menu_left_img_bluetooth, MethodUtils.getString(R.string.ble_des))));
        trans.add(new MultipleMenuItem(R.id.item_online_service, ItemType.IMG_TEXT_ARROW, MethodUtils.getString(R.string.fragment_more_help), new MultipleMenuItem.ItemImgText(R.drawable.more_menu_left_img_help, "")));
        // The forum row depends on the shared static flag, so any code that sets bbsItemCanUsed
        // changes later builds of this menu.
        if (bbsItemCanUsed) {
            trans.add(new MultipleMenuItem(R.id.item_online_bbs, ItemType.IMG_TEXT_ARROW, MethodUtils.getString(R.string.fragment_more_bbs), new MultipleMenuItem.ItemImgText(R.drawable.more_menu_left_img_bbs, MethodUtils.getString(R.string.fragment_more_bbs_hint))));
        }
        trans.add(new MultipleMenuItem(R.id.item_setting, ItemType.IMG_TEXT_ARROW, MethodUtils.getString(R.string.setting_title), new MultipleMenuItem.ItemImgText(R.drawable.more_menu_left_img_app_set, "")));

        // The about row shows its update marker when the "isupdate" preference is true; the
        // preference defaults to false when unset.
        boolean checkNew = WorkApp.getShare().getBoolean(WorkApp.getInstance(), "isupdate", false);
        trans.add(new MultipleMenuItem(R.id.item_about, ItemType.IMG_TEXT_ARROW, MethodUtils.getString(R.string.fragment_more_txt_about), new MultipleMenuItem.ItemImgText(R.drawable.more_menu_left_img_about, ""), checkNew));
        trans.add(new MultipleMenuItem(0, ItemType.RADIO_BOTTOM, ""));
        trans.add(new MultipleMenuItem(0, ItemType.SMALL_BOTTOM_LOGO, ""));
        return trans;
    }


    /**
     * Builds the device info menu in two rounded groups; which rows appear depends on admin rights
     * and on the device model checks.
     */
    public List<MultipleMenuItem> getMoreDeviceInfoMainMenuNew() {
        List<MultipleMenuItem> deviceinfo = new ArrayList<>();
        deviceinfo.add(new MultipleMenuItem(0, ItemType.RADIO_TOP, ""));
        // Admins get an arrow row with its own id so they can rename the device; other users get a
        // plain IMG_TEXT row with a different id that shows the same owner name.
        if (CMDeviceUtils.isDeviceAdmin()) {
            deviceinfo.add(new MultipleMenuItem(R.id.item_edit_device_name, ItemType.IMG_TEXT_ARROW, MethodUtils.getString(R.string._device_name), new MultipleMenuItem.ItemImgText(R.drawable.more_edit_devcie_name, WorkApp.getDeviceModel().getDeviceOwnerName())));
        } else {
            deviceinfo.add(new MultipleMenuItem(R.id.item_edit_device_name_user, ItemType.IMG_TEXT, MethodUtils.getString(R.string._device_name), new MultipleMenuItem.ItemImgText(R.drawable.more_edit_devcie_name, WorkApp.getDeviceModel().getDeviceOwnerName())));
        }

        // The disk row appears for new-level devices and for CMM devices.
        if( WorkApp.getDeviceType() == WorkApp.NEW_LEVEL_DEVICE || CMDeviceUtils.isCMM()) {
            int diskCount = CMDeviceUtils.checkDisk();


            boolean hasDisk = false;
            // hasDisk, passed to the disk row, is true only when the device is not CMM and
            // checkDisk returns something other than -1; a CMM device always gets false.
            if (!CMDeviceUtils.isCMM()) {

                if (diskCount != -1) {
                    hasDisk = true;
                }
            }
            deviceinfo.add(new MultipleMenuItem(R.id.item_disk, ItemType.IMG_TEXT_ARROW, MethodUtils.getString(R.string.disk_manager), new MultipleMenuItem.ItemImgText(R.drawable.more_menu_left_img_disk, "", hasDisk)));
        }

        // The && binds tighter than the ||, so this reads as (CM1 with app code at least 3182, or
        // a new-level device) and admin; a CM1 with code 3181 that is not new level gets no
        // device-setting row.
        if ((CMDeviceUtils.isCM1() && CMDeviceUtils.getAppCode()>=3182 || WorkApp.getDeviceType() == WorkApp.NEW_LEVEL_DEVICE )&& CMDeviceUtils.isDeviceAdmin()) {
            deviceinfo.add(new MultipleMenuItem(R.id.item_device_setting, ItemType.IMG_TEXT_ARROW, MethodUtils.getString(R.string.device_setting), new MultipleMenuItem.ItemImgText(R.drawable.more_menu_left_img_device_set, "")));
        }
        if (!CMDeviceUtils.isCMM() && CMDeviceUtils.isDeviceAdmin()) {
            deviceinfo.add(new MultipleMenuItem(R.id.item_security_setting, ItemType.IMG_TEXT_ARROW, MethodUtils.getString(R.string.security_setting), new MultipleMenuItem.ItemImgText(R.drawable.more_menu_left_img_anquan_set, "")));
        }

        deviceinfo.add(new MultipleMenuItem(R.id.item_base_info, ItemType.IMG_TEXT_ARROW, MethodUtils.getString(R.string.string_base_info), new MultipleMenuItem.ItemImgText(R.drawable.more_menu_left_img_baes_info, "")));
        deviceinfo.add(new MultipleMenuItem(0, ItemType.RADIO_BOTTOM, ""));
        deviceinfo.add(new MultipleMenuItem(0, ItemType.SMALL_SPACE_16, ""));


        deviceinfo.add(new MultipleMenuItem(0, ItemType.RADIO_TOP, ""));
        // Migration needs a non-CMM device and admin rights; the second group still gets its
        // RADIO_TOP and RADIO_BOTTOM markers even when this row is absent.
        if (!CMDeviceUtils.isCMM() && CMDeviceUtils.isDeviceAdmin()) {
            deviceinfo.add(new MultipleMenuItem(R.id.item_migration, ItemType.IMG_TEXT_ARROW, MethodUtils.getString(R.string.migration_title), new MultipleMenuItem.ItemImgText(R.drawable.more_menu_left_img_migration, "")));
        }

        // Reboot is offered to admins on every device except CMP.
        if (!CMDeviceUtils.isCMP() && CMDeviceUtils.isDeviceAdmin()) {
            deviceinfo.add(new MultipleMenuItem(R.id.item_reboot_device, ItemType.IMG_TEXT_ARROW, MethodUtils.getString(R.string.reboot_device), new MultipleMenuItem.ItemImgText(R.drawable.more_menu_left_img_reboot_device, "")));
        }
        // Both branches use the same unbind label and icon; admins get the clear-all-data id and
        // other users get the unbind id, so click handlers can tell the two apart.
        if (CMDeviceUtils.isDeviceAdmin()) {
            deviceinfo.add(new MultipleMenuItem(R.id.item_clean_device_all_data, ItemType.IMG_TEXT_ARROW, MethodUtils.getString(R.string.unbind_device), new MultipleMenuItem.ItemImgText(R.drawable.more_menu_left_img_clean_all_data, "")));
        } else {
            deviceinfo.add(new MultipleMenuItem(R.id.item_unbind_device, ItemType.IMG_TEXT_ARROW, MethodUtils.getString(R.string.unbind_device), new MultipleMenuItem.ItemImgText(R.drawable.more_menu_left_img_clean_all_data, "")));
        }

        deviceinfo.add(new MultipleMenuItem(0, ItemType.RADIO_BOTTOM, ""));
        deviceinfo.add(new MultipleMenuItem(0, ItemType.SMALL_SPACE_16, ""));
        return deviceinfo;
    }


    /**
     * Builds the account screen from the current user: profile group, bound-accounts group,
     * optional local-account group, then password and account-cancel rows.
     */
    public List<MultipleMenuItem> getAppUserInfo() {
        List<MultipleMenuItem> userItems = new ArrayList<>();

        String headImg = WorkApp.getUserMe().getHeadImg();
        String userName = WorkApp.getUserMe().getUserName();

        userItems.add(new MultipleMenuItem(0, ItemType.RADIO_TOP, ""));
        userItems.add(new MultipleMenuItem(R.id.item_user_image, ItemType.IMG_TEXT_RIGHT_IMG_ARROW, MethodUtils.getString(R.string.mutiple_menu_item_nick_image), new MultipleMenuItem.ItemImgText(headImg, "")));
        userItems.add(new MultipleMenuItem(R.id.item_user_name, ItemType.TEXT_ARROW, MethodUtils.getString(R.string.mutiple_menu_item_nick_name), new MultipleMenuItem.ItemText(userName)));
        userItems.add(new MultipleMenuItem(0, ItemType.RADIO_BOTTOM_AND_10, ""));

        String phone = WorkApp.getUserMe().getPhone();
        String unionid = WorkApp.getUserMe().getUnionid();
        String email = WorkApp.getUserMe().getEmail();
        // When the user signed in locally without a web login, unbound accounts show an empty
        // value instead of the "not bound" text.
        String notBinded = LocalLoginHelper.getInstance().isLocalLoginNoWebLogin() ? "" : MethodUtils.getString(R.string.string_no_bind);

        userItems.add(new MultipleMenuItem(0, ItemType.RADIO_TOP, ""));
        // A present phone number is shown after StringUtils.changePhoneNumber, and a present email
        // after StringUtils.hideEmail; an empty or null value shows notBinded.
        userItems.add(new MultipleMenuItem(R.id.item_phone, ItemType.TEXT_ARROW, MethodUtils.getString(R.string.multiple_menu_item_phone), new MultipleMenuItem.ItemText(StringUtils.isEmptyOrNull(phone) ? notBinded : StringUtils.changePhoneNumber(phone))));

        // The WeChat row shows the WeChat user name if set, otherwise the app user name, but only
        // when a unionid exists; without one it shows notBinded.
        String wxUser = !StringUtils.isEmptyOrNull(WorkApp.getUserMe().getWxUserName()) ? WorkApp.getUserMe().getWxUserName() : userName;
        userItems.add(new MultipleMenuItem(R.id.item_wx_account, ItemType.TEXT_ARROW, MethodUtils.getString(R.string.multiple_menu_item_wx_account), new MultipleMenuItem.ItemText(StringUtils.isEmptyOrNull(unionid) ? notBinded : wxUser)));
        userItems.add(new MultipleMenuItem(R.id.item_email, ItemType.TEXT_ARROW, MethodUtils.getString(R.string.multiple_menu_item_email_account), new MultipleMenuItem.ItemText(StringUtils.isEmptyOrNull(email) ? notBinded : StringUtils.hideEmail(email))));
        userItems.add(new MultipleMenuItem(0, ItemType.RADIO_BOTTOM_AND_10, ""));


        // The local-account group needs a non-empty device id and a device that is not on old port
        // info.
        if (!StringUtils.isEmptyOrNull(WorkApp.getDeviceModel().getDeviceId()) && !CMDeviceUtils.isOldPortInfo()) {
            String at = WorkApp.getDeviceModel().getLocalAT();
            // The red text appears only when no local AT is stored; when one exists the value is
            // replaced by an empty string, so the red color has nothing to show.
            if (StringUtils.isEmptyOrNull(at)) {
                at = MethodUtils.getString(R.string.string_local_no_set);
            } else {
                at = "";
            }
            MultipleMenuItem.ItemText itemText = new MultipleMenuItem.ItemText(at);
            itemText.setColor(R.color.red);

            userItems.add(new MultipleMenuItem(0, ItemType.RADIO_TOP, ""));
            userItems.add(new MultipleMenuItem(R.id.item_local_account, ItemType.TEXT_ARROW, MethodUtils.getString(R.string.loacl_account_title), itemText));
            userItems.add(new MultipleMenuItem(0, ItemType.RADIO_BOTTOM_AND_10, ""));
        }

        userItems.add(new MultipleMenuItem(0, ItemType.RADIO_TOP, ""));
        // Changing the login password is offered only when a phone or an email is bound; with both
        // empty only the cancel-account row is in this group.
        if (!StringUtils.isEmptyOrNull(phone) || !StringUtils.isEmptyOrNull(email)) {
            userItems.add(new MultipleMenuItem(R.id.item_login_password, ItemType.TEXT_ARROW, MethodUtils.getString(R.string.multiple_menu_item_login_pwd), new MultipleMenuItem.ItemText("")));
        }
        userItems.add(new MultipleMenuItem(R.id.item_account_cancle, ItemType.TEXT_ARROW, MethodUtils.getString(R.string.more_user_cancal_account_title), new MultipleMenuItem.ItemText("")));
        userItems.add(new MultipleMenuItem(0, ItemType.RADIO_BOTTOM, ""));

        return userItems;
    }


    /**
     * Builds the app settings screen in three titled groups: backup, general and security.
     */
    public List<MultipleMenuItem> getSetting() {
        List<MultipleMenuItem> items = new ArrayList<>();
        items.add(new MultipleMenuItem(0, ItemType.SMALL_TITLE, MethodUtils.getString(R.string.string_backup_set_title)));
        items.add(new MultipleMenuItem(0, ItemType.RADIO_TOP, ""));
        items.add(new MultipleMenuItem(R.id.item_auto_sync_dir, ItemType.TEXT_ARROW, MethodUtils.getString(R.string.set_backup_dir), new MultipleMenuItem.ItemText(MethodUtils.getString(R.string.set_backup_dir_des))));
        DeviceSettingConfig config = DeviceSettingManager.getInstance().getConfig();
        boolean onlyWifi = config.transferOnlyWifi;
        boolean wifiAutoBackup = config.wifiLanAutoUpload;
        items.add(new MultipleMenuItem(R.id.item_transfer_wifi_lan, ItemType.TOGGLE, MethodUtils.getString(R.string.wifi_lan_auto_backup), new MultipleMenuItem.ItemToggle(wifiAutoBackup)));
        items.add(new MultipleMenuItem(R.id.item_transfer_only_wifi, ItemType.TOGGLE, MethodUtils.getString(R.string.only_wifi_transfer), new MultipleMenuItem.ItemToggle(onlyWifi)));
        // The toggle is the inverse of the stored flag: a stored true shows the backup-unlock
        // toggle as off.
        boolean canBackupLooped = WorkApp.getShare().getBoolean("is_close_auto_syn_keep_screen_on");
        items.add(new MultipleMenuItem(R.id.item_backup_unlock, ItemType.TOGGLE, MethodUtils.getString(R.string.backup_unlock), new MultipleMenuItem.ItemToggle(!canBackupLooped)));

        items.add(new MultipleMenuItem(0, ItemType.RADIO_BOTTOM, ""));
        items.add(new MultipleMenuItem(0, ItemType.SMALL_SPACE_16, ""));

        items.add(new MultipleMenuItem(0, ItemType.SMALL_TITLE, MethodUtils.getString(R.string.string_backup_set_title_small1)));
        items.add(new MultipleMenuItem(0, ItemType.RADIO_TOP, ""));
        items.add(new MultipleMenuItem(R.id.item_language, ItemType.TEXT_ARROW, MethodUtils.getString(R.string.language_setting), new MultipleMenuItem.ItemText(getLanguage(getLanguageCode()))));
        // Notifications show as on for any stored "pushMsgClosed" value other than 1.
        boolean status = WorkApp.getShare().getInt("pushMsgClosed") != 1;
        items.add(new MultipleMenuItem(R.id.item_msg_notification, ItemType.TOGGLE, MethodUtils.getString(R.string.notification), new MultipleMenuItem.ItemToggle(status)));
        items.add(new MultipleMenuItem(R.id.item_clean_cache, ItemType.TEXT_ARROW, MethodUtils.getString(R.string.clear_cache), new MultipleMenuItem.ItemText("")));
        // Clearing backed-up photos is offered only when a device exists.
        if (CMDeviceUtils.isDeviceExist()) {
            items.add(new MultipleMenuItem(R.id.item_delete, ItemType.TEXT_ARROW, MethodUtils.getString(R.string.clear_backup_photo), new MultipleMenuItem.ItemText("")));
        }
        items.add(new MultipleMenuItem(0, ItemType.RADIO_BOTTOM, ""));
        items.add(new MultipleMenuItem(0, ItemType.SMALL_SPACE_16, ""));

        items.add(new MultipleMenuItem(0, ItemType.SMALL_TITLE, MethodUtils.getString(R.string.string_backup_set_title_small2)));
        items.add(new MultipleMenuItem(0, ItemType.RADIO_TOP, ""));
        items.add(new MultipleMenuItem(R.id.item_app_pwd, ItemType.TEXT_ARROW, MethodUtils.getString(R.string.app_lock), new MultipleMenuItem.ItemText("")));
        items.add(new MultipleMenuItem(0, ItemType.RADIO_BOTTOM, ""));
        return items;
    }

    /**
     * Creates the map once and re-puts both labels on every call, so they follow the current
     * string resources; re-putting an existing key does not change a LinkedHashMap's order.
     */
    private Map<String, String> initLanguage() {
        if (language == null) {
            language = new LinkedHashMap<>();
        }
        language.put("zh", MethodUtils.getString(R.string.language_chinese_simplified));
        language.put("en", MethodUtils.getString(R.string.language_engilsh));

        return language;
    }

    /**
     * Looks up the display label for a code; codes other than "zh" and "en" give null, and that
     * null becomes the language row's value in getSetting.
     */
    private String getLanguage(String key) {
        LogUtils.i("language-->" + initLanguage().get(key));
        return initLanguage().get(key);
    }

    /**
     * Prefers the stored "language" preference; if it is empty, falls back to the system locale's
     * language code, for example "en" or "zh".
     */
    public String getLanguageCode() {
        String lang = WorkApp.getShare().getString("language");
        if (StringUtils.isEmpty(lang)) {
            lang = Locale.getDefault().getLanguage();
        }
        return lang;
    }

    /**
     * Builds one selectable row per language, marking the row whose key equals getLanguageCode.
     */
    public List<MultipleMenuItem> getLanuageList() {
        List<MultipleMenuItem> items = new ArrayList<>();

        items.add(new MultipleMenuItem(0, ItemType.RADIO_TOP, ""));
        String lg = getLanguageCode();
        Map<String, String> map = initLanguage();
        // Counter for the 1-based position; with code "en" the loop visits zh at 1 and en at 2, so
        // currentLanguage becomes 2.
        int i = 1;
        for (Map.Entry<String, String> entry : map.entrySet()) {
            boolean b = false;
            if (lg.equals(entry.getKey())) {
                // 1-based position of the selected language
                currentLanguage = i;
                b = true;
            }
            // Rows use the constructor without an id; the language code and the selected flag
            // travel in ItemSelectText. If no key matches, no row is marked and currentLanguage
            // keeps its previous value.
            items.add(new MultipleMenuItem(ItemType.TEXT_ARROW_SELECT_ITEM, entry.getValue(), new MultipleMenuItem.ItemSelectText(entry.getKey(), b)));
            i = i + 1;
        }
        items.add(new MultipleMenuItem(0, ItemType.RADIO_BOTTOM, ""));
        return items;
    }

    /**
     * Builds the about screen: two contact rows whose values come from string resources, and an
     * app-update row.
     */
    public List<MultipleMenuItem> getAbout() {
        List<MultipleMenuItem> items = new ArrayList<>();
        items.add(new MultipleMenuItem(0, ItemType.RADIO_TOP, ""));
        items.add(new MultipleMenuItem(R.id.item_customer_service_qq, ItemType.TEXT_ARROW, MethodUtils.getString(R.string.customer_service_qq), new MultipleMenuItem.ItemText(MethodUtils.getString(R.string.customer_service_qq_num))));
        items.add(new MultipleMenuItem(R.id.item_customer_service_phone, ItemType.TEXT_ARROW, MethodUtils.getString(R.string.customer_service_phone), new MultipleMenuItem.ItemText(MethodUtils.getString(R.string.customer_service_phone_num))));

        // Same "isupdate" preference as in the More menu, so both screens show the update marker
        // together.
        boolean checkNew = WorkApp.getShare().getBoolean(WorkApp.getInstance(), "isupdate", false);
        items.add(new MultipleMenuItem(R.id.item_app_update, ItemType.TEXT_ARROW, MethodUtils.getString(R.string.app_update), null, checkNew));

        items.add(new MultipleMenuItem(0, ItemType.RADIO_BOTTOM, ""));
        return items;
    }

    /**
     * Builds the app lock screen from two stored ints: "appLockOpen" equal to 1 means enabled, and
     * "appLockHideTrack" equal to 0 means the gesture track is shown.
     */
    public List<MultipleMenuItem> getAppLock() {

        List<MultipleMenuItem> items = new ArrayList<>();
        // Only the value 1 counts as open; any other stored value gives the disabled layout.
        int openCode = WorkApp.getShare().getInt("appLockOpen");
        int hidetrck = WorkApp.getShare().getInt("appLockHideTrack");
        items.add(new MultipleMenuItem(0, ItemType.RADIO_TOP, ""));
        items.add(new MultipleMenuItem(R.id.item_open_app_lock_tip, ItemType.TOGGLE, MethodUtils.getString(R.string.open_app_lock), new MultipleMenuItem.ItemToggle(openCode == 1)));
        items.add(new MultipleMenuItem(0, ItemType.RADIO_BOTTOM, ""));
        // When the lock is off, a tip section follows the toggle; it reuses the toggle's id
        // item_open_app_lock_tip.
        if (openCode != 1) {
            items.add(new MultipleMenuItem(R.id.item_open_app_lock_tip, ItemType.SECTION, MethodUtils.getString(R.string.open_app_lock_tip)));
        }
        if (openCode == 1) {
            items.add(new MultipleMenuItem(0, ItemType.RADIO_TOP, ""));
            // The show-track toggle inverts the hide flag: with "appLockHideTrack" equal to 1 the
            // toggle is off.
            items.add(new MultipleMenuItem(R.id.item_show_gesture_track, ItemType.TOGGLE, MethodUtils.getString(R.string.show_gesture_track), new MultipleMenuItem.ItemToggle(hidetrck == 0)));
            items.add(new MultipleMenuItem(R.id.item_change_gesture, ItemType.TEXT_ARROW, MethodUtils.getString(R.string.change_gesture), new MultipleMenuItem.ItemText("")));
            items.add(new MultipleMenuItem(0, ItemType.RADIO_BOTTOM, ""));
        }

        return items;
    }


    /**
     * Two plain arrow rows, profit and authorization management, built without value content.
     */
    public List<MultipleMenuItem> getMoreOtherMenu() {
        List<MultipleMenuItem> items = new ArrayList<>();
        items.add(new MultipleMenuItem(0, ItemType.RADIO_TOP, ""));
        items.add(new MultipleMenuItem(R.id.item_my_profit, ItemType.TEXT_ARROW, MethodUtils.getString(R.string.my_profit)));
        items.add(new MultipleMenuItem(R.id.item_auth_manager, ItemType.TEXT_ARROW, MethodUtils.getString(R.string.auth_manager)));
        items.add(new MultipleMenuItem(0, ItemType.RADIO_BOTTOM, ""));
        return items;
    }

    /**
     * Fills the home menu cache only while it is empty and returns the cached map itself, so
     * changes callers make to the returned map persist in the cache.
     */
    public HashMap<Integer, ClassficationBean> loadHomeSeverMenus() {
        // Everything inside runs once per provider, so values computed here, such as the BT enable
        // flag, reflect the device state at first load.
        if (mHomeServerMenus.isEmpty()) {
            ClassficationBean photo = new ClassficationBean(Constants.CFileType.PICTURE, R.drawable.home_photoalbum_new, MethodUtils.getString(R.string.string_photo), SortId.data_photo_file, SectionId.defaultType, "图片");
            photo.type = 1;
            mHomeServerMenus.put(Constants.CFileType.PICTURE, photo);
            ClassficationBean video = new ClassficationBean(Constants.CFileType.VIDEO, R.drawable.home_video_new, MethodUtils.getString(R.string.string_video), SortId.data_video, SectionId.defaultType, "视频");
            video.type = 2;
            mHomeServerMenus.put(Constants.CFileType.VIDEO, video);

            ClassficationBean document = new ClassficationBean(Constants.CFileType.DOC, R.drawable.home_document_new, MethodUtils.getString(R.string.string_document), SortId.data_doc, SectionId.defaultType, "文档");
            mHomeServerMenus.put(Constants.CFileType.DOC, document);

            ClassficationBean music = new ClassficationBean(Constants.CFileType.MUSIC, R.drawable.home_music_new, MethodUtils.getString(R.string.string_music), SortId.data_music, SectionId.defaultType, "音乐");
            mHomeServerMenus.put(Constants.CFileType.MUSIC, music);

            // The home album entry is a bare bean with only its classification type set; it gets
            // no icon, title or sort id here.
            ClassficationBean photoalbum = new ClassficationBean();
            photoalbum.setClassficationType(Constants.CFileType.HOME_ALBUM);

            mHomeServerMenus.put(Constants.CFileType.HOME_ALBUM, photoalbum);


            ClassficationBean collect = new ClassficationBean(Constants.CFileType.FAVORITE, R.drawable.home_normal_collect_v3, MethodUtils.getString(R.string.string_collect), SortId.data_favorite, SectionId.custom, "最爱");
            mHomeServerMenus.put(Constants.CFileType.FAVORITE, collect);

            // The recent entry uses the short constructor with a fixed show name, not a string
            // resource.
            mHomeServerMenus.put(Constants.CFileType.RECENT, new ClassficationBean(Constants.CFileType.RECENT, R.drawable.order_file_late, Constants.ClassficationShowName.RECENT));

            ClassficationBean safeSpace = new ClassficationBean(Constants.CFileType.SAFETYBOX_TYPE, R.drawable.home_normal_safe_v3, MethodUtils.getString(R.string.SB_page), SortId.data_sb_page, SectionId.custom, null);
            mHomeServerMenus.put(Constants.CFileType.SAFETYBOX_TYPE, safeSpace);

            // BT shares SortId.data_label with the tag and contact entries. It is enabled
            // according to the device serial number and gets a separate icon for its disabled
            // state.
            ClassficationBean bt = new ClassficationBean(Constants.CFileType.BT, R.drawable.home_normal_bt_v3, MethodUtils.getString(R.string.bt_download), SortId.data_label, SectionId.custom, null);
            bt.isEnable = CMDeviceUtils.canUseBtDownload(WorkApp.getDeviceModel().deviceSN);
            bt.setUnableDrawable(R.drawable.home_btdisable);
            mHomeServerMenus.put(Constants.CFileType.BT, bt);

            ClassficationBean tag = new ClassficationBean(Constants.CFileType.LABEL, R.drawable.home_normal_lable_v3, MethodUtils.getString(R.string.string_tag), SortId.data_label, SectionId.custom, null);
            mHomeServerMenus.put(Constants.CFileType.LABEL, tag);

            ClassficationBean address = new ClassficationBean(Constants.CFileType.CONTACT, R.drawable.home_normal_phonebackup_v3, MethodUtils.getString(R.string.string_address), SortId.data_label, SectionId.custom, null);
            mHomeServerMenus.put(Constants.CFileType.CONTACT, address);


            mHomeServerMenus.put(51, new ClassficationBean(51));

            mHomeServerMenus.put(Constants.CFileType.URL_TO_PDF, new ClassficationBean(Constants.CFileType.URL_TO_PDF));

            mHomeServerMenus.put(Constants.CFileType.MUSIC_LIST, new ClassficationBean(Constants.CFileType.MUSIC_LIST));
        }
        return mHomeServerMenus;
    }

    /**
     * Fills the service model map once, in the order the entries are inserted; every model is
     * created with its last argument set to false.
     */
    public LinkedHashMap<Integer, HomeServiceItem.Model> loadMenusMapAll() {


        // Later calls skip this block and return the same map, so labels keep the language that
        // was active when the map was filled.
        if (mHomeServerMenuModels.isEmpty()) {
            mHomeServerMenuModels.put(Constants.CFileType.PICTURE, new HomeServiceItem.Model(Constants.CFileType.PICTURE, R.drawable.home_server_photo, MethodUtils.getString(R.string.string_photo), MethodUtils.getString(R.string.home_view_server_photo_hint), false));
            mHomeServerMenuModels.put(Constants.CFileType.VIDEO, new HomeServiceItem.Model(Constants.CFileType.VIDEO, R.drawable.home_server_video, MethodUtils.getString(R.string.string_video), MethodUtils.getString(R.string.home_view_server_video_hint), false));
            mHomeServerMenuModels.put(Constants.CFileType.MUSIC, new HomeServiceItem.Model(Constants.CFileType.MUSIC, R.drawable.home_server_music, MethodUtils.getString(R.string.string_music), MethodUtils.getString(R.string.home_view_server_music_hint), false));
            mHomeServerMenuModels.put(Constants.CFileType.DOC, new HomeServiceItem.Model(Constants.CFileType.DOC, R.drawable.home_server_doc, MethodUtils.getString(R.string.string_document), MethodUtils.getString(R.string.home_view_server_doc_hint), false));
            mHomeServerMenuModels.put(Constants.CFileType.HOME_ALBUM, new HomeServiceItem.Model(Constants.CFileType.HOME_ALBUM, R.drawable.home_server_xiangce, MethodUtils.getString(R.string.string_xiangc), MethodUtils.getString(R.string.home_view_server_xiangce_hint), false));

            mHomeServerMenuModels.put(Constants.CFileType.FAVORITE, new HomeServiceItem.Model(Constants.CFileType.FAVORITE, R.drawable.home_server_shoucang, MethodUtils.getString(R.string.string_collect), MethodUtils.getString(R.string.home_view_server_shoucang_hint), false));
            mHomeServerMenuModels.put(Constants.CFileType.RECENT, new HomeServiceItem.Model(Constants.CFileType.RECENT, R.drawable.order_file_late, Constants.ClassficationShowName.RECENT, null, false));
            mHomeServerMenuModels.put(Constants.CFileType.SAFETYBOX_TYPE, new HomeServiceItem.Model(Constants.CFileType.SAFETYBOX_TYPE, R.drawable.home_server_simikongjian, MethodUtils.getString(R.string.SB_page), MethodUtils.getString(R.string.home_view_server_simikongjian_hint), false));
            mHomeServerMenuModels.put(Constants.CFileType.BT, new HomeServiceItem.Model(Constants.CFileType.BT, R.drawable.home_server_bt, MethodUtils.getString(R.string.bt_download), MethodUtils.getString(R.string.home_view_server_bt_hint), false));


            mHomeServerMenuModels.put(Constants.CFileType.LABEL, new HomeServiceItem.Model(Constants.CFileType.LABEL, R.drawable.home_server_biaoqian, MethodUtils.getString(R.string.string_tag), MethodUtils.getString(R.string.home_view_server_biaoqian_hint), false));

            mHomeServerMenuModels.put(Constants.CFileType.CONTACT, new HomeServiceItem.Model(Constants.CFileType.CONTACT, R.drawable.home_server_tongxunlv, MethodUtils.getString(R.string.string_address), MethodUtils.getString(R.string.home_view_server_tongxunlv_hint), false));

            mHomeServerMenuModels.put(Constants.CFileType.URL_TO_PDF, new HomeServiceItem.Model(Constants.CFileType.URL_TO_PDF, R.drawable.home_server_webtopdf, MethodUtils.getString(R.string.string_service_urltopdf_title), MethodUtils.getString(R.string.string_service_urltopdf_hint), false));

            mHomeServerMenuModels.put(Constants.CFileType.MUSIC_LIST, new HomeServiceItem.Model(Constants.CFileType.MUSIC_LIST, R.drawable.home_server_music, MethodUtils.getString(R.string.music_list_title), MethodUtils.getString(R.string.music_list_title), false));
        }

        return mHomeServerMenuModels;
    }


    /**
     * Returns the service models that apply to the current device, in the order of
     * loadMenusMapAll.
     */
    public List<HomeServiceItem.Model> loadMenusListOnDevcies() {
        // Works on a copy so the removals below do not change the cached map.
        LinkedHashMap<Integer, HomeServiceItem.Model> mHomeServerMenuModelsTemp = new LinkedHashMap<>();
        mHomeServerMenuModelsTemp.putAll(loadMenusMapAll());
        // entries 51, 52 and 53 are never part of the device service list
        HomeServiceItem.Model temp53Model = mHomeServerMenuModelsTemp.get(Constants.CFileType.MUSIC_LIST);
        mHomeServerMenuModelsTemp.remove(Constants.CFileType.MUSIC_LIST);

        HomeServiceItem.Model temp51Model = mHomeServerMenuModelsTemp.get(51);
        mHomeServerMenuModelsTemp.remove(51);
        HomeServiceItem.Model temp52Model = mHomeServerMenuModelsTemp.get(Constants.CFileType.URL_TO_PDF);
        mHomeServerMenuModelsTemp.remove(Constants.CFileType.URL_TO_PDF);


        // CM1 devices drop only the safety box.
        if (CMDeviceUtils.isCM1()) {
            mHomeServerMenuModelsTemp.remove(Constants.CFileType.SAFETYBOX_TYPE);
        }
        // CMM devices drop the safety box, home album and BT; for example, a CMM list keeps
        // picture, video, music, document, favorite, recent, label and contact in that order.
        if (CMDeviceUtils.isCMM()) {
            mHomeServerMenuModelsTemp.remove(Constants.CFileType.SAFETYBOX_TYPE);
            mHomeServerMenuModelsTemp.remove(Constants.CFileType.HOME_ALBUM);
            mHomeServerMenuModelsTemp.remove(Constants.CFileType.BT);
        }
        // CMP devices drop only BT.
        if (CMDeviceUtils.isCMP()) {
            Integer key = Constants.CFileType.BT;
            mHomeServerMenuModelsTemp.remove(key);
        }
        // Copies the remaining values into a new list that the caller owns.
        List<HomeServiceItem.Model> result = new ArrayList<>(mHomeServerMenuModelsTemp.values());
        return result;
    }

    /**
     * Section ids used to group classification beans; the upload types use defaultType, and the
     * favorite, safety box, BT, tag and contact home entries use custom.
     */
    public interface SectionId {
        int photo = 1;
        int custom = 2;
        int defaultType = 3;
        int contentPre = 4;
    }

    /**
     * Sort ids grouped by hundreds: 1xx photo groups, 2xx custom entries, 3xx default file types
     * and 4xx storage locations. Each group's section_ entry is the round number for that group.
     */
    public interface SortId {

        int section_photo = 100;
        int data_person = 101;
        int data_group = 102;
        int data_scenry = 103;

        int section_custom = 200;
        int data_public_file = 202;
        int data_favorite = 203;
        /**
         * The tag, BT and contact home entries all share this id.
         */
        int data_label = 201;
        int data_sb_page = 206;


        int section_defaultType = 300;
        int data_photo_file = 301;
        int data_video = 302;
        int data_music = 303;
        int data_doc = 304;
        int data_dir = 306;
        int data_other = 305;

        /**
         * Sits in the 4xx range next to the storage ids.
         */
        int SHARE_SORTID = 405;


        int data_my_storage = 400;
        int data_sdcard = 401;
        int data_usb = 402;
        int data_yp$360 = 403;
        int data_yp$baidu = 404;


    }
}
