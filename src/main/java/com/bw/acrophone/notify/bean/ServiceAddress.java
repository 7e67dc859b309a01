/*
 * Plain getters and setters over string fields for a service call's status and an address, with
 * toString listing them all. The class neither parses nor writes XML itself.
 */
package com.bw.acrophone.notify.bean;

/**
 * The result of a UUM service call: its state and error code/message and, for an address lookup,
 * the service's protocol, host, port, path and name.
 */
public class ServiceAddress {
	/**
	 * Every value stays a string, port included, so a caller must convert the port before using it
	 * as a number. Unset fields are null.
	 */
	private String state;
	private String errorCode;
	private String errorMessage;
	private String name;
	private String protocol;
	private String host;
	private String port;
	private String path;

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getProtocol() {
		return protocol;
	}

	public void setProtocol(String protocol) {
		this.protocol = protocol;
	}

	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public String getPort() {
		return port;
	}

	public void setPort(String port) {
		this.port = port;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	@Override
	public String toString() {
		// Prints all fields in declaration order; unset fields show as the text "null".
		return "ServiceAddress{state=" + state + ", errorCode=" + errorCode + ", errorMessage=" + errorMessage
				+ ", name=" + name + ", protocol=" + protocol + ", host=" + host + ", port=" + port
				+ ", path=" + path + "}";
	}
}
