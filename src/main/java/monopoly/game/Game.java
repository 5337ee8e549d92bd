/*
 * Runs one match as a network session. The constructor builds the board, the game data and an
 * event dispatcher that holds the start, next-player, roll, field-action and circle-end events.
 * start() only raises a flag, and the next afterRun() pass waits, stamps the start time and
 * dispatches GAME_START. Each afterRun() then ticks the turn timer, whose completion calls
 * onTimerComplete() to handle an idle player or, once isEnd is set, to close the game through
 * endGame(). onDraw, onLose and dropPlayer all route through removeFromGame, which ends the game
 * when no player is left in the list.
 */
package monopoly.game;

import core.IDestroyable;
import core.TimerListener;
import core.net.PlayerConnection;
import core.net.Session;
import core.threading.SessionManager;

import java.util.ArrayList;
import java.util.Map;

import monopoly.data.ApplicationData;
import monopoly.data.UserData;
import monopoly.game.data.Field;
import monopoly.game.data.GameData;
import monopoly.game.data.GameField;
import monopoly.game.data.GameFieldBuilder;
import monopoly.game.data.PlayerData;
import monopoly.game.gameEvents.CircleEndEvent;
import monopoly.game.gameEvents.EVENTS;
import monopoly.game.gameEvents.FieldActionEvent;
import monopoly.game.gameEvents.GameEvent;
import monopoly.game.gameEvents.GameEventsDispatcher;
import monopoly.game.gameEvents.GameStartEvent;
import monopoly.game.gameEvents.IGameDispatcher;
import monopoly.game.gameEvents.NextPlayerEvent;
import monopoly.game.gameEvents.RollEvent;
import monopoly.game.operations.FieldOperations;
import monopoly.lobby.matchMaker.Match;
import monopoly.net.commands.CloseGameCommand;
import monopoly.net.commands.DoUnjailDiceCommand;
import monopoly.net.commands.GameEndCommand;
import monopoly.net.commands.MoneyChangeCommand;
import monopoly.net.commands.SendUpdateTimerCommand;

import org.apache.log4j.Logger;

/**
 * The dispatcher interface is served by forwarding to the internal GameEventsDispatcher, and
 * TimerListener lets turnTimer call back into onTimerComplete.
 */
public class Game extends Session implements IGameDispatcher, IDestroyable, TimerListener{
	
	private static Logger log = Logger.getLogger(Game.class.getName());
    
    public int gameId;

    private GameFactory gameFactory;
    
    /*** параметры игры ***/
    public GameField gameField;

    public GameData gameData;
       
    public int stake = 0;
    public int stakeType = 0;

    /**
     * Set by onWin and acceptDraw; after that the next timer completion closes the game instead of
     * handling a turn, and buyOperation does nothing.
     */
    public volatile Boolean isEnd = false;

    /**
     * Becomes true in endGame, after all open connections have been transferred out.
     */
    public volatile Boolean isClose = false;
    
    public volatile PlayerData winner = null;
    
    /**
     * Consumed by the first afterRun() pass after start(), so the start sequence runs only once
     * per call to start().
     */
    private Boolean markForStart = false;

    /*** generators ***/
    public GameEventsDispatcher dispatcher;//диспетчер событий
    private FieldOperations fieldOperations = new FieldOperations();//операции с клетками/полями/улицами

    /**
     * Kept as a field because onTimerComplete uses its compass operation and setApplicationData
     * forwards to it.
     */
    private FieldActionEvent fieldActionEvent;//описывает действия при разных полях
    /**
     * Handed to RollEvent so that rolls can apply the jail rules.
     */
    public Jail jail;//обработчик событий в тюрьме
    
    public TurnTimer turnTimer = new TurnTimer();
    
    /**
     * Used by endGame to move connections out of this session, and cleared in destroy.
     */
    public SessionManager sessionManager;
    public int size;

    public Game(String name, int gameId, GameFactory gameFacotry) {
    	super(name, gameId);
        this.gameId = gameId;
        this.gameFactory = gameFacotry;
        // Everything is built here, so the board, data and dispatcher exist before initGame adds
        // players.
        initialize(); 
    }

    public void start() {
    	
    	// Only flags the start; the work is deferred to the session loop in afterRun.
    	markForStart = true;
        
    }

    private void initialize() {

    	// Without the listener, timer expiry would never reach onTimerComplete and idle turns
    	// would not advance.
    	turnTimer.setLitener(this);
    	
    	//объект с данными о тюрьме
    	this.jail = new Jail(this);
    	
        this.gameField = GameFieldBuilder.build();//инициализация поля
        this.gameData = new GameData();//инициализация данных об игре
        this.dispatcher = new GameEventsDispatcher(this);//диспетчер событий
        //добавление событий в диспетчер ------
        GameStartEvent gameStartEvent = new GameStartEvent();
        NextPlayerEvent nextPlayerEvent = new NextPlayerEvent();
        RollEvent rollEvent = new RollEvent();
        rollEvent.setJail(this.jail);
        this.fieldActionEvent = new FieldActionEvent();
        // The field-action and circle-end events share the same board and data objects as the
        // game, so they see and change live state.
        this.fieldActionEvent.gameField = this.gameField;
        this.fieldActionEvent.gameData = this.gameData;
        CircleEndEvent circleEndEvent = new CircleEndEvent();
        circleEndEvent.gameData = this.gameData;
        
        dispatcher.addEvent(gameStartEvent);
        dispatcher.addEvent(nextPlayerEvent);
        dispatcher.addEvent(rollEvent);
        dispatcher.addEvent(this.fieldActionEvent);
        dispatcher.addEvent(circleEndEvent);
        //: добавление событий в диспетчер ------
        
    }

    public void destroy(){
    	// The owned objects are destroyed first, then references are cleared, and the base session
    	// is torn down last.
    	gameField.destroy();
    	gameData.destroy();
    	dispatcher.destroy();
    	
        gameFactory = null;
        sessionManager = null;
        
        gameField = null;
        gameData = null;
        dispatcher = null;
        
        super.destroy();
    }
    
    public void afterRun(){
    	super.afterRun();
    	
        if(markForStart){
       	 markForStart = false;
       	 
       	 try {
				// Blocks the thread running afterRun for 11.5 seconds before the game starts; an
				// interrupt only prints a trace and the start goes ahead.
				Thread.sleep(11500);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}		
       	 
       	 this.gameData.gameStartTime = System.currentTimeMillis();
       	this.dispatch(EVENTS.GAME_START);
        }
       
        // Ticks on every pass, including the pass that starts the game.
        turnTimer.tick();
    }

	@Override
	public void onTimerComplete() {
		// onWin and acceptDraw reset the timer to 30 s, so endGame runs once that delay expires.
		if(isEnd) {
			endGame();
			return;
		}
		
		// With an empty player list a timer expiry does nothing.
		if(gameData.currentPlayersList.size() > 0){
			
			/**** если текущий - банкрот - сразу вызываем следующего без таймаута ****/
			if(gameData.currentPlayer.money <= 0){
				dispatch(EVENTS.NEXT_PLAYER);
				return;
			}
			
			/**** таймаут (выкинуть или откатить ракету) ****/
    	    gameData.currentPlayer.timeOuts++;
    	    
    	    // Exactly the fifth consecutive expiry drops the player; for example, four recorded
    	    // timeouts become five here and the drop branch runs.
    	    if(gameData.currentPlayer.timeOuts == 5){
    	    	//Если один - выиграл
    	    	
    	    	if(gameData.currentPlayersList.size() == 1){
    	    		// A lone remaining player is declared the winner rather than dropped.
    	    		onWin(gameData.currentPlayer);
    	    	}else{
		    	    //дропнуть, убрать из очереди и кругов. следующий

		    	    this.dropPlayer(gameData.currentPlayer);
		    	    
		    	    if(gameData.currentPlayersList.size() == 1){
		       	    	onWin(gameData.currentPlayersList.get(0));
		    	    }else{    	    
		    	    	dispatch(EVENTS.NEXT_PLAYER);
		    	    }
    	    	}
    	    	return;
    	    }else{
    	    	// Fewer than five timeouts: the action pending on the current field is resolved on
    	    	// the player's behalf.
    	    	Field currentField = gameField.getFieldData(gameData.currentPlayer.currentField);
    	    	
    	    	/*** обработка всего, что после таймаута касается всех.... ***/
    	    	if(currentField.type == 12 && gameData.currentPlayer.isPlay && gameData.recketData.recketValue != 0){
    	    		//ракета: списываем ставку отката
    	    		
    	    		gameData.currentPlayer.money = gameData.currentPlayer.money - gameData.recketData.recketValue;
	        	    // Rocket field: the pending rollback amount is charged, for example 1000 - 300
	        	    // leaves 700 and clients are sent -300. It is then zeroed so it cannot be
	        	    // charged twice, and the turn passes on below.
	        	    MoneyChangeCommand moneyChangeCommand = (MoneyChangeCommand)this.getCommandsManager().getCommand(MoneyChangeCommand.class);
	        	    moneyChangeCommand.execute(this, -gameData.recketData.recketValue, 1);
	        	    gameData.recketData.recketValue = 0;
    	    		
    	    	}else if(currentField.type == 15 && gameData.currentPlayer.isPlay){
    	    		//тюрьма: бросок на выход
    	    		DoUnjailDiceCommand unjailDiceCommand = (DoUnjailDiceCommand)this.getCommandsManager().getCommand(DoUnjailDiceCommand.class);
			        // Jail: the unjail dice are thrown for the player, and the method returns
			        // without dispatching NEXT_PLAYER.
			        unjailDiceCommand.execute(this);
    	    		return;
	    	    }else if(currentField.type == 8 && gameData.currentPlayer.isPlay){ 
    	    		//компас: действие за игрока и новый таймер
    	    		
    	    		this.fieldActionEvent.compassFieldOperation.doCompass(gameData.currentPlayer, this);
						
    	    		// Compass: the turn stays with the same player under a fresh 15-second timer,
    	    		// which is pushed to clients.
    	    		turnTimer.start(15000L);
    	    		SendUpdateTimerCommand sendUpdateTimerCommand = (SendUpdateTimerCommand)this.getCommandsManager().getCommand(SendUpdateTimerCommand.class);
    	    		sendUpdateTimerCommand.execute(this);
    	    		return;
    	    		
    	    	}
    	    	 
    	    	// Any other field, or a player no longer playing, simply passes the turn.
    	    	dispatch(EVENTS.NEXT_PLAYER);
    	    }
			
		}
	}

	/**закрытие сессионного плейера и обнуление его сессиив игровой сессии
	 * */
	private void endGame(){
   	 
   	    // Clients are told the game is closing before their connections are moved to session -2;
   	    // connections already closed are skipped.
   	    CloseGameCommand closeGameCommand = (CloseGameCommand)this.getCommandsManager().getCommand(CloseGameCommand.class);
   	    closeGameCommand.execute(this);
   	   
	       for(Map.Entry<Integer,PlayerConnection> entry:clients.entrySet()) {

	           PlayerConnection connection = entry.getValue();
	           
	           if(!connection.closed) {
	           sessionManager.transfer(connection, this.id, -2);
	           }
	       }
	   	    
	    isClose = true;
	    // Stopping the timer prevents further onTimerComplete calls after the factory is notified.
	    turnTimer.stop();
       	   
   	    gameFactory.onGameEnd(this);
	}
	
	/**плавно дропает игрока с игры, закрывает сессию в игровой сессии**/
	private void dropPlayer(PlayerData playerData){
		
		// A null player only prints a stack trace; nothing is removed.
		if(playerData == null) {
			new Exception("Error trying to drop player but player is null gameId="+this.id).printStackTrace();
			return;
		}
		
	    GameEndCommand gameEndCommand = (GameEndCommand) this.getCommandsManager().getCommand(GameEndCommand.class);
	    // Records a loss with the flag true, whereas onLose passes false.
	    gameEndCommand.lose(playerData.userData, this, true);
	    
	    this.removeFromGame(playerData);
	}
	
    /**
     * Returns true only for an empty list; a single remaining player does not end the game here.
     */
    public boolean checkIsGameEnd(){
        Boolean isEnd = false;

        if(gameData.currentPlayersList.size() == 0){
            isEnd = true;
        }

        return isEnd;
    }
    
    @Override
    public void onClose(PlayerConnection connection) {  
    	//закрываем только если соединение не принадлежит игроку этой игры
    	if(gameData.getPlayer(connection.connectionId) == null){
    		super.onClose(connection);
    	}
    }
    
    @Override 
    public void remove(PlayerConnection playerConnection) {
    	super.remove(playerConnection);
    }
    /**завершение игры и победа игрока**/
    public void onWin(PlayerData playerData){
    	// Ignored for a player already out; the winner is not passed to removeFromGame.
    	if(!playerData.isPlay) return;
    	
    	GameEndCommand gameEndCommand = (GameEndCommand) this.getCommandsManager().getCommand(GameEndCommand.class);
    	gameEndCommand.win(playerData.userData, this);
 
    	winner = playerData;
    	isEnd = true;
    	turnTimer.reset(30000L);
    	
    }
    /**наступила ничья - завершение игры но не победитель**/
    public void acceptDraw(){
   	 // Iterates over a copy because onDraw removes players from currentPlayersList, and changing a
   	 // list while iterating over it throws ConcurrentModificationException.
   	 ArrayList<PlayerData> playerDataListCopy = (ArrayList<PlayerData>)gameData.currentPlayersList.clone();
   	 
   	 for (PlayerData playerData:playerDataListCopy){
		    		  
		    	onDraw(playerData);
     }
 
   	 isEnd = true;
   	 turnTimer.reset(30000L);
    }
    /**устанавливает статус ничьи игроку**/
    public void onDraw(PlayerData playerData){
     // A player already out only gets a printed trace and no status change.
     if(!playerData.isPlay){
       new Exception("ERROR: try to set player draw status but player is not play gameId="+this.id+" playerId="+playerData.userData.connectionId).printStackTrace();
       return;
     }  
 	  
	 GameEndCommand gameEndCommand = (GameEndCommand) this.getCommandsManager().getCommand(GameEndCommand.class);
     gameEndCommand.draw(playerData.userData, this);
     
 	 this.removeFromGame(playerData);
    }
    /**устанавливает статус проигрыша игроку**/
    public void onLose(PlayerData playerData){
    	
    	if(!playerData.isPlay){
    	   new Exception("ERROR: try to set player lose status but player is not play gameId="+this.id+" playerId="+playerData.userData.connectionId).printStackTrace();
    	   return;
    	}
    	
    	GameEndCommand gameEndCommand = (GameEndCommand) this.getCommandsManager().getCommand(GameEndCommand.class);
        gameEndCommand.lose(playerData.userData,this, false);
        this.removeFromGame(playerData);
    }
    /**убирает игрока из игры (статус не устанавливает, но что уже с ним - всё)**/
    public void removeFromGame(PlayerData playerData){
	
	    // isPlay false is the marker checked by onWin, onDraw, onLose and the timer's field
	    // handling.
	    playerData.isPlay = false;//ставим статус, тоесть убираем.
	    
	    //освобождаем поля игрока
	    for(Field field:playerData.ownFields) {
            	 field.clear();
            }
	    
	    //если это не текущий он (тогда нельзя физм удалять) то удаляем
	    if(gameData.currentPlayer != playerData){
	    	// The current player stays in currentPlayersList and turnQueUe; only other players are
	    	// physically removed.
	    	gameData.currentPlayersList.remove(playerData);
	    	gameData.turnQueUe.remove(playerData);
	    }
    
	    //провеки на конец игры
        if(checkIsGameEnd()){
            endGame();
        }
    }
    
    /**продажа поля его владельцем**/
    public void sellField(int fieldId){
        // The seller is taken from the field's owner, and the group is then rechecked for a
        // monopoly.
        Field field = gameField.getFieldData(fieldId);
        fieldOperations.sell(field, field.getOwner());
        gameField.getGroupForm(fieldId).checkMonopoly();
    }//sellField end


    public void upgradeField(int fieldId) {

        Field field = gameField.getFieldData(fieldId);
        fieldOperations.upgrade(field, field.getOwner());

    }//upgradeField end

    public void mortgageField(int fieldId, int playerId) {

        Field currentField = gameField.getFieldData(fieldId);
        currentField.setMortgage(true);
        PlayerData playerData = gameData.getPlayer(playerId);
        // Mortgaging pays half the buy price with integer division, so a price of 250 pays 125.
        playerData.money += currentField.getBuyPrice() / 2;

    }//mortgageField end

    public void repurchaseField(int fieldId, int playerId) {

        Field currentField = gameField.getFieldData(fieldId);
        currentField.setMortgage(false);
        PlayerData playerData = gameData.getPlayer(playerId);
        // Buying back charges the full buy price, 250 in the same example.
        playerData.money -= currentField.getBuyPrice();

    }//repurchaseField end

    public void buyOperation() throws Exception{
    	
    	// Returns silently once the game has ended, and throws if the current field is missing or
    	// is not type 1; the buy is for the current player, followed by a monopoly check on that
    	// field's group.
    	if(this.isEnd) return;
    	
    	Field currentField = gameField.getFieldData(gameData.currentPlayer.currentField);
    	
    	if(currentField == null) {
    		throw new Exception("try to buy field but field is null fieldId="+gameData.currentPlayer.currentField);
    	}else if(currentField.type != 1){
    		throw new Exception("try to buy field but field is not city fieldId="+gameData.currentPlayer.currentField);
    	}
    	
        fieldOperations.buy(gameField.getFieldData(gameData.currentPlayer.currentField), gameData.currentPlayer);
        gameField.getGroupForm(gameData.currentPlayer.currentField).checkMonopoly();
        
    }
    
    public void initGame(Match match){

      // Each match user becomes a PlayerData bound to this session's user entry for that uid and
      // keeps that user's sitting place.
      for(UserData player:match.getPlayersList()){
          
    	  PlayerData playerData = new PlayerData();
    	  playerData.userData = this.get(player.uid);
    	  playerData.sittingPlace = player.sittingPlace;
    	  
          gameData.addPlayer(playerData);
          
      
      }
      
       
  }
    
    @Override
	public void addEvent(GameEvent event) {
		dispatcher.addEvent(event);
	}

	@Override
	public boolean dispatch(int eventType) {
		return dispatcher.dispatch(eventType);
	}

	public void setApplicationData(ApplicationData applicationData) {
		// Application data goes only to the field-action event.
		fieldActionEvent.setApplicationData(applicationData);
		
	}
	
	
	
}//end class
