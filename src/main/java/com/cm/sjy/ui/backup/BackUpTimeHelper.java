/*
 * Stores contact and one-key backup settings in the shared DeviceSettingConfig and decides when an
 * automatic contact backup is due. Every setter fetches the config from the DeviceSettingManager
 * singleton, changes one field and passes the object back through updateConfig, while the getters
 * read those same fields. checkCanAutoBackContact combines the enable flag, the last contact
 * backup time and the frequency in days. oneKeyBackUpTips turns the newer of the two stored backup
 * times into a status string.
 */
package com.cm.sjy.ui.backup;

import com.cm.sjy.data.source.local.setting.DeviceSettingConfig;
import com.cm.sjy.data.source.local.setting.DeviceSettingManager;
import com.cm.sjy.utils.LogUtils;
import com.cm.sjy.utils.MethodUtils;
import com.cm.weixiangji.R;

public class BackUpTimeHelper {
    private static String TAG = BackUpTimeHelper.class.getName();
    /**
     * Contact backup frequencies in days; DATA_7 is the fallback returned by
     * getContactBackUpTimeFreq.
     */
    public interface CONTACT_FREQ{
        int DATA_1 = 1;
        int DATA_7= 7;
        int DATA_15 = 15;
    }

    /**
     * 开启/关闭通讯录自动备份
     */
    public static void setAutoBackUpContact(boolean autoBakupContacts) {
        // Only autoBakupContacts is changed; every other field of the fetched config is passed
        // back as it was read.
        DeviceSettingConfig config =DeviceSettingManager.getInstance().getConfig();
        config.autoBakupContacts = autoBakupContacts;
        DeviceSettingManager.getInstance().updateConfig(config);
    }

    /**
     * 是否开启通讯录自动备份
     */
    public static boolean isAutoBackUpContact(){
        DeviceSettingConfig config = DeviceSettingManager.getInstance().getConfig();
        return  config.autoBakupContacts ;
    }

    /**
     * 设置一键备份顶部时间显示
     */
    public static void setOneKeyBackUpTime(){
        DeviceSettingConfig config =DeviceSettingManager.getInstance().getConfig();
        // The one-key time is always taken from the current clock, because unlike the contact time
        // there is no overload that accepts an explicit value.
        config.oneKeyBackUpTime = System.currentTimeMillis();
        DeviceSettingManager.getInstance().updateConfig(config);
    }

    public static long getOneKeyBackUpTime(){
        DeviceSettingConfig config = DeviceSettingManager.getInstance().getConfig();
        return  config.oneKeyBackUpTime ;
    }

    /**
     * 设置通讯录备份时间
     */
    public static void setContactBackUpTime(long contantBackUpTime){
        DeviceSettingConfig config =DeviceSettingManager.getInstance().getConfig();
        config.contantBackUpTime = contantBackUpTime;
        DeviceSettingManager.getInstance().updateConfig(config);
    }

    /**
     * Stamps the contact backup with the current epoch milliseconds; checkCanAutoBackContact
     * measures the next due time from this value.
     */
    public static void setContactBackUpTime(){
        setContactBackUpTime(System.currentTimeMillis());
    }

    public static long getContactBackUpTime(){
        DeviceSettingConfig config = DeviceSettingManager.getInstance().getConfig();
        return  config.contantBackUpTime  ;
    }

    /**
     * 设置通讯录备份频率
     */
    public static void setContactBackUpTimeFreq(int contantBackUpTimeFreq){
        DeviceSettingConfig config =DeviceSettingManager.getInstance().getConfig();
        config.contantBackUpTimeFreq = contantBackUpTimeFreq;
        DeviceSettingManager.getInstance().updateConfig(config);
    }

    public static int getContactBackUpTimeFreq(){
        DeviceSettingConfig config =DeviceSettingManager.getInstance().getConfig();
        int freq = config.contantBackUpTimeFreq  ;
        // A stored value of zero or less means no frequency was set, so 7 days is used; for
        // example, a stored 0 returns 7.
        if(freq<=0){
            freq = CONTACT_FREQ.DATA_7 ;
        }
        return freq;
    }



    /**
     * 是否可以自动备份
     */
    public static boolean checkCanAutoBackContact(){
        if(!isAutoBackUpContact()){
            LogUtils.e(TAG ,"未开启通讯录自动备份---不备份：");
            return false;
        }

        long contantBackUpTime = getContactBackUpTime() ;
        long contantBackUpTimeFreq = getContactBackUpTimeFreq();


        long stime = System.currentTimeMillis() ;
        long ltime = stime  - contantBackUpTime ;

        LogUtils.i(TAG ,"当前时间：" + stime+"最后一次通讯录备份时间:"+contantBackUpTime +" 时间差：" + ltime +" 备份频率:"+contantBackUpTimeFreq) ;
        // Zero means no contact backup has been recorded, so a backup is allowed at once, whatever
        // the frequency.
        if(contantBackUpTime==0){
            LogUtils.e(TAG ,"最后一次通讯录备份时间为0，开启自动备份");
            return true ;
        }
        long gapSeconds = ltime / 1000 ;
        // Converts days to seconds to match gapSeconds. The L suffix makes the product a long,
        // e.g. 7 * 86400 = 604800 seconds for the default frequency.
        long ftime =contantBackUpTimeFreq *  24 * 60 * 60L;
        // The comparison is strict, so with 7 days a gap of exactly 604800 seconds still returns
        // false.
        if(gapSeconds > ftime){
            return  true ;
        }
        LogUtils.i(TAG ,"自动备份通讯录-备份频率没到，不备份");
        return  false ;
    }


    public static  String oneKeyBackUpTips(){
        long lastOneKeyBackUpTime = getOneKeyBackUpTime();
        long lastContact =  getContactBackUpTime();
        long lastTime = 0;

        if(lastOneKeyBackUpTime == 0 && lastContact == 0){
            return    MethodUtils.getString(R.string.backup_main_page_tip_noused) ;
        }
        //取最新备份时间
        if(lastContact > lastOneKeyBackUpTime){
            lastTime = lastContact ;
        }else{
            lastTime = lastOneKeyBackUpTime ;
        }
        long curTime = System.currentTimeMillis() ;
        long timeErr=(curTime - lastTime) / 1000 ;    //本次时间与上次时间的差
        // 30 days is 2592000 seconds; a backup older than that gets the generic tip instead of a
        // date.
        if(timeErr > 30 * 24 * 60 * 60){
            return MethodUtils.getString( R.string.backup_main_page_tip30);

        }else{
            String time_back = MethodUtils.format_yyyy_MM_dd_HH_mm_ss(lastTime);
            String timeContent = MethodUtils.getString( R.string.backup_main_page_tip_time );
            // The tip resource is used as a format pattern, filled with the formatted time of the
            // latest backup.
            timeContent = String.format(timeContent ,time_back);
            return  timeContent ;

        }

    }
}
