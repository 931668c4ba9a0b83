/*
 * Keeps the app's user-facing Chinese status messages in one place: the static constants hold the
 * success and failure texts for network operations. Each new instance builds codeMap in its
 * constructor. codeMap maps integer codes to display text: two app-defined codes reuse constants
 * below, and standard HTTP status codes get fixed Chinese descriptions. Looking up a code that was
 * never put, such as 306 or 402, returns null from SparseArray.get, so callers need a fallback
 * message.
 */
package CRM.Android.KASS.util;

import android.util.SparseArray;

public class NetInfo {
	
	/**
	 * querySuccess and getSuccess hold identical text, so a displayed message cannot tell the two
	 * operations apart.
	 */
	public static final String loginSuccess = "登录成功";
	public static final String querySuccess = "获取成功";
	public static final String insertSuccess = "添加成功";
	public static final String updateSuccess = "修改成功";
	public static final String updateUserInfoSuccess = "修改个人信息成功";
	public static final String deleteSuccess = "删除成功";
	public static final String getSuccess = "获取成功";
	public static final String getUserInfoSuccess = "获取个人信息成功";
	public static final String getcodeMapSuccess = "获取验证码成功";
	public static final String createSuccess = "注册成功";
	public static final String retrievalPasswordSuccess = "修改密码成功";
	public static final String inviteSuccess = "邀请成功";
	public static final String logoutSuccess = "登出成功";
	public static final String leaveSuccess = "退出团队成功";
	public static final String removeSuccess = "移除成功";
	public static final String throwSuccess = "客户抛出成功";
	public static final String httpSuccess = "获取数据成功";
	public static final String AvatarURLHavent = "头像未上传";
	
	
	
	
	
	/**
	 * Failure texts mostly end by asking the user to try again.
	 */
	public static final String jsonError = "数据解析失败，请重新尝试";
	public static final String queryError = "获取数据失败，请重新尝试";
	public static final String updateError =  "修改失败，请重新尝试";
	public static final String deleteError =  "删除失败，请重新尝试";
	public static final String getAvatarError = "获取头像失败";
	public static final String insertError =  "上传失败，请重新尝试";
	public static final String logoutError = "退出失败，请重新尝试";	
	public static final String httpError = "服务器连接失败，请稍后尝试";//网络错误
	public static final String loginError = "登录失败，请重新尝试";
	
	
	
	
	
	
	/**
	 * These texts describe connectivity problems; only netError is also reachable through codeMap,
	 * under code 1000.
	 */
	public static final String nohttp = "没有网络";//没有网络
    public static final String accountError = "帐号或密码错误";
    public static final String netError = "连接失败，请检查您的网络，重新尝试";//1000 网络链接错误
    public static final String timeoutError = "连接超时，请检查您的网络，重新尝试";
    
    
    
    
    
    
    
    
    
    
	
	/**
	 * An int-keyed SparseArray avoids boxing keys. It is public and mutable, so any holder of an
	 * instance can add or replace entries.
	 */
	public SparseArray<String> codeMap;
	
	public NetInfo(){
		codeMap = new SparseArray<String>();
		
		// Codes 1000 and up lie outside the HTTP status range, so app-generated errors cannot
		// collide with server codes. Reusing the constants keeps the texts identical.
		codeMap.put(1000, netError);//app产生的网络连接错误
		codeMap.put(1001, AvatarURLHavent);//头像未上传
		
		// From here the keys are standard HTTP status codes, so a server status such as 404 can be
		// looked up directly.
		codeMap.put(100, "继续");
		codeMap.put(101, "转换协议");
		codeMap.put(200, "正常");
		
		codeMap.put(201, "已创建");
		codeMap.put(202, "接受");
		codeMap.put(203, "非官方信息");
		codeMap.put(204, "无内容");
		codeMap.put(205, "重置内容");
		codeMap.put(206, "局部内容");
		codeMap.put(300, "多重选择");
		codeMap.put(301, "资源路径更改，重定向到新的URL");
		codeMap.put(302, "找到");
		codeMap.put(303, "参见其他信息");
		codeMap.put(304, "为修正");
		codeMap.put(305, "使用代理");
		codeMap.put(307, "临时重定向");

		codeMap.put(400, "错误请求");
		codeMap.put(401, "未授权");
		codeMap.put(403, "禁止");
		codeMap.put(404, "未找到");
		codeMap.put(405, "方法未允许");
		codeMap.put(406, "无法访问");
		codeMap.put(407, "代理服务器认证要求");
		codeMap.put(408, "请求超时");
		codeMap.put(409, "冲突");
		codeMap.put(410, "已经不存在");
		codeMap.put(411, "需要数据长度");
		codeMap.put(412, "先决条件错误");
		codeMap.put(413, "请求实体过大");
		codeMap.put(414, "请求URI过长");
		codeMap.put(415, "不支持的媒体格式");
		codeMap.put(416, "请求范围无法满足");
		codeMap.put(417, "期望失败");

		codeMap.put(500, "内部服务器错误");
		codeMap.put(501, "未实现");
		codeMap.put(502, "错误的网关");
		codeMap.put(503, "服务无法获得");
		codeMap.put(504, "网关超时");
		codeMap.put(505, "不支持的 HTTP 版本");
	}
	
}
