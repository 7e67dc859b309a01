/*
 * Represents an audio or audio-video call history event and holds a predicate for picking such
 * events from a history list. The predicate reads three static criteria fields, set through its
 * static setters, so every filter instance shares one set of criteria. Those setters must run
 * before apply for the criteria to take effect.
 */
package org.doubango.ngn.model;

import org.doubango.ngn.media.NgnMediaType;
import org.doubango.ngn.utils.NgnPredicate;
import org.doubango.ngn.utils.NgnUriUtils;
import org.simpleframework.xml.Root;

@Root
public class NgnHistoryAVCallEvent extends NgnHistoryEvent{
	// 过滤条件，public 供外部直接访问
	public static String mInput;
	public static NgnHistoryEvent.StatusType mScreenType;
	public static String mLoginName;
	
	/**
	 * Defaults the media type to AudioVideo and leaves the remote party null.
	 */
	NgnHistoryAVCallEvent(){
		super(NgnMediaType.AudioVideo, null);
	}

	public NgnHistoryAVCallEvent(boolean videoCall, String remoteParty){
		super(videoCall ? NgnMediaType.AudioVideo : NgnMediaType.Audio, remoteParty);
	}
	public NgnHistoryAVCallEvent(boolean videoCall, String remoteParty, String loginName){
		super(videoCall ? NgnMediaType.AudioVideo : NgnMediaType.Audio, remoteParty,loginName);
	}
	
	public static class HistoryEventAVFilter implements NgnPredicate<NgnHistoryEvent>{

		@Override
		public boolean apply(NgnHistoryEvent event) {
            return event != null && ((event.getMediaType() == NgnMediaType.Audio) || (event.getMediaType() == NgnMediaType.AudioVideo))
            		&& FilterForHistory(event) && FilterForScreenType(event)
             		&& FilterForLoginName(event);
        }
		public static boolean FilterForHistory(NgnHistoryEvent event){
			String dailNum = NgnUriUtils.getDisplayName(event.getRemoteParty());
			// A null input matches everything; otherwise the display name must contain it, so
			// input "10" matches "1001".
			return ((mInput == null) || (dailNum.indexOf(mInput) >=0));
		}
		public static boolean FilterForScreenType(NgnHistoryEvent event){
			return ((mScreenType == null) || (mScreenType == event.getStatus()));
		}
		public static boolean FilterForLoginName(NgnHistoryEvent event){
			String cuName = event.getLoginName();
			boolean result = false;
			// With no login name set, every event is rejected, so SetCurrentLoginName must be
			// called before filtering.
			if(mLoginName != null){
				if(mLoginName.equals(cuName)){
					result = true;
				}
				else if(mLoginName.contains(":") && mLoginName.contains("@") && mLoginName.indexOf(":") < mLoginName.indexOf("@")){
					// 取 ":" 与 "@" 之间的部分再比较
					int start = mLoginName.indexOf(":");
					int end = mLoginName.indexOf("@");
					// For "sip:1001@host" this yields "1001", which matches an event whose login
					// name is "1001"; the index check above keeps start + 1 no greater than end.
					String uc = mLoginName.substring(start + 1, end);
					if(uc.equals(cuName)){
						result = true;
					}
				}
			}
			return result;
		}
		public static void SetIputString(String input){
			mInput = input;
		}
		public static void SetCurrentStatus(NgnHistoryEvent.StatusType status){
			mScreenType = status;
		}
		public static void SetCurrentLoginName(String loginName){
			mLoginName = loginName;
		}
	}
}
