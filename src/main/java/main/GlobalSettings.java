package main;

/**
 * Настройки сервера; задаются из XML.
 */
public class GlobalSettings {

	/** порт игрового сервера */
	public static int port = 7777;

	public void setPort(int port) {
		GlobalSettings.port = port;
	}
}
