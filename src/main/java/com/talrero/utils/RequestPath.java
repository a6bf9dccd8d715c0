/*
 * Central table of the backend endpoint addresses the app calls. A base address is read once from
 * the system property RequestPath.url, with a built-in default when the property is absent, and
 * every other field is that base with a fixed route appended. For example, if the property holds
 * B, userloginPath is B followed by "/user/login". The fields are plain public statics, grouped by
 * feature under the existing Chinese headings, and callers read them directly. Nothing here sends
 * a request or checks that a route exists on the server.
 */
package com.talrero.utils;

/**
 * Every member is static, so all values are fixed when the class is initialized, and Java runs
 * those initializers in declaration order. url is assigned first, and each later field reads it. A
 * path field moved above url would see url as null and hold a string such as "null/user/login".
 * The paths are concatenated at that moment, so assigning a new value to url afterwards leaves
 * every existing path unchanged. To target another server, RequestPath.url must be set as a system
 * property before this class is first used. The fields are not final, so any caller can still
 * overwrite a single path at run time.
 */
public class RequestPath
{
	
	// 接口服务器地址
	public static String url = System.getProperty("RequestPath.url", "http://m.app-backend.example");
	//-------------------------------------------------------------------------------------------------------------
	
	/*
	 * 手机扫条形码，获取商品信息
	 */
	public static String pricepath = url + "/scan/getProductByBarCode";

	
	/*
	 * 手机平价和物超所值提交
	 */
	public static String pingpath = url + "/product/updateProduct";
	
	// 提交商品收藏
	public static String savePath = url + "/user/userCollectManage";
	
	// 获取供应商详细信息
	public static String detailsPath = url + "/agent/findSupperAgentById";
	// 品牌详情-----
	public static String brandPath = url + "/brand/getBrandDetailById";
	// 厂商详情
	public static String makePath = url + "/producer/getProducerDetailById";
	// 评论加载
	public static String loadPath = url + "/comment/getCommentsByProductId";
	// 加载商品详情
	public static String proPath = url + "/product/getProductDetailById";
	// 手机网商与商家
	public static String webormenPath = url
			+ "/shop/getProductByPricesAndKind";
	// 手机网商商品详情
	public static String webResPath = url + "/shop/getShopDetailById";
	// 提交商品信息
	public static String submitPath = url
			+ "/product/addUserCommitProduct";
	// 提交商家信息
	public static String shopSubmitPath = url + "/shop/addUserCommitShop";
	// 提交商品图片
	public static String iamgeurl = url + "/image/userCommitImageUpload";
	// 提交平价，物超所值评论
	public static String pingPath = url + "/comment/addComment";
	// 手机扫条形码，获取商品真伪信息
	public static String truepath = url
			+ "/scan/getProductBelieveByBarCode";
	
	// 提交商品及辨别方法
	public static String addMethodPath = url
			+ "/product/addUserCommitProductAndDistinguishMethod";
	// 酒驾停放车辆
	public static String addDrunkPath = url + "/drunk/saveDrunkDriverLocation";
	// 显示酒驾停放车辆位置
	public static String showDrunkPath = url
			+ "/drunk/getDrunkDriverLocationByAreaCode";
	
	/*
	 * 以下是关于聊聊的地址
	 */

	// 用户登录
	public static String userloginPath = url + "/user/login";

	

	// 手机注册失焦
	public static String registTelPath = url + "/user/judgeTelPhoneUseable";
	// 用户名检测
	public static String registUserPath = url + "/user/judgeUserNameUseable";
	// 获取验证码
	public static String getMaPath = url + "/user/sendVerifyCode";
	// 注册
	public static String registMaPath = url + "/user/register";

	//忘记密码
	public static String  forgetPath=url+ "/user/resetPassWord";
	
	// 通讯录
	public static String addrPath = url + "/jzj/judgePhoneBook";
	// 添加好友通讯录
	public static String addFriPath = url
			+ "/jzj/addFriendFromPhoneBook";
	// 显示通讯录好友
	public static String showAddrPath = url + "/jzj/getMyFriend";
	// 获取待验证好友
	public static String newAddrPath = url + "/jzj/getVerifyFriend";
	// 通讯录确认或拒验证
	public static String gAddrPath = url + "/jzj/dealWithFrindApply";
	// 搜索好友
	public static String souFriPath = url
			+ "/personcentral/searchUserByTelOrName";
	
	
	/*
	 * 广告位
	 */
	// 曝光台
	public static String exposePath = url + "/index/getExposeList";
	// 曝光台详情页
	public static String showExposePath = url + "/index/getExposeDetailById";
	// 广告曝光图
	public static String imagesPath = url + "/index/getAdImageList";
	
	/*
	 * 以下是朋友圈的地址
	 */
	// 发文字
	public static String AndTextPath = url + "/jzj/addInformationSingle";
	// 发图
	public static String picAndTextPath = url + "/jzj/addInformationBoth";
	// 显示朋友圈
	public static String showCirclePath = url + "/jzj/getMyFriendInformation";
	// 显示朋友圈
	public static String showCirclePathnew = url
			+ "/jzj/getMyFriendInformationNew";
	// 新回复信息
	public static String newCirclePathnew = url + "/jzj/getMyNewReplyInfomation";
	// 显示时的评论
	public static String subComment = url + "/jzj/addComment";
	// 评论时多人
	public static String subEachComment = url + "/jzj/addEachComment";
	// 个人中心消息
	public static String personalComment = url
			+ "/jzj/getMyInformation";
	// 个人中心消息（新）
	public static String personalCommentnew = url
			+ "/jzj/getMyInformationNew";
	// 点赞
	public static String zanPath = url + "/jzj/zan";
	// 取消赞
	public static String qzanPath = url + "/jzj/deleteZan";
	// 删除消息
	public static String deletePath = url + "/jzj/deleteInformationById";
	// 根据信息id获取评论
	public static String infoIdPath = url
			+ "/jzj/getInformationCommentByInfoId";

	
	/*
	 * 以下是附近的人、摇一摇与约会的地址
	 */
	// 显示附近人
	public static String aroundPath = url + "/jzj/getNearPersion";
	//显示附近人新地址
	public static String aroundPathNew = url + "/jzj/getNearPersionNew";
	// 显示摇一摇
	public static String shakePath = url
			+ "/jzj/getShakeShakePersion";
	// 活动附近的人
	public static String bangPath = url+"/jzj/getActivityNearPersion";
	// 约会
	public static String datingPath = url + "/jzj/getAllDating";
	// 显示我的约
	public static String myDatingPath = url + "/jzj/getMyDating";
	// 显示我参与的约会
	public static String myJoinDatingPath = url + "/jzj/getMyJoinDating";
	// 约会详情页
	public static String datingDetailPath = url
			+ "/jzj/getDatingDetailById";
	// 约会加入
	public static String joinPath = url + "/jzj/addDatingApply";
	// 添加约会
	public static String addDatingPath = url + "/jzj/addDating";

	/*
	 * 
	 *  个人中心地址配置 
	 */
	
	// 我的最近扫描记录
	public static String rePricePath = url + "/personcentral/getUserScans";
	// 我的最近收藏记录
	public static String saveProdectPath = url
			+ "/personcentral/getUserProductCollect";
	// 我的评论
	public static String myCommentPath = url
			+ "/personcentral/getUserProductComments";
	// 个人详情显示
	public static String perDetailPath = url
			+ "/personcentral/getUserDetailById";
	// 修改个人信息
	public static String gaiMessagePath = url
			+ "/personcentral/writeInformation";
	// 个人中心消息提示
	public static String newMessagePath = url
			+ "/starting/judgeIsNewMessage";
	// 删除扫描记录
	public static String deleteMessagePath = url
			+ "/personcentral/deleteScanRecord";
	// 根据用户id获取头像
	public static String simpleMessagePath = url
			+ "/personcentral/getUserHeadByUserId";
	// 改变背景图片
	public static String changImagePath = url
			+ "/personcentral/updateUserBackImage";
	// 上传自定义背景图
	public static String uploadPath = url
			+ "/personcentral/uploadUserSelfBackImage";
	// 修改备注名称
	public static String beizhuPath = url
			+ "/personcentral/addUserReName";
	// 修改照片
	public static String changeHeadPath = url
			+ "/personcentral/writeInformationUploadImage";
	
	// 用户上传经纬地址
	public static String lngLatPath = url + "/starting/addUserLngLat";
	// 提交反馈留言
	public static String leaveNotePath = url + "/feedback/addFeedBack";
	// 用户收信记录
	public static String recieveLetterPath = url + "/feedback/getMyFeedBack";
	// 用户发信记录
	public static String sendLetterPath = url + "/feedback/getMySendFeedBack";
	// 用户新回复记录
	public static String newReplyPath = url + "/feedback/getNewReplyFeedBack";
	// 删除用户发信或收信记录
	public static String deleteReplyPath = url + "/feedback/deleteFeedBack";

	// 获取反馈信件id详情
	public static String fireLetterPath = url + "/feedback/getFeedBackById";
	// 账户积分查看
	public static String qianShowPath = url + "/personcentral/getMyPoints";
	// 个人签到
	public static String qianSubPath = url + "/personcentral/signIn";
	// 扫条形码分享积分获取
	public static String shareMessagePath = url
			+ "/jzj/shareWithImageToInformation";
	// 扫一扫朋友圈分享积分获取
	public static String saoshareMessagePath = url + "/jzj/shareWithIdToInformation";
	// 扫二维码添加好友
	public static String saoAddFriPath = url + "/jzj/scanAddFriend";

	// 第三方登录
	public static String thirdLoginPath = url + "/user/loginFromOthersNew";
	/*
	 * 以下是公众账号的地址
	 */

	// 我关注的公众账号的实时消息，展示在朋友圈
	public static String publicPath = url
			+ "/publicAccount/getMyGuanZhuPublicAccount2";
	/**
	 * Targets getMyGuanZhuPublicAccount, while publicPath just above targets the route of the same
	 * name ending in 2. These are two distinct server routes, and callers choose between them only
	 * by field name, so swapping the two fields changes which route a screen calls.
	 */
	public static String mypublicPath = url
			+ "/publicAccount/getMyGuanZhuPublicAccount";
	//标签搜索
	public static String typeSearchPath = url + "/publicAccount/getInformationByTypeId";
	
	// 获取公众账号的消息，点击公众号头像显示
	public static String publicPersonalPath = url
			+ "/publicAccount/getInformationByAccId";
	// 获取某一条公众账号的消息（详情）
	public static String personalDetailPath = url
			+ "/publicAccount/getInformationDetailByInfoId";
	// 朋友圈里面加关注处，包含关注的和未关注的
	public static String tuiPubPath = url
			+ "/publicAccount/getCommendPublicAccount";
	// 公众账号详细介绍
	public static String personDetailShowPath = url
			+ "/publicAccount/getPublicAccountDetailByAccId";
	// 公众账号搜索
	public static String searchPath = url
			+ "/publicAccount/searchPublicAccountByName";
	// 获取更多推荐信息
	public static String morePublicPath = url + "/publicAccount/getMoreRecommendInformation";
	// 关注某公众账号
	public static String addLookPath = url + "/publicAccount/addGuanZhu";
	// 取消关注
	public static String deleteLookPath = url + "/publicAccount/deleteGuanZhu";
	// 获取信息评论
	public static String pubCommentPath = url + "/publicAccount/getCommentByInfoId";
	// 给公众号信息点赞
	public static String zanPagePath = url + "/publicAccount/addInformationZan";
	// 取消公众号信息赞
	public static String quzanPagePath = url + "/publicAccount/deleteInformationZan";
	// 评论点赞
	public static String zanCommentPath = url + "/publicAccount/addCommentZan";
	// 取消点赞
	public static String quzanCommentPath = url + "/publicAccount/deleteCommentZan";
	// 用户评论公众号信息
	public static String commentPagePath = url + "/publicAccount/addInformationComment";

	/*
	 * 摇一摇奖励地址
	 */
	// 获取收货地址
	 public static String rewordAddrPath = url + "/personcentral/getMyGoodsAddress";
	 //更改收货人地址
	 public static String gairewordAddrPath = url + "/personcentral/updateMyGoodsAddress";
	// 获取奖励记录
	 public static String rewordListPath = url + "/personcentral/getMyAwardRecord";
	 
	 /*
	  * 创建群组
	  */
	 //创建群，选择好友之后的上传图片地址
	 public static String createGroupPath = url+"/communicate/buildCommunicateGroup";
	 //展示组群头像
	 public static String showGroupImagePath = url+"/communicate/getGroupAndGroupPerSon";
	 //删除群聊
	 public static String dropGroupPath = url +"/communicate/deleteCommunicateGroup";
	 //更改群聊名称
	 public static String updateGroupNamePath = url +"/communicate/updateGroupName";
	 //踢人
	 public static String deleteMemberPath = url +"/communicate/tiRen";
	 //拉人
	 public static String joinMemberPath = url +"/communicate/laRen";
	 //退群
	 public static String unjoinMemberPath = url +"/communicate/exitGroup";
	// 修改环信昵称
	 public static String changeUsernamePath = url +"/communicate/updateUserName";
    //获取环信中的头像
	 public static String getUserInfoPath = url +"/communicate/getUserHeadByUserName";
	 /*
	  * 进入个人中心
	  */
	 public static String grzxMessagePath = url + "/personcentral/enterPersonCentral";
	 
	 /*
	  * 意见反馈
	  */
	 public static String yijianPath = url + "/personcentral/pushSuggestion";
	 
	 /*
	  * 提交有关于合作的
	  */
	 public static String cooperationMessagePath = url + "/system/addCooperationMessage";
	 
	 
	// 提交商品评价（图片）
	public static String productSubPath = url + "/comment/addCommentWithPicture";
	
	 /*
	  * 更新商品辨假信息是否有用
	  */
	
	 public static String userfulPath = url + "/product/updateProductFalseUseful";
	 
	 /*
	  * 公众号详情页功能
	  * 踩，打赏。。。。。
	  */
	 //鄙视公众账号
	 public static String bishiPath = url + "/publicAccount/disdainInfo";
	 //取消鄙视
	 public static String qubishiPath = url + "/publicAccount/deleteDisdainInfo";
	 //打赏
	 public static String dashangPath = url + "/publicAccount/rewardInfo";
	 //返回获取的公众账号列表
	 public static String mainPubPath = url + "/publicAccount/getMyGZFirstInformation";
	 //分享积分
	 public static String sharePubPath = url + "/publicAccount/shareInformationGetPointsOrRedpacket";
	 //分享app
	 public static String shareAppPath = url + "/share/shareAppSoftWareGetPoints";
	 //达人页面分享
	 public static String shareDaRenPath = url + "/awesome/shareAweSomeCommentGetPoints";
	 //扫描二维码
	 public static String saoErCodePath = url + "/scan/scanDBarCode";
	 /*
	  * 达人评测上传
	  */
	 public static String addDarenPath = url + "/awesome/applyAweSome";
	 /**
	  * Route getAweSomeCommentByProductId, the list form of the awesome routes. DarenDetailPath on
	  * the next line uses getOneAweSomeCommentById instead. Both share the /awesome prefix with
	  * the zan, disdain, reward, comment and collect routes that follow.
	  */
	 public static String DarenListPath = url + "/awesome/getAweSomeCommentByProductId";
	 /**
	  * Paired with DarenListPath above: one asks by product id and this one by a single id.
	  * Renaming the server route means changing only this string, because nothing else here builds
	  * on it.
	  */
	 public static String DarenDetailPath= url + "/awesome/getOneAweSomeCommentById";
	 //踩一踩 
	 public static String DarenBiPath = url + "/awesome/addAweSomeCommentDisdain";
	 //取消踩
	 public static String DarenQuBiPath = url + "/awesome/cancelAweSomeCommentDisdain";
	 //打赏
	 public static String DarenDashangPath = url + "/awesome/addAweSomeCommentReward";
	 //点赞
	 public static String DarenzanPath = url + "/awesome/addAweSomeCommentZan";
	 //取消赞
	 public static String DarenquzanPath = url + "/awesome/cancelAweSomeCommentZan";
	 //评论
	 public static String DarenCommentPath = url + "/awesome/addCommentOfAweSomeComment";
	//达人全部评论
	 public static String DarenAllCommentPath = url + "/awesome/getCommentOfOneAweSomeComment";
	 //公众账号的收藏
	 public static String savePublicPath = url + "/personcentral/addUserPublicAccountInformationCollect";
	 //达人的收藏
	 public static String saveDarenPath = url + "/awesome/collectAweSomeComment";
	 //主页面的扫码记录
	 public static String mainSaoPath = url + "/product/getUsersScanRecord";
	 /*
	  * 商品添加
	  */
	 public static String submitNewPath = url + "/product/addUserCommitProductNew";
	 //删除好友
	 public static String deleteFriendPath = url + "/jzj/deleteFriendByBothUserId";
	 //举报好友
	 public static String juFriendPath = url + "/system/reportUser";
	 //举报公众号
	 public static String juPublicPath = url + "/system/reportAcc";
	 //扫描其他码
	 public static String scanOtherCodePath = url + "/scan/scanOtherCode";
	 //我的公众号收藏
	 public static String saveMyPublicPath = url + "/personcentral/getMyCollectPublicAccountInformation";
	 //我的达人收藏
	 public static String saveMyDaRenPath = url + "/personcentral/getUserAweSomeCommentCollect";
	 //取消达人收藏地址
	 public static String quDaRenSavePath = url + "/awesome/cancelCollectAweSomeComment";
	 //取消公众号收藏地址
	 public static String quPubSavePath = url + "/personcentral/cancelUserPublicAccountInformationCollect";

	 // 我的扫描历史
	 public static String mainSaoHistroyPath = url + "/product/getMyScanHistory";
	 //无关注的推荐好友
	 public static String noFriendPath = url + "/jzj/getRecommendUserForNewUser";
	 // 活动信息推送------------------------------------------------------
	 //附近活动详情
	 public static String aroundDatingPath = url + "/dating/getNearDating";
	 //新建活动
	 public static String addDatingNewPath = url + "/dating/addDatingNew";
	 //新建投票
	 public static String addDatingTouPath = url + "/dating/addDatingVote";
	 //约详情
	 public static String DatingdetailPath = url + "/dating/getDatingDetail";	
	 //新约会上传文字图片(单条)
	 public static String addDatingHtmlPath = url + "/dating/commitImageUpload";
	 //约会评论（带图）
	 public static String datingSubPath = url + "/dating/addDatingCommentWithPic";
	 //约会点赞
	 public static String datingZanPath = url + "/dating/zanDating";
	 //约会取消点赞
	 public static String datingQuZanPath = url + "/dating/cancelZanDating";
	 //加入约会
	 public static String joinDatingPath = url + "/dating/applyDating";
	 //获取附近的 type 类型的约会列表
	 public static String datingTypePath = url + "/dating/findDatingByTypeId";
	 //我的活动处
	 public static String myDatingNewPath = url + "/dating/getMyPushDatingNew";
	 
	 /**
	  * Route getMyPushOneDating, the single-item companion of myDatingNewPath, which targets
	  * getMyPushDatingNew. Both sit under /dating, unlike myDatingPath and datingDetailPath
	  * earlier, which target routes under /jzj. Callers must pick the field whose prefix matches
	  * the data they expect.
	  */
	 public static String myDatingDetailPath = url + "/dating/getMyPushOneDating";
	 //发布者更改主题
	 public static String changeThemePath = url + "/dating/updateDatingTheme";
	 //活动申请人
	 public static String applyUsersPath = url + "/dating/getMyPushDatingApplyUsers";
	 //读取更多评论
	 public static String moreCommentPath = url + "/dating/getMoreDatingComments";
	 //约会赞用户
	 public static String zanUsersPath = url + "/dating/getMyPushDatingZanUsers";
	 //向该约会所有人发送系统信息
	 public static String sendMessagePath = url + "/dating/pushMsgToDatingApplyUsers";
	 //审核通过该用户申请
	 public static String shenPassPath = url + "/dating/passDatingApply";
	 //取消该用户的申请
	 public static String shenNoPassPath = url + "/dating/disPassDatingApply";
	 //是否修改约会时间
	 public static String changeTimePath = url + "/dating/updateDatingApplyTime";
	 //举报活动动态
	 public static String juDatingPath = url + "/dating/reportDating";
	 //获取更多约会评论
	 public static String MoreDatingCommentsPath = url + "/dating/getMoreDatingComments";
	 /**
	  * Route getMoreDatingApplyUsers. The field just above it, MoreDatingCommentsPath, resolves to
	  * the same string as moreCommentPath, /dating/getMoreDatingComments. If that route changes on
	  * the server, both fields have to be edited together or the two names will point at different
	  * places.
	  */
	 public static String MoreDatingApplyPath = url + "/dating/getMoreDatingApplyUsers";
	 //我参与的活动
	 public static String MyJoinDatingNewPath = url + "/dating/getMyJoinDatingNew";
	 //上传投票选项图片
	 public static String getOptionImagePath = url + "/image/voteUploadOptionImage";
	 
	 //投票执行
	 public static String executeVotePath = url + "/dating/executeVote";
	 //投票参与者
	 public static String voteJoinUsersPath = url + "/dating/getVoteJoinUsers";
	 //获取最新活动
	 public static String newDatingPath = url + "/dating/getNewDating";
	 
	 /**
	  * Companion of newDatingPath. Both live under /dating and differ only in the last segment,
	  * getNewReplyDating versus getNewDating, so with base B this field holds B +
	  * "/dating/getNewReplyDating".
	  */
	 public static String newReplyDatingPath = url + "/dating/getNewReplyDating";
	 
	 //支付宝支付
	 public static String addAliplyOrderPath = url + "/alipay/addAliplyOrderSign";

	 //微信支付
	 public static String buildWeiXinOrderPath = url + "/weixin/buildWeiXinOrder";
	 //商品交易
	 public static String buildWeiXinOrderShopping = url + "/weixin/buildWeiXinOrderShopping";
	 //微信支付--积分购买
	 public static String buildWeiXinOrder2Path = url + "/weixin/buildWeiXinOrderForScanLife";
	 
	 //注册加入，确认验证码
	 public static String sendVerifyPath = url + "/user/sendVerifyCodeJudge";
	 //注册加入，上传图片
	 public static String updateHeadPath = url + "/image/registerUploadUserHeadImage";
	 //注册加入first
	 public static String registNewPath = url + "/user/registerNew";
	 //第三方app登陆
	 public static String loginFromOthersPath = url + "/user/loginFromOthersUpdateInfo";
	 
	 //获取红包背景图
	 public static String  getRedpacketBackGroundPath = url + "/systemConfig/getRedpacketBackGroundImage";
	 /**
	  * Shares the /systemConfig prefix with getRedpacketBackGroundPath above, here with the
	  * getPointIntroduceAddress route. The field only names the endpoint; what that endpoint
	  * returns is decided by the server.
	  */
	 public static String getPointPath = url + "/systemConfig/getPointIntroduceAddress";
	 //根据条形码获取商家账号
	 public static String getBusinessAccPath = url + "/scan/getBusinessAccByBarCode";
	 //获取摇一摇之后的奖励
	 public static String getUserShakePath = url + "/jzj/getUserShakeReward";
	 //通过公众账号类型获取推广信息
	 public static String getInformationPath = url + "/publicAccount/getInformationByAction";
	 //腾讯IM用户签名
	 public static String signForUserNamePath = url + "/tencentIM/signForUserName";
	 //注册环信账号
	 public static String registerHXPath = url + "/user/registerHX";
	 
	 //打开应用时上传数据
	 public static String openAppPath = url + "/starting/saveDataWhileOpenApp";
	 
	 //搜索
	 public static String searchProduct = url + "/search/searchProduct";
	 /**
	  * The four search routes share the /search prefix and differ only in their last segment. With
	  * base B, searchShop is B + "/search/searchShop" and searchFriend is B +
	  * "/search/searchFriend".
	  */
	 public static String searchShop = url + "/search/searchShop";
	 public static String searchDating = url + "/search/searchDating";
	 /**
	  * Last of the search group. getScanUser after it returns to the /scan prefix, which it shares
	  * with pricepath, truepath, saoErCodePath, scanOtherCodePath and getBusinessAccPath.
	  */
	 public static String searchFriend = url + "/search/searchFriend";
	 
	 //根据条形码获取扫码用户
	 public static String getScanUser = url + "/scan/getScanUserByBarCode";
}
