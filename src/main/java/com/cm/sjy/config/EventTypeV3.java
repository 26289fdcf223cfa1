package com.cm.sjy.config;

/**
 * Event IDs are the string form of the constant name, so a rename does not change the value that
 * gets sent.
 */
public interface EventTypeV3 {
    //文件游离到根目录（来源--）
    String EVENT_300 = "EVENT_300";//文件管理单文件删除
    String EVENT_301 = "EVENT_301";//长按删除/多选删除
    String EVENT_302 = "EVENT_302";//app启动刷新文件/app下拉刷新文件
    String EVENT_303 = "EVENT_303";//创建根目录
    String EVENT_304 = "EVENT_304";//分享页面随机链接删除
    String EVENT_305 = "EVENT_305";//游离文件删除
    String EVENT_306 = "EVENT_306";//清空回收站
    String EVENT_307 = "EVENT_307";//更换硬盘


    //文件传输管理模块  302 和 307 插入到文件
    String EVENT_308 = "EVENT_308";//查看无线传输日志
    String EVENT_309 = "EVENT_309";//查看蓝牙传输日志
    String EVENT_310 = "EVENT_310";//蓝牙传输界面长按删除/多选删除

    //文件传输改版建的事件（303上面有）
    String EVENT_311 = "EVENT_311";//同步下载的文件删除本地文件以及邮件


    //分组管理模块
    String EVENT_312 = "EVENT_312";//创建分组
    String EVENT_313 = "EVENT_313";//分组删除


    //常用文件模块
    String EVENT_314 = "EVENT_314";//图片/文档/下载/音频模块长按删除多文件

    //app登录流程
    String EVENT_315 = "EVENT_315";//登录界面输入动态密码尝试登录
    String EVENT_316 = "EVENT_316";//登录界面输入手机号尝试登录

    //硬盘界面
    String EVENT_317 = "EVENT_317";//重命名硬盘
    String EVENT_317_1 = "EVENT_317_1";//删除硬盘
    String EVENT_318 = "EVENT_318";//硬盘格式化
    String EVENT_318_1 = "EVENT_318_1";//硬盘密码修改
    String EVENT_319 = "EVENT_319";//硬盘界面长按删除/多选删除
    String EVENT_319_1 = "EVENT_319_1";//硬盘界面分享删除
    String EVENT_320 = "EVENT_320";//邀请共享删除
    String EVENT_320_1 = "EVENT_320_1";//查看邀请共享记录删除

    //wifi界面
    String EVENT_321 = "EVENT_321";//密码界面确认修改密码（两处）

    //根目录
    String EVENT_322 = "EVENT_322";//新建公共文件夹
    String EVENT_322_1 = "EVENT_322_1";//新建反馈群
    String EVENT_322_2 = "EVENT_322_2";//新建子文件夹
    //筛选之前的文件夹
    String EVENT_323 = "EVENT_323";//新建空白文本文件保存到本地
    String EVENT_323_1 = "EVENT_323_1";//新建文本文件保存到根目录
    String EVENT_323_2 = "EVENT_323_2";//选择上传文件到指定文件夹
    String EVENT_323_3 = "EVENT_323_3";//选择上传文件到保险箱
    String EVENT_323_4 = "EVENT_323_4";//根目录使用选择上传文件到指定文件夹上传多文件
    String EVENT_323_5 = "EVENT_323_5";//剪切剪切板上的音频文件的分享链接
    String EVENT_323_6 = "EVENT_323_6";//文档分享
    String EVENT_323_7 = "EVENT_323_7";//剪切剪切板内容到日记保存
    String EVENT_323_8 = "EVENT_323_8";//剪切剪切板的内容
    //筛选
    String EVENT_324 = "EVENT_324";//筛选文件夹
    //根目录搜索
    String EVENT_325 = "EVENT_325";//搜索界面输入关键字跳转结果页面
    //设置
    String EVENT_326 = "EVENT_326";//开启/关闭APP自动刷新文件：
    String EVENT_327 = "EVENT_327";//开启/关闭APP提示版本更新：
    String EVENT_328 = "EVENT_328";//清除缓存文件
    String EVENT_329 = "EVENT_329";//点击联系官方客服QQ
    String EVENT_330 = "EVENT_330";//点击【登出设备】
    String EVENT_331 = "EVENT_331";//点击【重启设备】

    //跳过或者进入绑定设备流程、
    String EVENT_332 = "EVENT_332";//跳过绑定流程
    String EVENT_332_1 = "EVENT_332_1";//进入绑定流程
    String EVENT_332_2 = "EVENT_332_2";//邀请共享 管理员同意
    //投屏
    String EVENT_333 = "EVENT_333";//同步播放
    //切换网络
    String EVENT_334 = "EVENT_334";//开启/关闭仅使用Wi-Fi
    //文件详情
    String EVENT_335 = "EVENT_335";//重命名
    String EVENT_336 = "EVENT_336";//开启/关闭 APP提示版本更新
    String EVENT_337 = "EVENT_337";//点击修改/设置二级密码
    String EVENT_338 = "EVENT_338";//开启/关闭二级密码
    String EVENT_339 = "EVENT_339";//输入旧密码
    String EVENT_340 = "EVENT_340";//点击确定修改密码
    String EVENT_341 = "EVENT_341";//点击忘记密码并确定找回密码
    String EVENT_342 = "EVENT_342";//点击游戏模式按钮
    //播放
    String EVENT_343 = "EVENT_343";//播放/暂停
    String EVENT_343_1 = "EVENT_343_1";//返回
    String EVENT_344 = "EVENT_344";//下一首
    String EVENT_345 = "EVENT_345";//上一首
    String EVENT_346 = "EVENT_346";//快进（视频 音频）
    String EVENT_347 = "EVENT_347";//快退 （视频 音频）
    String EVENT_348 = "EVENT_348";//点击选择其他文件播放
    //邀请共享
    String EVENT_349 = "EVENT_349";//点击重新生成验证码
    String EVENT_349_1 = "EVENT_349_1";//邀请共享删除
    String EVENT_349_2 = "EVENT_349_2";//查看邀请共享记录删除

    //创建硬盘
    String EVENT_350 = "EVENT_350";//开启创建硬盘密码，输入密码
    String EVENT_351 = "EVENT_351";//开启/关闭创建硬盘密码
    String EVENT_352 = "EVENT_352";//创建失败重新生成验证码
    String EVENT_353 = "EVENT_353";//创建失败手动修改验证码并确定创建
    //f反馈
    String EVENT_354 = "EVENT_354";//输入反馈内容并获取验证码
    //版本升级更新
    String EVENT_355 = "EVENT_355";//上传设备日志
    String EVENT_356 = "EVENT_356";//开始检测版本
    String EVENT_357 = "EVENT_357";//1）现在更新 继续下载
    String EVENT_358 = "EVENT_358";//1）现在更新
    String EVENT_359 = "EVENT_359";//2）提示框关闭
    //设备登录
    String EVENT_360 = "EVENT_360";//登录，手动输入密码
    String EVENT_361 = "EVENT_361";//登录 ，点击重新匹配
    String EVENT_362 = "EVENT_362";//登录，点击重新搜索
    String EVENT_363 = "EVENT_363";//登录，设备配网
    String EVENT_364 = "EVENT_364";//主页 点击清空日志
    String EVENT_365 = "EVENT_365";//主页 关键字查看相关日志
    String EVENT_366 = "EVENT_366";//进入主页
    String EVENT_366_1 = "EVENT_366_1";//分享弹框删除
    String EVENT_366_2 = "EVENT_366_2";//磁盘界面上传log
    String EVENT_366_3 = "EVENT_366_3";//邀请共享
    String EVENT_366_4 = "EVENT_366_4";//文件替换至保险箱
    String EVENT_366_5 = "EVENT_366_5";//下载为待定以及分享为待定
    String EVENT_366_6 = "EVENT_366_6";//刷新重新打包以及刷新为待定
    String EVENT_366_7 = "EVENT_366_7";//回收站下载为待定
    String EVENT_366_8 = "EVENT_366_8";//联系人备份为待定
    String EVENT_366_9 = "EVENT_366_9";//上传进度为待定

    //主页开启云盘
    String EVENT_367 = "EVENT_367";//主页开启云盘
    String EVENT_367_1 = "EVENT_367_1";//确定
    //转存
    String EVENT_368 = "EVENT_368";//转存进入 请输入分享密码进行确定
    String EVENT_368_1 = "EVENT_368_1";//转存进入 输入链接后确定
    String EVENT_368_2 = "EVENT_368_2";//转存进入 转存确定
    String EVENT_368_3 = "EVENT_368_3";//转存进入 通过分享链接下载
    String EVENT_368_4 = "EVENT_368_4";//取消   --（分享链接转存跳转）
 
    //转发
    String EVENT_369 = "EVENT_369";//点击转发进行转发
    //邀请处理
    String EVENT_370 = "EVENT_370";//点击接受邀请
    String EVENT_371 = "EVENT_371";//点击拒绝邀请

    //游离文件管理
    String EVENT_372 = "EVENT_372";//单文件下载 点击进入文件管理（临时文件管理）
    String EVENT_372_1 = "EVENT_372_1";//单文件删除 点击弹框中的确定（临时文件管理）
    String EVENT_372_2 = "EVENT_372_2";//单文件转存/下载/转发（临时文件管理）
    String EVENT_372_3 = "EVENT_372_3";//单文件分享（临时文件管理）
    /**
     * Same comment as EVENT_372 but a different ID, so call sites must keep these IDs apart.
     */
    String EVENT_372_3_1 = "EVENT_372_3_1";//单文件下载 点击进入文件管理（临时文件管理）
    String EVENT_372_3_2 = "EVENT_372_3_2";//单文件下载 点击进入文件管理（临时文件管理）
    String EVENT_372_4 = "EVENT_372_4";//批量文件转存/分享/下载/转发（临时文件管理）
    String EVENT_372_4_1 = "EVENT_372_4_1";//转存
    String EVENT_372_4_2 = "EVENT_372_4_2";//进入下载列表
    //回收站
    String EVENT_373 = "EVENT_373";//该文件夹下删除回收站文件
    String EVENT_373_1 = "EVENT_373_1";//批量回复
    String EVENT_373_2 = "EVENT_373_2";//批量删除
    String EVENT_373_3 = "EVENT_373_3";//批量下载
    String EVENT_373_4 = "EVENT_373_4";//批量转存

    //开启智能相册
    String EVENT_374 = "EVENT_374";//点击智能相册开启智能相册
    String EVENT_375 = "EVENT_375";//点击重试
    String EVENT_376 = "EVENT_376";//进入备份/私有/共享相册
    String EVENT_377 = "EVENT_377";//开启人脸智能识别
    String EVENT_378 = "EVENT_378";//开启/关闭智能相册自动备份
    String EVENT_379 = "EVENT_379";//开始相册备份
    String EVENT_380 = "EVENT_380";//开始重新搜索人脸
    String EVENT_381 = "EVENT_381";//退出已经登录的帐
    //个人不人像归档界面
    String EVENT_382 = "EVENT_382";//个人长按多选转移
    String EVENT_383 = "EVENT_383";//个人长按多选删除
    String EVENT_384 = "EVENT_384";//个人界面长按右滑删除

    //群组人像归档界面
    String EVENT_385 = "EVENT_385";//群组界面文件整包上传/下载删除多文件

    //视频功能
    String EVENT_386 = "EVENT_386";//转码
    /**
     * Subevents 1 to 6 of the transcoding event have no description here.
     */
    String EVENT_386_1 = "EVENT_386_1";
    String EVENT_386_2 = "EVENT_386_2";
    String EVENT_386_3 = "EVENT_386_3";
    String EVENT_386_4 = "EVENT_386_4";
    String EVENT_386_5 = "EVENT_386_5";
    String EVENT_386_6 = "EVENT_386_6";


    String EVENT_387 = "EVENT_387";

    //共享相册
    String EVENT_388 = "EVENT_388";//个人共享相册多选删除/单选删除
    String EVENT_388_1 = "EVENT_388_1";//群共享相册多选删除/单选删除
    String EVENT_388_2 = "EVENT_388_2";//更多删除个人共享相册
    String EVENT_388_3 = "EVENT_388_3";//更多删除群共享相册

    String EVENT_389 = "EVENT_389";//确认切换/点击
    String EVENT_389_1 = "EVENT_389_1";//点击修改小磁思名字
    String EVENT_389_2 = "EVENT_389_2";//修改小磁思名字

    String EVENT_390 = "EVENT_390";//设置/修改远程登陆密码

    String EVENT_391 = "EVENT_391";//修改硬盘界面点击开启自动备份


    String EVENT_392 = "EVENT_392";//提示更新
    String EVENT_392_1 = "EVENT_392_1";//取消更新

    String EVENT_393 = "EVENT_393";//文件夹创建 保险箱加以区别
    String EVENT_393_1 = "EVENT_393_1";//每日剪切板
    String EVENT_393_2 = "EVENT_393_2";//rootFile中的我的记录文件夹，转育苗和体重记录

    String EVENT_394 = "EVENT_394";//文件放入保险箱
    String EVENT_394_1 = "EVENT_394_1";//最近使用的关联文件夹
    String EVENT_394_2 = "EVENT_394_2";//遍历所有文件的文件夹//转存

    String EVENT_395 = "EVENT_395";//保险箱入口为磁思+时开启   当前为设置入口
    String EVENT_395_1 = "EVENT_395_1";//保险箱创建时间

    String EVENT_396 = "EVENT_396";//保险箱默认关联文件夹使用模式
    /**
     * Same description as EVENT_395_1 but a different ID.
     */
    String EVENT_396_1 = "EVENT_396_1";//保险箱创建时间
}
