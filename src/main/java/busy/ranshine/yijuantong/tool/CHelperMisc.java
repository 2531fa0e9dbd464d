/*
 * Holds app-wide static state and small helpers. getHostCgi turns an action tag into a request URL
 * built on one of three base addresses, and curThis or curRediect can override the base for some
 * tags. getCurrent/setCurrent and getCurrents/setCurrents cache one map and one list under a
 * single shared key string. The remaining methods parse and format dates, rates and letters, fetch
 * a bitmap over HTTP, open an SMS composer and write debug logs gated by debugFlag. All state sits
 * in public static fields, so every caller in the process reads and overwrites the same values.
 */
package busy.ranshine.yijuantong.tool;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class CHelperMisc {
	public static int s_nEdition = 3;
	/**
	 * When false, every dout overload returns at once and no [dout] lines are logged. Methods that
	 * call dout still compute and return their results.
	 */
	public static boolean debugFlag = true;
	/**
	 * Map returned by getCurrent, but only while the caller's key equals m_sCurrent.
	 */
	public static Map<String,Object> m_oCurrent = null;
	/**
	 * Key shared by both the map cache and the list cache. setCurrent and setCurrents both
	 * overwrite it, so storing a list under a new key also stops getCurrent from returning the old
	 * map.
	 */
	public static String m_sCurrent = "";
	/**
	 * List returned by getCurrents under the same key rule as the cached map.
	 */
	public static List<Map<String,Object>> m_oCurrents = null;
	

	/**
	 * Base URL that getHostCgi uses for the url_base tags when GetIpAddressUtil.getAddress()
	 * returns anything other than 1. A null or empty value means the built-in default base is
	 * used.
	 */
	public static String curThis = "";
	
	/**
	 * Base URL that getHostCgi uses when GetIpAddressUtil.getAddress() returns 1. A null or empty
	 * value falls back to the default base in the same way.
	 */
	public static String curRediect = "";
	
	public static String s_new_session_url = "";
	public static Long s_new_session_siz = 0l;
	
	public static String s_str_last_error = "";
	
	//服务器地址,取系统属性 yijuantong.server.ip
	public static String s_server_ip = System.getProperty("yijuantong.server.ip", "203.0.113.10");
	
	//新用
	public static String getApkPath() {
		return "http://www.shopsvc.example:9999/mobileapi/release/apk/yqt.apk";
	}
	//分享
	public static String getSharePath() {
		return "http://mobile.shopsvc.example/mobileapi/webpages/download_kehuduan/index.html";
	}
	
	//传头像
	public static String getServletUserIconPath(){
        // Built from s_server_ip on every call, so a change to that field applies to the next
        // upload URL.
        return "http://"+s_server_ip+":7302/release/_servlet_upload.php";
	}
	
	/**
	 * Returns the request URL for an action tag, or an empty string when no tag matches. Tags are
	 * compared with ==, which is reference identity, so a match needs the same interned String
	 * instance, such as a literal or constant, rather than an equal string assembled at run time.
	 */
	public static String getHostCgi(String sActionTag){
		// Base on port 7302, used by the service list, vip goods, periodical, deals, bus ticket
		// and some coupon tags.
		String newurl_base="http://"+s_server_ip+":7302/release/";
		// Base on port 9999, used by the login, password, user, hongbao, taobao channel and
		// favourite coupon tags.
		String newurl_base1="http://"+s_server_ip+":9999/_temp_yiquantong/mobileapi/release/";
		String url_base="";
		// The result only decides which override field is consulted: 1 picks curRediect, any other
		// value picks curThis.
		int id = GetIpAddressUtil.getAddress();
		Log.i("start", "@@@@@当前服务器的curThis值为"+"@@@@@"+curThis);
		Log.i("start", "@@@@@当前服务器的curRediect值为"+"@@@@@"+curRediect);
		if(id==1){
			if(curRediect!=null&&!"".equals(curRediect)){
				url_base=curRediect;
			}
		}else{
			if(curThis!=null&&!"".equals(curThis)){
				url_base=curThis;
			}
		}
		// The fallback applies when the chosen override is null or empty, because url_base then
		// still holds its initial empty literal.
		if(url_base=="")
		url_base="http://www.shopsvc.example:9999/mobileapi/release/";

		String sUri = "";
		// The checks form several independent if blocks and else-if chains. Each tag string
		// appears only once, so at most one assignment runs. Most URLs end in & or = so the caller
		// can append more query parameters; lanmu, for example, ends with category= and expects
		// the category value next.
		if(sActionTag == "get_service"){
			sUri = new String(newurl_base+"query.php?set=svr_list&sys=android&");
		}
		if(sActionTag == "2dcodeinfor"){
			sUri = new String("http://mcomsvc.etouch.cn/barcode/Query?authkey=YOUR_AUTH_KEY&");
		}
		if(sActionTag == "session_unique"){
			sUri = new String("http://www.shopsvc.example:9999/tool/gadget/sessionid.php?query=unique&");
		}
		if(sActionTag == "startonekeyregister"){
			sUri = new String("http://www.shopsvc.example:9999/tool/gadget/android_smswaiter.php?act=svc_start");
		}
		if(sActionTag == "doonekeyregister"){
			sUri = new String("http://www.shopsvc.example:9999/tool/gadget/android_smswaiter.php?act=svc_alive&");
		}
		// Starts a fresh else-if chain, so it is evaluated even after one of the standalone if
		// blocks above has matched.
		if(sActionTag == "fankuimessage"){
			sUri = new String(newurl_base1+"suggest.php?obj=advise&");
		}else if(sActionTag == "vipkey"){
			sUri = new String(newurl_base1+"login.php?act=queryregister&busy_tag=youshenghuo&format=list");
		}else if(sActionTag == "user.login"){
			sUri = new String(newurl_base1+"login.php?act=login&");
		}else if(sActionTag == "user.xcome"){
			sUri = new String(newurl_base1+"login.php?act=xcome&");
		}else if(sActionTag == "user.xbind"){
			sUri = new String(newurl_base1+"login.php?act=xbind&");
		}else if(sActionTag == "user.changepwd"){
			sUri = new String(newurl_base1+"login.php?act=changepwd&");
		}else if(sActionTag == "onekeyregister"){
			sUri = new String(newurl_base1+"login.php?act=onekeyregister&");
		}else if(sActionTag == "sendsmstomobile"){
			sUri = new String(newurl_base1+"password.php?act=editpwd_bysms_push&sms_tip=yqt&");
		}else if(sActionTag == "sendsmschangpwd"){//验证码确认修改
			sUri = new String(newurl_base1+"password.php?act=editpwd_bysms_edit&sms_tip=yqt&");
		}else if(sActionTag == "emailsearchpwd"){//邮箱找密码
			sUri = new String(newurl_base1+"password.php?act=editpwd_byemail_send&sms_tip=yqt&");
		}else if(sActionTag == "registersmstomobile"){
			sUri = new String(newurl_base1+"password.php?act=createuser_bysms_push&");
		}else if(sActionTag == "creategeneraluser"){
			sUri = new String(newurl_base1+"password.php?act=createuser_bysms_edit&sms_tip=yqt&");
		}else if(sActionTag == "bindmibaomobile"){
			sUri = new String(newurl_base1+"password.php?act=tixianpwd_set_mobile&sms_tip=yqt&");
		}else if(sActionTag == "mibaosendsms"){
			sUri =  new String(newurl_base1+"password.php?act=tixianpwd_push&");
		}else if(sActionTag == "tixianpwdedit"){//设置密保
			sUri = new String(newurl_base1+"password.php?act=tixianpwd_edit&sms_tip=yqt&");
		}else if(sActionTag == "alertmobile"){//修改手机号
			sUri = new String(newurl_base1+"password.php?act=editmobile_edit_nocheckcode&");
		}else if(sActionTag == "chechmobile"){//验证手机号是否注册
			sUri = new String(newurl_base1+"password.php?act=createuser_bysms_check&");
		}
		else if(sActionTag == "user.user"){
			sUri = new String(newurl_base1+"user.php?act=edit_tixian_infor&");
		}else if(sActionTag == "user.balance"){
			sUri = new String(newurl_base1+"user.php?act=querybalance&");
		}
		if(sActionTag == "checkEmail"){
			sUri = new String(newurl_base1+"user.php?act=mail_check&");
		}
		if(sActionTag == "bindEmail"){
			sUri = new String(newurl_base1+"user.php?act=mail_bind&");
		}
		if(sActionTag == "qiandao"){
			sUri = new String(newurl_base1+"user.php?act=notify_signin&");//签到
		}else if(sActionTag == "jifen"){
			sUri = new String(newurl_base1+"user.php?act=prestigehistory&");//积分
		}else if(sActionTag == "tixianzhanghao"){
			sUri = new String(newurl_base1+"user.php?act=edit_tixian_infor&");//提现账号
		}else if(sActionTag == "tixian"){
			sUri = new String(newurl_base1+"user.php?act=tixian2&");//提现
		}else if(sActionTag == "tixianhistory"){
			sUri = new String(newurl_base1+"user.php?act=tixianhistory&");//提现历史
		}else if(sActionTag == "dingdanstate"){
			sUri = new String(newurl_base1+"user.php?act=requisitionhistory&channel=shangou&");//订单状态
		}else if(sActionTag == "uploadusericon"){
			sUri = new String(newurl_base1+"user.php?act=edit_avatar&");
		}else if(sActionTag == "registervipuser"){
			sUri = new String(newurl_base1 + "user.php?act=set_vip_flag&");
		}else if(sActionTag == "djqhistory"){//抵金券
			sUri = new String(newurl_base1 + "goods.php?query=hongbao_history&");
		}else if(sActionTag == "vip"){//vip
			sUri = new String(newurl_base1+"goods.php?query=vip&");
		}else if(sActionTag == "daijinbi"){//我有多少代金币
			sUri = new String(newurl_base1+"goods.php?&query=hongbao_list&");
		}else if(sActionTag == "daijinbibuy"){
			sUri = new String(newurl_base1+"goods.php?&query=hongbao_state&step=notify_try&");
		}else if(sActionTag == "duixiandjb"){
			sUri =  new String(newurl_base1+"goods.php?&query=hongbao_state&step=pay_cash&");
		}else if(sActionTag== "newsearchtaobao"){
			sUri = new String(newurl_base1+"goods.php?channel=v3_tbk&");
		}else if(sActionTag == "searchtaobao"){
			sUri = new String(newurl_base1+"goods.php?channel=tbk&");
		}else if(sActionTag == "tuangou"){
			// This tag, the following ones through lanmu, and viplanmu, fenleilist, params,
			// newparams, searchcity, firstmiddle and fenleitwopic build on url_base, so they
			// follow curThis or curRediect instead of a fixed base.
			sUri = new String(url_base+"goods.php?channel=tuangou&");
		}else if(sActionTag == "juhuasuan"){
			sUri = new String(url_base+"goods.php?channel=jhs&");
		}else if(sActionTag == "tejia"){
			sUri = new String(url_base+"goods.php?channel=tjq&");
		}else if(sActionTag == "tbkurl"){
			sUri = new String(url_base+"goods.php?channel=lookup_tbk_rate&");
		}else if(sActionTag == "huodonglist"){
			sUri = new String(url_base+"goods.php?channel=v3_activelist&");//商品活动列表
		}else if(sActionTag == "jiukuaijiu"){
			sUri = new String(url_base+"goods.php?channel=v3_jjby&");//商品在线订阅列表
		}else if(sActionTag == "qingcang"){
			sUri = new String(url_base+"goods.php?&channel=v3_qcms&");
		}else if(sActionTag == "lanmu") {
			sUri = new String(url_base+"goods.php?channel=v3_category&category=");
		}else if(sActionTag == "shangoulist"){
			sUri = new String(newurl_base+"goods.php?query=vip_goods&");
		}else if(sActionTag =="youzhenglist"){
			sUri = new String(newurl_base+"goods.php?query=postonline&");
		}else if(sActionTag == "buyqikan"){
			sUri = new String(newurl_base+"goods.php?query=order_add&order_state=paied&goodstype=postonline&");
		}else if(sActionTag == "myqikan"){
			sUri = new String(newurl_base+"goods.php?query=order_list&");
		}else if(sActionTag== "viplanmu"){
			sUri = new String(url_base+"query.php?set=v3config_class&cat=vip&");
		}else if(sActionTag == "fenleilist"){
			sUri = new String(url_base+"query.php?set=v3config_class&");
		}else if(sActionTag == "params"){
			sUri = new String(url_base+"query.php?set=ads,taglist,hotclass");
		}else if(sActionTag == "newparams"){
			sUri = new String(url_base +"query.php?set=v3homepage_taglist");
		}else if(sActionTag == "newpictures"){
			sUri = new String(newurl_base +"query.php?set=homepage_ads&");//新图片接口
		}
		else if(sActionTag == "start"){
			sUri = new String(newurl_base1+"query.php?set=lastversion&sys=android&");//新启动图片
		}
		else if(sActionTag == "androidpush"){
			sUri = new String(newurl_base+"query.php?set=lastmessage&");
		}else if(sActionTag == "searchcity"){
			sUri = new String(url_base+"query.php?set=v3config_city&sort=alpha&");
		}else if(sActionTag == "firstmiddle"){
			sUri = new String(url_base+"query.php?set=v3homepage_quicklink&");
		}else if(sActionTag == "fenleitwopic"){
			sUri = new String(url_base+"query.php?set=v3classpage_quicklink&");
		}else if(sActionTag=="buyhotshop"){
			sUri = new String(newurl_base1+"query.php?sys=android&set=hot_word_for_coupons&");
		}else if(sActionTag == "getappkey"){
			sUri = new String(newurl_base1+"query.php?session=XA12345678&sys=android&app=net.jallarex.yijuantong&ver=v1.0&set=temp__appid_list&");
		}else if(sActionTag == "groupbuytitle"){
			sUri = new String(newurl_base+"deals.php?query=list_category&");
		}else if(sActionTag =="groupbuylist"){
			sUri = new String(newurl_base+"deals.php?query=load_deallist&");
		}
		else if(sActionTag== "newsearchcity"){
			sUri = new String(newurl_base+"deals.php?query=list_city");
		}else if(sActionTag == "newsearchtuangou"){
			sUri = new String(newurl_base+"deals.php?query=delfav&");
		}else if(sActionTag == "searchnearbytuangou"){
			sUri = new String(newurl_base+"deals.php?query=deallist_nearby&");
		}else if(sActionTag == "searchtuangoulist"){
			sUri = new String(newurl_base+"deals.php?query=deallist_by_word&");
		}else if(sActionTag == "groupbuyhistory"){
			sUri = new String(newurl_base+"deals.php?session=XA12345678&query=history&");
		}else if(sActionTag == "kuaibaallzhansite"){
			sUri = new String(newurl_base+"bus_guangxi.php?query=stationlist");
		}else if(sActionTag == "selecttickets"){
			sUri = new String(newurl_base+"bus_guangxi.php?query=shift&");//查询车次
		}else if(sActionTag == "idcardadd"){
			sUri = new String(newurl_base+"bus_guangxi.php?query=idcard_add&");//添加身份证
		}else if(sActionTag == "selallcardid"){
			sUri = new String(newurl_base+"bus_guangxi.php?query=idcard_list&sort=default&");//查询所有身份证
		}else if(sActionTag == "delcardid"){
			sUri = new String(newurl_base+"bus_guangxi.php?query=idcard_del&");//删除身份证
		}else if(sActionTag == "submitticketsorder"){
			sUri = new String(newurl_base+"bus_guangxi.php?query=ticket_lock&");//提交车票订单
		}else if(sActionTag == "buyticket"){
			sUri = new String(newurl_base+"bus_guangxi.php?query=ticket_sure&");//购买车票
		}else if(sActionTag == "freeticket"){
			sUri = new String(newurl_base+"bus_guangxi.php?query=ticket_free&");//车票免费化
		}else if(sActionTag == "ticketshistory"){
			sUri = new String(newurl_base+"bus_guangxi.php?query=history&");//订单历史
		}else if(sActionTag== "selectbuytickets"){
			sUri = new String(newurl_base+"bus_guangxi.php?query=history&");
		}else if(sActionTag == "youhuiquanlist"){
			sUri = new String(newurl_base+"coupon20140511.php?query=couponlist&");
		}else if(sActionTag == "collectyouhuiquan"){
			sUri = new String(newurl_base+"coupon.php?type=local&query=listfav&");//线下收藏一览
		}else if(sActionTag == "myyouhuiWangluo"){//线上收藏逸券通线上
			sUri = new String(newurl_base1+"coupon.php?type=online&query=listfav&");
		}else if(sActionTag == "myyouhuiquanlist"){//线下收藏逸券通线下
			sUri = new String(newurl_base1+"coupon.php?type=local&query=listfav&");
		}else if(sActionTag == "awangluoyouhui"){//在线优惠一览
			sUri = new String(newurl_base1+"coupon.php?type=online&query=list&");
		}else if(sActionTag == "shoucangshanchu"){//收藏线下
			sUri = new String(newurl_base1+"coupon.php?type=local&query=addfav&");
		}else if(sActionTag == "shoucangwangluo"){//收藏线上
			sUri = new String(newurl_base1+"coupon.php?type=online&query=addfav&");
		}else if(sActionTag == "deleteouhuiquan"){//去除优惠券线下
			sUri = new String(newurl_base1+"coupon.php?type=local&query=delfav&");//取消收藏线下
		}else if(sActionTag == "deleteouhuiquanaa"){
			sUri = new String(newurl_base1+"coupon.php?type=online&query=delfav&");
		}else if(sActionTag == "dazhongsearchshop"){
			sUri = new String("http://api.dianping.com/v1/deal/get_batch_deals_by_id?");//大众评
		}else if(sActionTag=="setgoodsinfo"){
			sUri = new String(newurl_base + "misc.php?act=set_goodsinfor&");
		}
		else if(sActionTag=="getsurroundgroupbuy"){
			// This tag, unlike most others, returns a complete fixed query including paging,
			// coordinates and radius, so there is nothing for the caller to append.
			sUri=new String("http://"+s_server_ip+":9999/_temp_wolegou/mobileapi/release/deals.php?session=XA12345678&query=deallist_nearby&pagefrom=1&pagesize=10&category=%C3%C0%CA%B3&word=KFC&&offset_type=gaode&latitude=30.30811&longitude=120.058488&r=5000&sort=7&request_is_gbk=yes");
		}
		else if(sActionTag=="getsurroundbendigrouptype"){//优惠券类型
			sUri=new String("http://www.shopsvc.example:7502/release/coupon.php?session=XA12345678&type=local&query=classlist&request_is_gbk=yes");
		}else if(sActionTag=="getsurroundonlinegrouptype"){//优惠券网络类型
			sUri=new String("http://www.shopsvc.example:7502/release/coupon.php?session=XA12345678&type=online&query=classlist&request_is_gbk=yes");
		}
		return sUri;

	}
	
	/**
	 * Returns m_oCurrent only when sCur is non-empty and equal to m_sCurrent; a null or empty key
	 * on either side gives null. After setCurrent("a", m), getCurrent("a") gives m and
	 * getCurrent("b") gives null.
	 */
	public static Map<String,Object> getCurrent(String sCur) {
		Map<String,Object> oCur = null;
		if(sCur==null || sCur.length()<1 || m_sCurrent==null || m_sCurrent.length()<1) {
		} else {
			int nDelta = sCur.compareTo(m_sCurrent);
			if(nDelta==0) {
				oCur = m_oCurrent;
			}
		}
		return oCur;
	}
	/**
	 * Overwrites the shared key, so a list stored earlier by setCurrents is now reachable only
	 * under sCur as well.
	 */
	public static void setCurrent(String sCur,Map<String,Object> mCur) {
		m_sCurrent = sCur;
		m_oCurrent = mCur;
	}

	/**
	 * Uses the same key rule as getCurrent but returns the list cache, so null means either no
	 * match or no list stored.
	 */
	public static List<Map<String,Object>> getCurrents(String sCur) {
		List<Map<String,Object>> oCur = null;
		if(sCur==null || sCur.length()<1 || m_sCurrent==null || m_sCurrent.length()<1) {
		} else {
			int nDelta = sCur.compareTo(m_sCurrent);
			if(nDelta==0) {
				oCur = m_oCurrents;
			}
		}
		return oCur;
	}
	/**
	 * Replaces the key that getCurrent also checks, so the cached map stays reachable only through
	 * this same key.
	 */
	public static void setCurrents(String sCur,List<Map<String,Object>> mCur) {
		m_sCurrent = sCur;
		m_oCurrents = mCur;
	}

	/**
	 * Parses the string with the Date(String) constructor and reformats it as yyyy-MM-dd HH:mm:ss.
	 * Parsing runs before the try, so an unparsable string throws to the caller. Only formatting
	 * failures are caught, logged and passed to FileUtil.saveToFile, and in that case the method
	 * returns an empty string.
	 */
	public static String getDisplayDateStr(String dateStr) {
		Date dd = new Date(dateStr);
		SimpleDateFormat myFmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String formatted = "";
		try {
			formatted = myFmt.format(dd);
		} catch (Exception ie) {
			Log.e(CHelperMisc.class.getSimpleName(), "getDisplayDateStr ==>"+ie.getMessage());
			try {
				FileUtil.saveToFile(CHelperMisc.class.getSimpleName()+".getDisplayDateStr ==>"+ie.getMessage());
			} catch (IOException ie2) {
				Log.e(CHelperMisc.class.getSimpleName(), "getDisplayDateStr ==>"+ie2.getMessage());
			}
		}
		// Logs the formatted value only when debugFlag is set. An empty result is still logged.
		CHelperMisc.dout(formatted);
		return formatted;
	}
	
	/**
	 * Chains str2Date and getHowLongStr: the string is parsed with Date(String) and then turned
	 * into an elapsed-time label measured against the current time.
	 */
	public static  String getDateStr(String dateStr){//刷新时间
		Date date=str2Date(dateStr);
		return getHowLongStr(date);
	}
	
	public static  Date str2Date(String dateStr){
		 return new Date(dateStr);
	}
	/**
	 * Picks the largest whole unit that fits the gap between now and date, truncating the rest. A
	 * gap of 90,000 ms gives 0 days and 0 hours, then 90000/60000 = 1, so the result is "1min". A
	 * gap of 2 days and 5 hours gives "2day". A gap under one second, or a date in the future,
	 * leaves the result empty.
	 */
	public static  String getHowLongStr(Date date){
		String rs="";
		Date now=new Date();
		// date must be non-null. Both times are epoch milliseconds, so the subtraction is in
		// milliseconds.
		Long time=date.getTime();
		Long nowtime=now.getTime();
		dout(nowtime-time);
		 long scale_day=24*60*60*1000;
		 long scale_hour=60*60*1000;
		 long scale_min=60*1000;
		 long scale_sec=1000;
		 if((nowtime-time)/scale_day>0){
			 rs=((nowtime-time)/scale_day)+"day";
		 }else if((nowtime-time)/scale_hour>0){
			 rs=((nowtime-time)/scale_hour)+"hour";
		 }else if((nowtime-time)/scale_min>0){
			 rs=((nowtime-time)/scale_min)+"min";
		 }else if((nowtime-time)/scale_sec>0){
			 rs=((nowtime-time)/scale_sec)+"sec";
		 }
		 return rs;
	}
	
	/**
	 * Downloads url and decodes the response body into a Bitmap. A malformed URL returns null. An
	 * I/O failure also returns null, after the message is logged and passed to
	 * FileUtil.saveToFile. BitmapFactory.decodeStream returns null as well when the bytes are not
	 * a decodable image, so callers must check for null.
	 */
	public static Bitmap returnBitMap(String url) {  
		Bitmap bitmap = null;
		URL myFileUrl = null;  
		try { 
			myFileUrl = new URL(url);  
		} catch (MalformedURLException e) {
			e.printStackTrace();  
			return bitmap; 
		}
		try {  
			HttpURLConnection conn = (HttpURLConnection) myFileUrl.openConnection();  
			conn.setDoInput(true);  
			conn.connect();  
			InputStream is = conn.getInputStream();  
			bitmap = BitmapFactory.decodeStream(is);  
			is.close(); 
		} catch (IOException e) {  
			Log.e(CHelperMisc.class.getSimpleName(), "returnBitMap ==>"+e.getMessage());
			try {
				FileUtil.saveToFile(CHelperMisc.class.getSimpleName()+".returnBitMap ==>"+e.getMessage());
			} catch (IOException ie) {
				Log.e(CHelperMisc.class.getSimpleName(), "returnBitMap ==>"+ie.getMessage());
			}
		}  
		return bitmap;
	}
	
	/**
	 * obj must be non-null while debugFlag is true, because its class name and toString() are
	 * logged. Primitive arguments, such as the long from getHowLongStr, arrive here boxed.
	 */
	public static void dout(Object obj) {
		if(!CHelperMisc.debugFlag) return;
		Log.d("[dout]","obj>>>>>>>>>>>>>"+obj.getClass().getName()+">>"+obj.toString());
	}
	
	public static void dout(String str) {
		if(!CHelperMisc.debugFlag) return;
		Log.d("[dout]","str>>>>>>>>>>>>>"+str);
	}

	/**
	 * Logs one line per element, prefixed with its index. str must be non-null while debugging is
	 * on.
	 */
	public static void dout(String[] str) {
		if(!CHelperMisc.debugFlag) return;
		for(int i=0;i<str.length;i++) {
			Log.d("[dout]","str["+i+"]>>>>>>>>>>>>>"+str[i]);
		}
	}
	
	/**
	 * Maps "1" through "4" to "A" through "D". Any other value gives an empty string, and a null
	 * value throws.
	 */
	public static String str2Abc(String value){
		 String rs="";
		 if(value.equals("1")){
			 rs="A";
		 }
		 if(value.equals("2")){
			 rs="B";
		 }
		 if(value.equals("3")){
			 rs="C";
		 }
		 if(value.equals("4")){
			 rs="D";
		 }
		 
		 return rs;
	 }
	
	/**
	 * Integer form of str2Abc: 1 through 4 become A through D, and any other number, such as 0 or
	 * 5, gives an empty string.
	 */
	public static String int2Abc(int num){
		 String rs="";
		 if(num==1){
			 rs="A";
		 }
		 if(num==2){
			 rs="B";
		 }
		 if(num==3){
			 rs="C";
		 }
		 if(num==4){
			 rs="D";
		 }
		 return rs;
	 }
	
	/**
	 * Strips every whitespace character, not only the ends, so " a b\n" becomes "ab". text must be
	 * non-null.
	 */
	public static String rmStrBlank(String text) {
		return text.trim().replaceAll("\\s*|\t|\r|\n",""); // 去除所有空白字符
	} // End:rmStrBlank.
	
	/**
	 * Joins type and id with a dot, so ("coupon", "12") gives "coupon.12".
	 */
	public static String getObjTag(String astr_obj_type,String astr_obj_id) {
		return astr_obj_type+"."+astr_obj_id;
	}
	
	/**
	 * Reads frm_type and frm_nIdObj from the row and substitutes empty strings for missing
	 * entries. A row with neither key gives ".", and a null row gives "". Both values are cast to
	 * String, so any non-String value throws ClassCastException.
	 */
	public static String getObjTag(Map<String,Object> rowThe) {
		if(rowThe==null) {
			return "";
		} else {
			String sType = (rowThe.get("frm_type")==null)?"":(String)rowThe.get("frm_type");
			return getObjTag(sType,(rowThe.get("frm_nIdObj")==null)?"":(String)rowThe.get("frm_nIdObj"));
		}
	}

	// 发送购买短信
	public static void do_buy(Context ctx,int int_suit) {
		String str_sp_num = "";
		String str_command = "";
		// Every int_suit except -1 selects the same number and command. With -1 both stay empty,
		// the check below fails and nothing happens.
		if(int_suit!=-1) {
			str_sp_num = "10010";
			str_command = "mt_command_to_buy_zheco";
		}
		
		// Opens the SMS composer through ACTION_SENDTO, with the number in the smsto: URI and the
		// text in the sms_body extra. ctx must be able to start an activity.
		if(str_sp_num.length()>=1 && str_command.length()>=1) {
			Uri uri = Uri.parse("smsto:"+str_sp_num);
			Intent it = new Intent(Intent.ACTION_SENDTO, uri);
			it.putExtra("sms_body", str_command);
			ctx.startActivity(it);
		}
	}
	
	// 01. 性能调试
	public static void print_tick(String str_pos) {
		Calendar cal = Calendar.getInstance();
		// Builds hours:minutes:seconds.millis without zero padding, so 9:05:03.042 prints as
		// 9:5:3.42. Lines are logged under tag tick for timing.
		String str_text = cal.getTime().getHours() +":"+ cal.getTime().getMinutes()+ ":" + cal.getTime().getSeconds() +"."+cal.getTimeInMillis()%1000;
		Log.v("tick", "["+str_text+"] "+str_pos);
	}
	
	// 01. 格式化.
	public static String fanli_format_long(float nFanli) {
		// Treats nFanli as hundredths of a percent and prints two decimals: 1234 gives 12.34%, 50
		// gives 0.50% and 100 gives 1.00%. Fractional hundredths are truncated by the int casts.
		// Values strictly between 0 and 1 print the raw float, so 0.5 gives 0.5%. Exactly 1, zero
		// and negative values give an empty string.
		String str_fanli = "";

		float float_a;
		float float_b;

		if(nFanli>100) {
			float_a = nFanli/100;
			float_b = nFanli%100;
			str_fanli = String.format("%d.%02d%%", (int)float_a, (int)float_b);
		} else if(nFanli>1) {
			float_b = nFanli%100;
			str_fanli = String.format("%d.%02d%%", (int)(nFanli/100), (int)float_b);
		} else if(nFanli>0 && nFanli<1){//small than 1 rmb shouldn't be hide.
			float_a = nFanli%100;
			str_fanli = float_a+"%";
		} else {
			str_fanli = "";
		}
		
		return str_fanli;
	}
	
	// 01. 收益处理.
	public static double fanli_process_rate(double rate_from_top) {
		// 01. 削减.
		return rate_from_top * 0.9;
	}
	
	/**
	 * Formats the current system time in the default time zone as yyyy-MM-dd HH:mm:ss, the same
	 * pattern that getDisplayDateStr produces.
	 */
	public static String getDateNowStr() {
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); //设置时间格式，精确到秒
		Date tmBuffer = new Date(); //定义一个时间变量，将现在的系统时间赋给它
		String TimeStr = dateFormat.format(tmBuffer); //将现在的系统时间转换成字符串放在变量TimeStr中
		return TimeStr;
	}
}
