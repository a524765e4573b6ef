package com.taltetro.colorkeepr.utils;

/**
 * 方法名称
 *
 */
public class Method {
	
	
	/**检测版本更新接口************************************************************/
	/**UPDATE检测更新接口*/
	static final public String GET_APP_UPGRADING = "get.app.upgrading";
	
	
	/**用户接口*****************************************************************/
	/**GET用户登陆接口*/
	static final public String GET_OAUSER_LOGIN = "get.oauser.login";
	/**GET用户信息查询接口*/
	static final public String GET_OAUSER_INFO = "get.oauser.info";
	/**GET用户银行卡接口*/
	static final public String GET_OAUSER_BANKCARD = "get.oauser.bankcard";

	/**SET设置用户注册接口*/
	static final public String SET_OAUSER_REGISTER = "set.oauser.register";
	/**UPD设置用户注册接口*/
	static final public String UPD_OAUSER_REGISTER = "upd.oauser.register";
	/**SET设置用户信息接口*/
	static final public String SET_OAUSER_INFO = "set.oauser.info";
	/**SET设置用户手机号接口*/
	static final public String SET_OAUSER_PHONE = "set.oauser.phone";
	/**SET设置用户图标接口*/
	static final public String SET_OAUSER_ICON = "set.oauser.icon";
	/**SET设置用户身份证接口*/
	static final public String SET_OAUSER_IDCARD = "set.oauser.idcard";
	/**SET设置用户银行卡接口*/
	static final public String SET_OAUSER_BANKCARD = "set.oauser.bankcard";
	/**SET设置用提现接口*/
	static final public String SET_OAUSER_MONEY = "set.oauser.withdraw";
	
	
	/**公用接口*********************************************************************/
	/**GET获取验证码接口*/
	static final public String GET_CODE_ACT = "get.code.act";
	/**GET读取所有用户地址列表*/
	public static final String GET_AREA_LIST = "get.area.list";
	/**GET读取所有订单**/
	public static final String GET_ORDER_LIST="get.order.list";
	/** GET 完成订单项目 */
	public static final String GET_WORK_COMPLETE="get.work.complete";
	/**SET获取订单接口*/
	static final public String SET_ORDER_LIST = "set.order.list";
	/**SET获取订单完成接口*/
	static final public String GET_ORDER_COMPLETE = "set.order.complete";
	/**SET设置项目完成接口*/
	static final public String SET_WORK_COMPLETE = "set.work.complete";
	/**设置用户意见建议*/
	static final public String SET_HOUSE_OPINION = "set.house.opinion";
	/** GET英雄榜 **/  
	public static final String GET_HERO_RANK="get.hero.rank";
	/**获取项目订单记录数量*/
	static final public String GET_WORK_COUNT = "get.work.count";
	/**获取项目信息*/
	static final public String GET_WORK_INFO = "get.work.info";
	/**获取项目列表*/
	static final public String GET_WORK_LIST = "get.work.list";
	/**获取投诉信息*/
	static final public String GET_COMPLAINT_INFO = "get.complaint.info";
	/**设置投诉回复*/
	static final public String SET_COMPLAINT_REPLY= "set.complaint.reply";
	/**获取上传图片*/
	public static final String GET_UPLOAD_PHOTO = "get.upload.photo";
	
}
