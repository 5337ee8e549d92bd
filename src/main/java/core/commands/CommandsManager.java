/*
 * Holds one command per concrete class, keyed by getClass(); callers fetch by class and cast the
 * result.
 */
package core.commands;

import java.util.HashMap;

/**
 * Команды сессии по их классу
 */
public class CommandsManager {

	private HashMap<Class<?>, BaseCommand> commands = new HashMap<Class<?>, BaseCommand>();

	public void addCommand(BaseCommand command) {
		// A second command of the same class replaces the first.
		commands.put(command.getClass(), command);
	}

	public BaseCommand getCommand(Class<?> commandClass) {
		return commands.get(commandClass);
	}
}
