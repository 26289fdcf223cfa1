/*
 * Sets up Umeng analytics, social-share platform keys and push messaging, including vendor push
 * channels. UMPreInit runs before the user agrees to the privacy policy. PolicyGrantResultInit
 * runs after agreement: it records consent, calls UMinit for the full setup and then continues
 * WorkApp's own post-consent startup. UMinit ends by reading the stored pushMsgClosed value and
 * turning push off when it is nonzero. enablePush and disablePush toggle push later and report
 * their results only to the log.
 */
package com.cm.sjy.base;

import android.content.Context;

import com.cm.sjy.push.NotificationClickHandler;
import com.cm.sjy.push.UPushMsgHandler;
import com.cm.sjy.utils.LogUtils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.message.IUmengCallback;
import com.umeng.message.PushAgent;
import com.umeng.message.api.UPushRegisterCallback;
import com.umeng.socialize.PlatformConfig;

import org.android.agoo.huawei.HuaWeiRegister;
import org.android.agoo.mezu.MeizuRegister;
import org.android.agoo.oppo.OppoRegister;
import org.android.agoo.vivo.VivoRegister;
import org.android.agoo.xiaomi.MiPushRegistar;

/**友盟等三方消息初始化相关*/
public class AppConfigUmInit {

    /**
     * Holds WorkApp's class name, so logs from this class appear under the same tag as WorkApp.
     */
    private final static String TAG=WorkApp.class.getName();
    /**用户点击“同意”按钮后在主进程进行真正的初始化*/
    public static void PolicyGrantResultInit(Context context) {
        // Order: consent is submitted, the SDK is fully initialized, push is told the app has
        // started, and only then does WorkApp run its own post-consent setup.
        UMConfigure.submitPolicyGrantResult(context, true);
        //进行真正的统计采集与上传启动
        new AppConfigUmInit().UMinit(context);
        PushAgent.getInstance(context).onAppStart();
        WorkApp.getInstance().initAppForMainProcessAfterUserAgree();
    }

    /**
     * Called before consent is given; the full UMinit setup waits for PolicyGrantResultInit.
     */
    public  void UMPreInit(Context appContext) {
        //预初始化SDK
        UMConfigure.preInit(appContext, "YOUR_UMENG_APPKEY", "");
    }

    public void UMinit(Context appContext) {
        //等待设置完所有配置后初始化SDK
        UMConfigure.init(appContext, "YOUR_UMENG_APPKEY", "", UMConfigure.DEVICE_TYPE_PHONE, "YOUR_UMENG_MESSAGE_SECRET");

        initShare();
        //友盟推送集成
        PushAgent mPushAgent = PushAgent.getInstance(appContext);
        mPushAgent.setResourcePackageName("com.cm.weixiangji");
        mPushAgent.setDisplayNotificationNumber(0);//角标为0
        mPushAgent.setNoDisturbMode(0, 0, 0, 0);//关闭免打扰
        mPushAgent.setMuteDurationSeconds(10);// 10秒静音
        mPushAgent.setNotificationOnForeground(true);//前台
        //注册推送服务，每次调用register方法都会回调该接口
        mPushAgent.register(new UPushRegisterCallback() {
            @Override
            public void onSuccess(String deviceToken) {
                //注册成功会返回deviceToken deviceToken是推送消息的唯一标志
                LogUtils.i(TAG, "initUMsgPush = " + deviceToken);
                WorkApp.deviceToken = deviceToken;
            }

            @Override
            public void onFailure(String s, String s1) {
                LogUtils.i(TAG, "initUMsgPush = " + s + "--" + s1);
            }
        });
        // 通知点击处理
        mPushAgent.setNotificationClickHandler(new NotificationClickHandler());
        // 消息处理
        mPushAgent.setMessageHandler(new UPushMsgHandler());
        //---------------------------设置其他厂商通道功能------------------
        //^开启华为推送通道^

        HuaWeiRegister.register(appContext);

        //^开启小米推送通道^
        // 小米通道 初始化
        MiPushRegistar.register(appContext,"YOUR_MIPUSH_APP_ID","YOUR_MIPUSH_APP_KEY");

        // 魅族推送通道接入
        MeizuRegister.register(appContext,"YOUR_MEIZU_APP_ID","YOUR_MEIZU_APP_KEY");

        OppoRegister.register(appContext,"YOUR_OPPO_APP_KEY","YOUR_OPPO_APP_SECRET");

        VivoRegister.register(appContext);

        //启用调试
        MobclickAgent.setDebugMode(LogUtils.DEBUG);
        //自动采集模式录制页面路径
        MobclickAgent.setScenarioType(appContext, MobclickAgent.EScenarioType.E_UM_NORMAL);
        //设置页面统计的方式
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.MANUAL);
        //是否当前启用推送
        boolean  isPushOn = WorkApp.getShare().getInt("pushMsgClosed", 0)==0;
        //判断是否失效推送
        if (!isPushOn){
            // getInt returns 0 when pushMsgClosed was never stored, so push stays on. Any other
            // stored value, for example 1, switches push off again on every UMinit.
            disablePush();
        }
    }

    /**
     * Registers app keys for each share platform. The file-provider authority,
     * WorkApp.APP_FULL_NAME plus ".fileProvider", has to match a FileProvider declared in the
     * manifest for file sharing to work.
     */
    private void initShare() {
        //微信 appid appsecret
        PlatformConfig.setWeixin("YOUR_WEIXIN_APP_ID", "YOUR_WEIXIN_APP_SECRET");
        PlatformConfig.setWXFileProvider(WorkApp.APP_FULL_NAME + ".fileProvider");
        PlatformConfig.setQQZone("YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");

        PlatformConfig.setQQFileProvider(WorkApp.APP_FULL_NAME + ".fileProvider");

        //新浪微博
        PlatformConfig.setSinaWeibo("YOUR_SINA_APP_KEY", "YOUR_SINA_APP_SECRET", "http://sns.whalecloud.com");

        //钉钉
        PlatformConfig.setDing("YOUR_DING_APP_KEY");
        //易信
        PlatformConfig.setYixin("YOUR_YIXIN_APP_KEY");

        PlatformConfig.setAlipay("YOUR_ALIPAY_APP_ID");

        PlatformConfig.setTwitter("YOUR_TWITTER_CONSUMER_KEY", "YOUR_TWITTER_CONSUMER_SECRET");

        PlatformConfig.setPinterest("YOUR_PINTEREST_APP_ID");

        PlatformConfig.setKakao("YOUR_KAKAO_APP_KEY");

        PlatformConfig.setDropbox("YOUR_DROPBOX_APP_KEY", "YOUR_DROPBOX_APP_SECRET");
    }

    /**设置是否关掉友盟通知*/
    public static void disablePush() {
        // Disabling is asynchronous: the result arrives in the callback and is only logged, and
        // any exception from the call is caught, so callers get no feedback.
        try {
            // 关闭推送
            PushAgent.getInstance(WorkApp.getContext()).disable(new IUmengCallback() {

                @Override
                public void onSuccess() {
                    LogUtils.i("已关闭推送");
                }

                @Override
                public void onFailure(String s, String s1) {
                    LogUtils.i("关闭推送失败，" + s);
                }
            });
        } catch (Throwable ex) {
            LogUtils.e("", ex);
        }
    }

    /**
     * Does the opposite of disablePush. Nothing here updates pushMsgClosed, so the caller must
     * change that stored value for the choice to survive the next UMinit.
     */
    public static void enablePush() {
        try {
            // 启用推送
            PushAgent.getInstance(WorkApp.getContext()).enable(new IUmengCallback() {

                @Override
                public void onSuccess() {
                    LogUtils.i("已启用推送");
                }

                @Override
                public void onFailure(String s, String s1) {
                    LogUtils.i("启用推送失败，" + s);
                }
            });
        } catch (Throwable ex) {
            LogUtils.e("", ex);
        }
    }

}
