/*
 * Rule tests that build a Game in-process instead of going through the socket: two fresh users
 * whose connections never send, a Match, initGame and GAME_START. The tests then call field
 * operations, dispatch EVENTS and fire onTimerComplete themselves, and check money, ownership,
 * jail, experience and the database rows. play must run before each game check; it replaces g, gd,
 * a and b. The asserts show players start with 15000: buying field 1 leaves 14000, and rent of 100
 * takes b to 14900.
 */
package monopoly.game;

import static monopoly.TestServer.*;
import static org.junit.Assert.*;

import core.commands.BaseCommand;
import core.net.PlayerConnection;
import core.threading.SessionManager;

import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import monopoly.data.ApplicationData;
import monopoly.data.UserData;
import monopoly.game.data.Field;
import monopoly.game.data.GameData;
import monopoly.game.data.PlayerData;
import monopoly.game.data.RollData;
import monopoly.game.gameEvents.EVENTS;
import monopoly.lobby.matchMaker.Match;

import org.junit.Test;

/** A Game built as GameFactory builds it (two players whose connections send nothing), started; the test runs its timer. */
public class GameRulesTest {
	/**
	 * Set by play; a call to play replaces them with a new game.
	 */
	Game g;
	GameData gd;
	PlayerData a, b;

	void play() throws Exception {
		ApplicationData d = bean(ApplicationData.class);
		SessionManager sm = bean(SessionManager.class);
		// The anonymous subclass gives afterRun an empty body; ++gamesLastUID gives the game a new
		// id.
		g = new Game("test", ++d.gamesLastUID, bean(GameFactory.class)) {
			public void afterRun() {}
		};
		g.sessionManager = sm;
		// Every BaseCommand bean from the context is handed to the game.
		g.setCommands(new ArrayList<>(start().getBeansOfType(BaseCommand.class).values()));
		g.setApplicationData(d);
		sm.addSession(g);
		Match m = new Match(0, 1, 2);
		for (int i = 0; i < 2; i++) {
			UserData u = db().getUserData(user());
			d.putUser(u);
			// Port 0 asks the OS for a free port; the socket connects to that listening server
			// socket, which never accepts or reads.
			PlayerConnection c = new PlayerConnection(null, new Socket("localhost", new ServerSocket(0).getLocalPort()));
			// connectionId is the user's uid, so later queries by userData.connectionId look up
			// that user's row.
			c.connectionId = u.uid;
			c.closed = true;
			g.add(c);
			// The seat index and sittingPlace are both set to i.
			m.seats[u.sittingPlace = i] = u;
		}
		g.initGame(m);
		g.dispatch(EVENTS.GAME_START);
		gd = g.gameData;
		a = gd.currentPlayer;
		// b is the second entry of the turn queue.
		b = gd.turnQueUe.get(1);
	}

	/**
	 * Worked numbers: buying 1 costs 1000 (15000 to 14000), and owning 3 as well sets monopoly.
	 * Upgrading costs 1500 (12500, level 1); selling 3 returns 500 (13000) and ends the monopoly.
	 * The next upgrade changes nothing, since the mortgage alone gives 13000 + 500 = 13500 at
	 * level 1. Repurchase costs 1000 (12500). With 100 money, field 5 stays unowned.
	 */
	@Test
	public void fieldOperationsChangeMoneyAndOwnership() throws Exception {
		play();
		Field f1 = g.gameField.getFieldData(1), f3 = g.gameField.getFieldData(3);
		a.currentField = 1;
		g.buyOperation();
		assertEquals(List.of(14000, false), List.of(a.money, f1.monopoly));
		assertSame(a, f1.getOwner());
		a.currentField = 3;
		g.buyOperation();
		assertEquals(List.of(f1, f3), a.ownFields);
		assertTrue(f1.monopoly && f3.monopoly);
		g.upgradeField(1);
		assertEquals(List.of(12500, 1), List.of(a.money, f1.level));
		g.sellField(3);
		assertEquals(List.of(13000, false), List.of(a.money, f1.monopoly));
		assertNull(f3.getOwner());
		g.upgradeField(1);
		g.mortgageField(1, a.userData.connectionId);
		assertEquals(List.of(13500, 1, true), List.of(a.money, f1.level, f1.isMortgage()));
		g.repurchaseField(1, a.userData.connectionId);
		assertEquals(List.of(12500, false), List.of(a.money, f1.isMortgage()));
		a.money = 100;
		a.currentField = 5;
		g.buyOperation();
		assertNull(g.gameField.getFieldData(5).getOwner());
		a.currentField = 2;
		assertThrows(Exception.class, g::buyOperation);
	}

	/**
	 * Rent on 1 without monopoly is 100 (a 14100, b 14900). Buying 3 then costs 1000, and rent
	 * with monopoly is 200: a 14100 - 1000 + 200 = 13300, b 14700. After the 500 mortgage (13800),
	 * b stays on 3 and pays nothing.
	 */
	@Test
	public void rentWithAndWithoutMonopolyNoneWhenMortgaged() throws Exception {
		play();
		a.currentField = 1;
		g.buyOperation();
		g.dispatch(EVENTS.NEXT_PLAYER);
		b.currentField = 1;
		g.dispatch(EVENTS.FIELD_ACTION);
		assertEquals(List.of(14100, 14900), List.of(a.money, b.money));
		assertSame(a, gd.currentPlayer);
		a.currentField = 3;
		g.buyOperation();
		g.dispatch(EVENTS.NEXT_PLAYER);
		b.currentField = 3;
		g.dispatch(EVENTS.FIELD_ACTION);
		assertEquals(List.of(13300, 14700), List.of(a.money, b.money));
		g.mortgageField(3, a.userData.connectionId);
		g.dispatch(EVENTS.NEXT_PLAYER);
		g.dispatch(EVENTS.FIELD_ACTION);
		assertEquals(List.of(13800, 14700), List.of(a.money, b.money));
	}

	/**
	 * Not imprisoned, a non-double roll is not held. After imprison, a double (1, 1) gets out at
	 * once. After a second imprison, two non-double rolls are held and the third gets out.
	 */
	@Test
	public void rollJailDoublesAndCircleBonus() throws Exception {
		play();
		RollData dice = new RollData();
		dice.dice1 = 1;
		dice.dice2 = 2;
		assertFalse(g.jail.holds(dice));
		g.jail.imprison();
		assertTrue(g.jail.holds(dice));
		dice.dice2 = 1;
		assertFalse(g.jail.holds(dice));
		dice.dice2 = 2;
		g.jail.imprison();
		assertTrue(g.jail.holds(dice) && g.jail.holds(dice));
		assertFalse(g.jail.holds(dice));
		// The dice of ROLL are random, so the assert below links the two outcomes instead of
		// fixing one.
		a.currentField = 4;
		g.dispatch(EVENTS.FIELD_ACTION);
		g.dispatch(EVENTS.NEXT_PLAYER);
		g.dispatch(EVENTS.ROLL);
		// held (no double): stays and the turn passes; a double moves to a field that waits for the player
		assertEquals(a.currentField == 4, gd.currentPlayer == b);
		PlayerData p = gd.currentPlayer;
		// A roll from field 38 is expected to complete a circle, and the bonus takes the mover's
		// money to 17000.
		p.currentField = 38;
		g.dispatch(EVENTS.ROLL);
		assertEquals(17000, p.money);
	}

	@Test
	public void expByLevelGameLengthAndRateWithLevelUp() throws Exception {
		// A clone of the bean, used with a Game whose factory is null.
		GameExpController x = bean(GameExpController.class).clone();
		Game game = new Game("exp", 0, null);
		UserData u = db().getUserData(user("currentExp=450"));
		x.addExpToLooser(game, u, null);
		// 20075 decodes as level 2 with currentExp 75: the loss at turn 0 adds 125, and 450 + 125
		// - 500 = 75.
		assertEquals(20075, queryInt("SELECT level*10000+currentExp FROM user WHERE uid=" + u.uid));
		u.level = 3;
		u.currentExp = 0;
		x.addExpToWinner(game, u, null);
		// At level 3, a win at turn 0 adds nothing.
		assertEquals(0, u.currentExp);
		game.gameData.turn = 100;
		x.addExpToLooser(game, u, null);
		// The gains grow with game length: a loss at turn 100 adds 106, a draw at 200 adds 137
		// (243), and a win at 3000 adds 250 (493) with no level up.
		assertEquals(106, u.currentExp);
		game.gameData.turn = 200;
		x.addExpToDraw(game, u, null);
		assertEquals(243, u.currentExp);
		game.gameData.turn = 3000;
		x.addExpToWinner(game, u, null);
		assertEquals(List.of(3, 493), List.of(u.level, u.currentExp));
	}

	/**
	 * The timeout on field 10 charges a 1500 (15000 to 13500). The counts of 4 fit the turn
	 * alternating at each timeout: a 1 + 3, b 1 + 3. The seventh call is b's fifth timeout, which
	 * drops b and ends the game with a as winner.
	 */
	@Test
	public void timeoutsChargeRocketMoveCompassAndDropAfterTheFifth() throws Exception {
		play();
		a.currentField = 10;
		g.dispatch(EVENTS.FIELD_ACTION);
		g.onTimerComplete();
		assertEquals(13500, a.money);
		b.currentField = 2;
		g.onTimerComplete();
		assertSame(b, gd.currentPlayer);
		assertTrue(g.turnTimer.endTime - System.currentTimeMillis() > 10000);
		b.currentField = 0;
		for (int i = 0; i < 6; i++) g.onTimerComplete();
		assertEquals(List.of(4, 4, true), List.of(a.timeOuts, b.timeOuts, b.isPlay));
		g.onTimerComplete();
		assertEquals(List.of(false, true, a), List.of(b.isPlay, g.isEnd, g.winner));
		// 11 decodes as leaveCount 1 and loseCount 1.
		assertEquals(11, queryInt("SELECT leaveCount*10+loseCount FROM user WHERE uid=" + b.userData.connectionId));
		assertEquals(1, queryInt("SELECT winCount FROM user WHERE uid=" + a.userData.connectionId));
		// The games row with the winner is only expected after one more timer call.
		g.onTimerComplete();
		assertEquals(a.userData.connectionId, queryInt("SELECT winner FROM games WHERE uid=" + g.gameId));
	}

	/**
	 * With zero money, a's timeout makes a lose (1 = loseCount 1, leaveCount 0). The second play
	 * starts a new game with new users; after the draw, 1001 decodes as money_real 100, the stake,
	 * and drawCount 1 for each.
	 */
	@Test
	public void bankruptLosesAtTheTimeoutAndADrawGivesTheStakeBack() throws Exception {
		play();
		a.money = 0;
		g.onTimerComplete();
		assertEquals(List.of(false, 0, b), List.of(a.isPlay, a.timeOuts, g.winner));
		assertEquals(1, queryInt("SELECT loseCount+leaveCount*10 FROM user WHERE uid=" + a.userData.connectionId));
		play();
		g.stake = 100;
		g.acceptDraw();
		for (PlayerData p : List.of(a, b))
			assertEquals(1001, queryInt("SELECT money_real*10+drawCount FROM user WHERE uid=" + p.userData.connectionId));
	}
}
