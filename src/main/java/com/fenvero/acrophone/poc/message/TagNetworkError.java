/*
 * Maps error-code bytes from registration, deregistration, SDK start-up, server requests and calls
 * to user-facing Chinese tip strings. Each static method is a separate lookup with no shared
 * state. The same number means different things in each table, so a caller must pick the method
 * that matches the failed operation. Each method returns a non-null string.
 */
package com.fenvero.acrophone.poc.message;

public class TagNetworkError {
	/*
	 * Map the error num to error tip
	 */
	
	public static String getRegTip(byte errorNum)
	{
		String strTip = "" ;
		// Codes 0 to 18 have their own text. Any other byte, including negatives since byte is
		// signed, gets the default lost-connection text; for example, 12 gives the
		// registration-timeout tip.
		switch(errorNum)
		{
		case 0:
			strTip = "未知原因错误";
			break;
		case 1:
			strTip = "账号错误";
			break;
		case 2:
			strTip = "用户已经注册";
			break;
		case 3:
			strTip = "用户名错误";
			break;
		case 4:
			strTip ="密码错误";
			break;
		case 5:
			strTip = "信息不完整";
			break;
		case 6:
			strTip = "系统处理错误";
			break;
		case 7:
			strTip = "服务器未处于服务状态";
			break;
		case 8:
			strTip = "当前网络不可用";
			break;
		case 9:
			strTip = "连接服务器失败";
			break;
		case 10:
			strTip = "发送注册请求失败";
			break;
		case 11:
			strTip = "发送去注册请求失败";
			break;
		case 12:
			strTip = "注册请求超时";
			break;
		case 13:
			strTip = "去注册请求超时";
			break;
		case 14:
			strTip = "当前处于未注册状态";
			break;
		case 15:
			strTip = "连接语音服务器失败";
			break;
		case 16:
			strTip = "SDK已经运行";
			break;
		case 17:
			strTip = "SDK处理失败";
			break;
		case 18:
			strTip = "注册状态异常";
			break;
		default:
			strTip = "与服务器连接断开";
			break;
		}
		
		return strTip ;
	}
	
	public static String getUnregTip(byte errorNum)
	{
		String strTip = "";
		// Only 0 to 7 are mapped; any other value gets the same unknown-cause text as 0.
		switch(errorNum)
		{
		case 0:
			strTip = "未知原因";
			break;
		case 1:
			strTip = "账号错误";
			break;
		case 2:
			strTip = "用户已经注册";
			break;
		case 3:
			strTip = "用户名错误";
			break;
		case 4:
			strTip = "密码错误";
			break;
		case 5:
			strTip = "信息不完整";
			break;
		case 6:
			strTip = "系统处理错误";
			break;
		case 7:
			strTip = "服务器未处于服务状态";
			break;
		default:
			strTip = "未知原因";
			break;
		}
		 // The prefix is added after the switch, so mapped and default results both carry it.
		 strTip = "注销异常：" + strTip;
		
		return strTip;
	}
	public static String getStartSDKTip(byte errorNum)
	{
		String startTip = "";
		switch (errorNum) {
		   case 0:
			   startTip = "未知原因";
			   break;
		   case 1:
			   startTip = "账号错误";
			   break;
		   case 2:
			   startTip = "用户已经注册";
			   break;
		   case 3:
			   startTip = "用户名错误";
			   break;
		   case 4:
			   startTip = "密码错误";
			   break;
		   case 5:
			   startTip = "信息不完整";
			   break;
		   case 6:
			   startTip = "系统处理错误";
			   break;
		   case 7:
			   startTip = "服务器未处于服务状态";
			   break;
		   default:
			   startTip = "未知原因";
			   break;
		}
		
		startTip = "启动SDK异常：" + startTip;
		return startTip;
	}
	
	public static String getSvrErrorTip(byte errorNum)
	{
		String strSvr = "";
		// Numbering starts at 1; 0 has no case and gets the unknown-cause default.
		switch(errorNum)
		{
		case 1:
			strSvr = "组信息发送失败";
			break;
		case 2:		
			strSvr = "个人信息发送失败";
			break;
		case 3:
			strSvr = "发送请求超时";
			break;
		case 4:
			strSvr = "组请求正在发送";
			break;
		case 5:
			strSvr = "个人信息请求正在发送";
			break;
		case 6:
			strSvr = "个人信息请求失败";
			break;
		case 7:
			strSvr = "组附属发送失败";
			break;
		case 8:
			strSvr = "组附属请求超时";
			break;
		default:
			strSvr = "未知原因";
			break;
		}
		return strSvr;
	}
	
	public static String getCallErrorTip(byte errorNum)
	{
		String strCall = "";
		switch(errorNum)
		{
		case 1:
			strCall = "目标号码错误";
			break;
		case 2:
			strCall = "主叫号码错误";
			break;
		case 3:
			strCall = "被叫号码错误";
			break;
		case 4:
			strCall = "呼叫已存在";
			break;
		case 5:
			strCall = "发起呼叫失败";
			break;
		case 6:
			strCall = "讲话请求失败";
			break;
		case 7:
			strCall = "释放PTT失败";
			break;
		
		default:
			strCall = "未知原因";
			break;
		}
		
		// The call-failed prefix is put in front of every result, so code 4 yields the prefix
		// followed directly by the call-already-exists text.
		strCall = "呼叫失败" + strCall;
		
		return strCall;
		
	}
	
}
