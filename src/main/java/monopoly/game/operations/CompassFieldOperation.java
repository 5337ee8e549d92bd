/*
 * Sends a player to a random board position from 0 to 39, never 4, stores it as the player's
 * current field, then runs the game's compass command with that position.
 */
package monopoly.game.operations;

import monopoly.game.Game;
import monopoly.game.data.PlayerData;
import monopoly.net.commands.CompassCommand;

import org.apache.log4j.Logger;

public class CompassFieldOperation {

    private static Logger log = Logger.getLogger(CompassFieldOperation.class.getName());

    public void doCompass(PlayerData playerData, Game currentGame)
    {
        int nextPos = (int) (Math.random() * 40);
        // Redraws until the result is not 4, so each of the other 39 positions stays equally
        // likely.
        while (nextPos == 4) {
            nextPos = (int) (Math.random() * 40);
        }
        playerData.currentField = nextPos;
        CompassCommand compassCommand = (CompassCommand) currentGame.getCommandsManager().getCommand(CompassCommand.class);
        compassCommand.execute(currentGame, nextPos);
    }
}
