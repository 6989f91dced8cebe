/*
 * Integer status codes. TSHandler matches NETWORK_ERROR and both JSON parse codes against
 * Message.what, and any codes it does not match go to its handleOther.
 */
package com.calrator.wader.struct.diyclasses;

public class FusionCode {

	// 程序出现异常的情况
	public static final int NETWORK_ERROR = 303;// 网络错误

	public static final int RETURN_FORBIDDEN = 555;// 网络通信权限不允许

	public static final int REFRESH_PAGE = 311;// 要求刷新页面

	public static final int SERVER_ERROR = 315;// 服务器无响应

	public static final int REQUEST_FAIL = 1111;

	public static final int REQUEST_SUCCESS = 2222;

	public static final int JSON_PARSE_SUCCESS = 6666;

	public static final int JSON_PARSE_ERROR = 5555;

}
