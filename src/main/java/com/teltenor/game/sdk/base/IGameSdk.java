package com.teltenor.game.sdk.base;

/**
 * 游戏接入SDK的方法
 */
public interface IGameSdk {

    /**
     * 初始化SDK
     */
    void initSdk(String appconfig);

    /**
     * 登录SDK
     * @param loginInfo 基本登录信息
     */
    void login(String loginInfo);

    /**
     * 退出SDK
     */
    void exitSdk();

    /**
     * 游戏内销毁该服务
     */
    void onDestroy();

    /**
     * 支付API
     * @param payInfo 支付信息
     */
    void pay(String payInfo);

    /**
     * 进入界面
     * @param channelId 渠道ID
     */
    void enterUI(String channelId);

    /**
     * 注销账户
     */
    void logout();

    /**
     * @Description: 自定义参数获取
     * @param extraType 参数类型
     * @return :String 返回对应的值
     */
    String getExtraValue(int extraType);

    /**
     * 返回游戏
     */
    void onResume();

    /**
     * 离开游戏
     */
    void onPause();

    /**
     * 获取sdk类型
     * @return sdk类型
     */
    int getSdkType();
}
