package com.drararo.sdk;

/**
 * The IM server's address as the address server gives it: host, port (-1 when not given) and an
 * extra value.
 */
public class ServerParameters {

	public String dns;
	/**
	 * -1 means no port was given. dns stays null until set.
	 */
	public int port = -1;
	public String extra;

	public ServerParameters(ServiceSystemActivity activity) {
	}
}
