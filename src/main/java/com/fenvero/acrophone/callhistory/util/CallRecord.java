package com.fenvero.acrophone.callhistory.util;

/**
 * One call record of a call_record_query reply: server record id, remote party, media type
 * ("1" audio, "67" video), status ("1" dialed, "2" received, "4" missed), seen flag, resource and the
 * event/start/end times in milliseconds.
 */
public class CallRecord {

	private long recordid;
	private String remoteParty;
	private String mediaType;
	private String status;
	private boolean seen;
	private String resource;
	private long eventDateTime;
	private long startTime;
	private long endTime;

	public long getRecordid() {
		return recordid;
	}

	public void setRecordid(long recordid) {
		this.recordid = recordid;
	}

	public String getRemoteParty() {
		return remoteParty;
	}

	public void setRemoteParty(String remoteParty) {
		this.remoteParty = remoteParty;
	}

	public String getMediaType() {
		return mediaType;
	}

	public void setMediaType(String mediaType) {
		this.mediaType = mediaType;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public boolean isSeen() {
		return seen;
	}

	public void setSeen(boolean seen) {
		this.seen = seen;
	}

	public void setResource(String resource) {
		this.resource = resource;
	}

	public long getStartTime() {
		return startTime;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public long getEndTime() {
		return endTime;
	}

	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}

	/**
	 * Boxed so that callers can compare records with Long.compareTo.
	 */
	public Long getEventDateTime() {
		return eventDateTime;
	}

	public void setEventDateTime(long eventDateTime) {
		this.eventDateTime = eventDateTime;
	}

}
