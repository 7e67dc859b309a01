/*
 * Turns a decoded SDK message into one local result code by switching on the id carried in the
 * message. Register and unregister responses are copied into their own response objects and mapped
 * to a success or failure code by their result field. A group info transfer is copied into a
 * transfer object and then ends with the default code, as does any other id.
 */
package com.fenvero.acrophone.poc.util;

import android.util.Log;

import com.fenvero.acrophone.poc.message.TagGrpInfoTransfer;
import com.fenvero.acrophone.poc.message.TagMessage;
import com.fenvero.acrophone.poc.message.TagRegRsp;
import com.fenvero.acrophone.poc.message.TagUnRegRsp;

public class DealMessageUtil {
	
	private static String Tag = "DealMessageUtil";
	/**
	 * Case labels in a switch must have distinct values, so the constants equal to 0x0102 can only
	 * share the single case that SDK_REG_RSP_MSG already uses.
	 */
	private static final int SDK_REG_RSP_MSG = 0x0102;
	private static final int SDK_UNREG_RSP_MSG = 0x0104;
	private static final int SDK_REG_ERROR_NOTIFY_MSG = 0X0106;
	private static final int SDK_CALL_ERROR_MSG = 0x0102;
	private static final int SDK_CALL_SPEAKER_NOTIFY_MSG = 0x0102;
	private static final int SDK_SVR_ATTACH_NEW_GRP_RSP_MSG = 0x0102;
	private static final int SDK_SVR_GRP_MEMB_NOTIFY_MSG = 0x0102;
	private static final int SDK_SVR_GRP_INFO_RSP_MSG = 0x0102;
	private static final int SDK_SVR_ERROR_MSG = 0x0102;
	private static final int SDK_CALL_TRAINSMIT_STATUS_NOTIFY_MSG = 0x0102;
	private static final int SDK_SVR_GRP_INFO_TRANSFER_MSG = 0x0306;
	private static final int SDK_REG_STATUS_NOTIFY_MSG = 0x0105;
	/**
	 * Result codes returned by dealAllMessage; the default code reuses AcroPocUtil.RECONNECT,
	 * which is 900.
	 */
	private static final int REGISTE_SUCCESS = 100;
	private static final int REGISTE_FALIURE = 101;
	private static final int UNREGISTE_SUCCESS = 200;
	private static final int UNREGISTE_FALIURE = 201;
	private static final int REGISTE_DEFAULT = AcroPocUtil.RECONNECT;
	private static int REGISTE_FALIURE_ZERO = 110;
	private static int REGISTE_FALIURE_ONE = 111;
	private static int REGISTE_FALIURE_TWO = 112;
	private static int REGISTE_FALIURE_THREE = 113;
	
	/**
	 * Example: id 0x0102 (258) with result 1 returns 100, and with any other result returns 101.
	 * Id 0x0104 (260) gives 200 or 201 the same way, and id 0x0306 (774) or any unknown id returns
	 * 900.
	 */
	public static int dealAllMessage(TagMessage tagMessage,short msgID){
		
		int msgID_int = tagMessage.getwMsgId();
		// Every path through the switch assigns result, so this 0 is never returned.
		int result = 0;
		Log.v(Tag, "msgID_int=" + msgID_int);
		
		switch (msgID_int) 
		{		
                    case SDK_REG_RSP_MSG:
                        Log.v(Tag, "msgID_int=258");
                        TagRegRsp tagRegrsp = new TagRegRsp();
                        tagRegrsp.setwMsgId(tagMessage.getwMsgId());
                        tagRegrsp.setwRlt(tagMessage.getwRlt());
                        tagRegrsp.setwRsn(tagMessage.getwRsn());
                        Log.v("tagRegrsp", "tagRegrsp=" + tagRegrsp.getwRlt());
                        // Only a result of exactly 1 counts as success; 0, negatives and any other
                        // code map to failure.
                        if ( tagRegrsp.getwRlt()== 1 )
                        {
                                Log.v("return", "REGISTE_SUCCESS");
                                result = REGISTE_SUCCESS;
                                break;                                
                        }
                        else
                        {
                                Log.v("return", "REGISTE_FALIURE");
                                result = REGISTE_FALIURE;
                                break;                                
                        }
                        
                    case SDK_UNREG_RSP_MSG:                                       	   
					Log.v(Tag, "msgID_int=260");
                     TagUnRegRsp tagUnRegrsp = new TagUnRegRsp();
                     tagUnRegrsp.setwMsgId(tagMessage.getwMsgId());
                     tagUnRegrsp.setwRlt(tagMessage.getwRlt());
                     tagUnRegrsp.setwRsn(tagMessage.getwRsn());
                     Log.v("tagUnRegrsp", "tagUnRegrsp.getwRlt()=" + tagUnRegrsp.getwRlt());
                     // Same rule as registration: only a result of 1 gives UNREGISTE_SUCCESS.
                     if ( tagUnRegrsp.getwRlt()== 1 )
					{
                            Log.v("return", "UNREGISTE_SUCCESS");
                            result = UNREGISTE_SUCCESS;
                            break;                                
					}
					else
					{
                        Log.v("return", "UNREGISTE_FALIURE");
                        result = UNREGISTE_FALIURE;
                        break;                                
					}
							
					case SDK_SVR_GRP_INFO_TRANSFER_MSG:							
					Log.v(Tag, "msgID_int=774");
					TagGrpInfoTransfer tagGrpInfoTransfer = new TagGrpInfoTransfer();
					tagGrpInfoTransfer.setwMsgId(tagMessage.getwMsgId());
					tagGrpInfoTransfer.setwCurrIndex(tagMessage.getwCurrIndex());
					tagGrpInfoTransfer.setwCnt(tagMessage.getwCnt());
					tagGrpInfoTransfer.setPocGroupList(tagMessage.getPocGroupList());
					// falls through to the default result
                
					default:
							Log.v("return", "REGISTE_DEFAULT");
							result = REGISTE_DEFAULT;
                                                        break;                          
		}
		
		return result;
	}
}
