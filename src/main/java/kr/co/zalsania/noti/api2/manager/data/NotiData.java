/*
 * Holds one notification's ten string fields, filled only through setters and with no getters, so
 * the values are read back only when the object is serialised; a field that is never set stays
 * null.
 */
package kr.co.zalsania.noti.api2.manager.data;

/**
 * One notification entry. Gson writes each field under its own name, so the JSON keys follow the
 * setters' names.
 */
public class NotiData {
	/**
	 * The tests read this key back as "COMMAND", so renaming the field changes the JSON key the
	 * server receives.
	 */
	private String COMMAND;
	private String msgId;
	private String rcvId;
	private String sndName;
	private String subject;
	private String contents;
	private String sysCode;
	private String sysTitle;
	private String url;
	private String datetime;
	
	public void setCOMMAND(String COMMAND) {
		this.COMMAND = COMMAND;
	}
	
	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}
	
	public void setRcvId(String rcvId) {
		this.rcvId = rcvId;
	}
	
	public void setSndName(String sndName) {
		this.sndName = sndName;
	}
	
	public void setSubject(String subject) {
		this.subject = subject;
	}
	
	public void setContents(String contents) {
		this.contents = contents;
	}
	
	public void setSysCode(String sysCode) {
		this.sysCode = sysCode;
	}
	
	public void setSysTitle(String sysTitle) {
		this.sysTitle = sysTitle;
	}
	
	public void setUrl(String url) {
		this.url = url;
	}
	
	public void setDatetime(String datetime) {
		this.datetime = datetime;
	}
}
