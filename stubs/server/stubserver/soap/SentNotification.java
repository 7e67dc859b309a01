/*
 * Stand-in for the SOAP servers the app calls (the UUM web service and the SMS/TTS/fax
 * notification services), used by the tests and the start command on 127.0.0.1: one SMS, TTS
 * call or fax that the notification services accepted, as tests read it.
 */
package stubserver.soap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class SentNotification {

	private final String mId;
	private final List<String> mRecipients;
	private final String mContent;
	private final String mFileName;
	private final byte[] mData;

	SentNotification(String id, List<String> recipients, String content, String fileName, byte[] data) {
		mId = id;
		mRecipients = Collections.unmodifiableList(new ArrayList<String>(recipients));
		mContent = content;
		mFileName = fileName;
		mData = data;
	}

	/** The id the client sent (ID, or Send_Id for a fax). */
	public String getId() {
		return mId;
	}

	/** The numbers of the target list, in the order sent. */
	public List<String> getRecipients() {
		return mRecipients;
	}

	/** The text of an SMS or TTS call; null for a fax. */
	public String getContent() {
		return mContent;
	}

	/** The file name of a fax; null otherwise. */
	public String getFileName() {
		return mFileName;
	}

	/** The decoded file of a fax; null otherwise. */
	public byte[] getData() {
		return mData == null ? null : mData.clone();
	}

	@Override
	public String toString() {
		return "SentNotification{id=" + mId + ", recipients=" + mRecipients + ", content=" + mContent
				+ ", fileName=" + mFileName + ", bytes=" + (mData == null ? 0 : mData.length) + "}";
	}
}
