/*
 * Bridges to native code: every method is static, declared native and returns a byte. Calls fail
 * with UnsatisfiedLinkError unless a native library providing them has been loaded. StartEngine
 * receives the server addresses as a TagStartNetParam plus two Object arguments, and the other
 * calls take group or target ids and small codes.
 */
package com.fenvero.acrophone.poc.jni;

import com.fenvero.acrophone.poc.message.TagMessage;
import com.fenvero.acrophone.poc.message.TagTransMedia;

public class JniTool {
	public static native byte StartEngine(int wPocVersion,int wMode,TagStartNetParam startInfo2JNI,Object ListenerString,Object NV21String);
	public static native byte StopEngine();
	public static native byte MsInfoReq();
	public static native byte GrpInfoReq();
	public static native byte AttachNewGrpReq(int wGrpSSi);
	public static native byte DgnaReq(int wTargetSSi,int wGrpSSi,byte DgnaMode);
	public static native byte DgnaNotifyAck(int wTargetSSi,int wGrpSSi,byte wRlt,byte wRsn);
	public static native byte PttDownReq(int wGrpSSi,byte PttPriority,byte CallType);
	public static native byte PttUpReq(int wGrpSSi,byte UpType);
    public static native byte CallAbort(int CallType);
    public static native byte CallAnswer(int AnswerType,byte CallType);
    /**
     * wLen is a short passed apart from wData, so it cannot exceed 32767 and nothing here checks
     * it against wData.length.
     */
    public static native byte SendMedia(int contentType,byte[] wData,short wLen);
    public static native byte SendMediaTail(int tail);
	public static native byte GetTransMessage(TagMessage wMessage,int wVal);
	public static native byte GetMediaMessage(TagTransMedia wMedia,int wVal);


}
