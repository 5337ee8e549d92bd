/*
 * Two dice from 1 to 6 each and their sum, from 2 to 12.
 */
package monopoly.game.data;

public class RollData {
	public int dice1, dice2, diceTotal;

	public void roll() {
		dice1 = 1 + (int) (Math.random() * 6);
		dice2 = 1 + (int) (Math.random() * 6);
		diceTotal = dice1 + dice2;
	}
}
