/*
 * Handles a player's risk bet: the sender must be the current player of a running game, standing
 * on a field of type 4. It reads a risk level and a stake from the packet and settles the bet with
 * two dice rolls. It then adds the result to the player's money, announces it through
 * MoneyChangeCommand and resets the player's timeout count.
 */
package monopoly.net.events.gameEvents;

import core.net.PlayerConnection;
import core.net.events.BaseEventHandler;
import core.net.events.IBytePacketDataEventListener;
import core.net.packet.BytePacket;

import monopoly.game.Game;
import monopoly.game.GameFactory;
import monopoly.game.data.Field;
import monopoly.game.data.PlayerData;
import monopoly.game.data.RollData;
import monopoly.net.commands.ErrorCommand;
import monopoly.net.commands.MoneyChangeCommand;

import org.apache.log4j.Logger;

public class RiskChooseEventListener extends BaseEventHandler {
	private static Logger log = Logger.getLogger(RiskChooseEventListener.class.getName());
	
	private GameFactory gameFactory;
	
	@Override
	public IBytePacketDataEventListener clone() {
		// The copy shares the prototype's GameFactory and event type, so setGameFactory must be
		// called on the prototype before it is cloned.
		RiskChooseEventListener cloned = new RiskChooseEventListener();
		
		cloned.gameFactory = this.gameFactory;
		cloned.type = this.type;
		
		return cloned;
	}

	@Override
	public void handle(BytePacket packet, PlayerConnection from) {
		Game game = gameFactory.getGameByPlayer(from);
		
		if (game != null) {
			if (game.isEnd){
				return;
			}

			// A request from anyone but the player whose turn it is gets dropped without an error.
			if (game.gameData.currentPlayer.userData.connectionId != from.connectionId) {
				return;
			}
			
			Field currentField = game.gameField.getFieldData(game.gameData.currentPlayer.currentField);

			if (currentField.type != 4) {
				ErrorCommand errorCommand = (ErrorCommand) game.getCommandsManager().getCommand(ErrorCommand.class);
				errorCommand.execute(8, game.gameData.currentPlayer.userData, game,currentField.index);
				
				return;
			}
			
			Integer riskRate = (Integer) packet.output.get(0);
			Integer betMoney = (Integer) packet.output.get(1);
			
			PlayerData currentPlayer = game.gameData.currentPlayer;
			// The stake must be between 0 and the player's current money, inclusive; otherwise the
			// request is ignored.
			if (betMoney < 0 || betMoney > currentPlayer.money) {
				return;
			}
			
			// Risk levels 0, 1 and 2 pay 2, 3 and 5 times the stake; any other level leaves rate
			// at 0.
			int rate = 0;
			if (riskRate == 0) {
				rate = 2;
			} else if (riskRate == 1) {
				rate = 3;
			} else if (riskRate == 2) {
				rate = 5;
			}
			
			// the player's roll is reduced by the chosen risk level and must beat the second roll
			RollData dice = new RollData();
			dice.roll();
			int diceValue1 = dice.diceTotal - riskRate;
			
			dice.roll();
			int diceValue2 = dice.diceTotal;
			
			int value = 0;
			
			// A tie loses. Example: risk 1, stake 100, rolls 8 and 6 give 7 against 6, so value is
			// 300; rolls 7 and 6 tie at 6, so value is -100.
			if (diceValue1 > diceValue2) {
				value = betMoney * rate;
			} else {
				value = -betMoney;
			}
			
			currentPlayer.money += value;
			
			MoneyChangeCommand moneyChangeCommand = (MoneyChangeCommand) game.getCommandsManager().getCommand(MoneyChangeCommand.class);
			moneyChangeCommand.execute(game, value , 6);
			
			game.gameData.currentPlayer.timeOuts = 0;
		}
	}
	
	public void setGameFactory(GameFactory gameFactory) {
		this.gameFactory = gameFactory;
	}

}
