package main;

import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * Точка входа: поднимает все бины из XML.
 */
public class ServerStart {

	public static void main(String[] args) {
		new ClassPathXmlApplicationContext("applicationContext.xml").registerShutdownHook();
	}
}
