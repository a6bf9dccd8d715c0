/*
 * Holds the server endpoint URLs for shops, products, orders, addresses, price bargaining,
 * challenge orders, payments, comments and returns. Each one is built once, during class
 * initialization, by appending a path to url. url comes from the system property
 * "BuyRequestPath.url", with a built-in fallback, so the property must be set before the class is
 * first touched. All fields are public, non-final statics, so assigning url later leaves every
 * derived string pointing at the old base.
 */
package com.talrero.utils;

public class BuyRequestPath {
	/**
	 * Read once, when the class loads. Every field below copies this value into its own string at
	 * that moment, so later edits to url do not propagate.
	 */
	public static String url = System.getProperty("BuyRequestPath.url", "http://biz.example");
	// 获取经纬度范围内店铺
	public static String getNearShop = BuyRequestPath.url
			+ "/shop/getNearShop";
	//店铺产品
	public static String getShopProduct = BuyRequestPath.url
			+"/shop/getShopProductTypePros";
	/**
	 * Grouped under the shop-product heading, but it targets its own /shop endpoint rather than
	 * adding a parameter to getShopProduct.
	 */
	public static String getMoreShopProduct = BuyRequestPath.url
			+"/shop/getMoreShopProductTypePros";
	//店铺详情
	public static String getShopDetail = BuyRequestPath.url
			+"/shop/getShopDetail";
	//店铺评论
	public static String getShopCommentCount = BuyRequestPath.url
			+"/product/getShopCommentCount";
	/**
	 * Grouped with getShopCommentCount under the shop-comment heading. Both live under /product,
	 * not /shop.
	 */
	public static String getShopComment = BuyRequestPath.url
			+"/product/getShopCommentByType";
	// 收货地址
	public static String getAllUserAddress = BuyRequestPath.url
			+ "/order/getAllUserAddress";
	// 新增收货地址
	public static String setUserAddress = BuyRequestPath.url
			+ "/order/setUserAddress";
	// 删除收货地址
	public static String deleteUserAddress = BuyRequestPath.url
			+ "/order/deleteUserAddress";
	// 修改收货地址
	public static String updateUserAddress = BuyRequestPath.url
			+ "/order/updateUserAddress";
	// 提交订单
	public static String addOrder = BuyRequestPath.url
			+ "/order/addOrder";
	
	// 获取附近产品类型
	public static String getNearProductType = BuyRequestPath.url
			+ "/pro/getNearProductType";
	// 按类型获取附近产品
	public static String getNearProductByType = BuyRequestPath.url
			+ "/pro/getNearProductByTypeId";
	// 传入产品名得到店铺
	public static String getNearShopProduct =  BuyRequestPath.url	
			+"/challenger/getNearShopProductByName";
	// 提交挑战单
	public static String addchallegerOrder = BuyRequestPath.url	
	+"/challenger/addchallegerOrder";
	// 得到我的所有挑战单
	public static String getMyChallengeOrder = BuyRequestPath.url	
	+"/challenger/getMyChallengeOrder";
	// 得到我的所有订单
	public static String getJccAllOrder = BuyRequestPath.url	
	+"/order/getJccAllOrder";
	// 得到公告
	public static String userGetNotice = BuyRequestPath.url	
			+"/notice/userGetNotice";
	//	产品详情
	public static String getProductDetail = BuyRequestPath.url	
			+"/pro/getProductDetail";
	//产品评论
	public static String getProductComment = BuyRequestPath.url	
				+"/product/getProductComment";
	//首次议价
	public static String discussPriceFirst = BuyRequestPath.url	
				+"/discuss/discussPriceFirst";
	//修改议价
	public static String updatePrice = BuyRequestPath.url	
			+"/discuss/discussPriceSecond";
	//完成议价
	public static String confirmDiscuss = BuyRequestPath.url	
			+"/discuss/confirmDiscuss";

	// 挑战信息
	public static String getChallengeOrder = BuyRequestPath.url
			+ "/orderComm/getChallengeOrder";
	// 临时订单
	public static String getOrderTmp = BuyRequestPath.url
			+ "/orderComm/getOrderTmp";
	// 订单
	public static String getOrder = BuyRequestPath.url
			+ "/orderComm/getOrder";
	// 订单支付
	public static String payOfOrder = BuyRequestPath.url
			+ "/money/payOfOrder";
	// 取消订单
	public static String cancelOrder = BuyRequestPath.url
			+ "/order/cancelOrder";
	// 确认收货
	public static String confirmOrder = BuyRequestPath.url
			+ "/order/confirmOrder";
	//取消挑战单
	public static String cancelChallengeOrder = BuyRequestPath.url
			+"/challenger/cancelChallengeOrder";
	//上传评论图片
	public static String uploadProductComment = BuyRequestPath.url
			+"/product/uploadProductCommentImage2";
	//添加评论
	public static String addProductComment = BuyRequestPath.url
			+"/product/addProductComment2";
	//判断余额是否足够
	public static String judgeUserMoneyEnough = BuyRequestPath.url
			+"/money/judgeUserMoneyEnough";
	//提醒发货
	public static String remindSend = BuyRequestPath.url
			+"/order/remindSend";
	//获取商家信息
	public static String getShopInfo = BuyRequestPath.url
			+ "/shop/getShopInfoByUserName";
	//上传图片
	public static String uploadInfoImage = BuyRequestPath.url
			+ "/backOrder/uploadInfoImage";
	//商家退货申请
	public static String userApplyBizBackOrder = BuyRequestPath.url
			+ "/backOrder/userApplyBizBackOrder";
	//酒查查退货申请
	public static String userApplyJiuChaCha = BuyRequestPath.url
			+ "/backOrder/userApplyJiuChaChaBackOrder";
}
