/*
 * Runs the lobby session. Each connecting player or AI agent is added to the client map and sent
 * user data. A player with an unfinished game is sent that game's info; everyone else gets the
 * lobby flow of energy, bonuses, match notices, offline messages, chat backlog and shop presents.
 * One shared packet is refilled and sent for each user record, so every fill must come right
 * before its send. On each run cycle energy regeneration is checked for every client and the AI
 * manager is polled. Collaborators arrive through setters and must be set before players are
 * added.
 */
package monopoly.lobby;

import core.ChatMessage;
import core.net.PlayerConnection;
import core.net.Session;
import core.net.packet.BytePacket;
import core.threading.SessionManager;

import java.util.ArrayList;
import java.util.Map;

import monopoly.data.ApplicationData;
import monopoly.data.UserData;
import monopoly.game.Game;
import monopoly.game.GameFactory;
import monopoly.game.ai.AIAgent;
import monopoly.game.ai.AIManager;
import monopoly.lobby.matchMaker.GameMatchController;
import monopoly.net.commands.SendChatMessageCommand;
import monopoly.net.commands.SendGameInfoCommand;
import monopoly.net.commands.SendShopPresentsCommand;
import monopoly.periodicServices.DailyBonus;
import monopoly.periodicServices.EnergyService;
import monopoly.periodicServices.PaydBonusesService;

import org.apache.log4j.Logger;

public class Lobby extends Session {

    private static Logger log = Logger.getLogger(Lobby.class.getName());

    /**
     * Shared by every user-data send; fillUserDataPacket overwrites its input, so it only ever
     * holds the most recently filled user.
     */
    private BytePacket userDataPacket;
    private SessionManager sessionManager;
    private GameMatchController gameMatchController;
    private ApplicationData applicationData;
    private EnergyService energyService;
    private PaydBonusesService paydBonusesService;
    private DailyBonus dailyBonus;
    private OfflineMessagesController offlineMessagesController;
    private GameFactory gameFactory;
    private AIManager aiManager;

    public Lobby() {
        super("monopoly/lobby", -2);
    }

    /**
     * Registers the lobby with the session manager and initializes the AI manager, so both setters
     * must have run before this is called.
     */
    private void initialize()
    {
        sessionManager.addSession(this);
        aiManager.initialize();
    }

    @Override
    public void add(PlayerConnection currentPlayerConnection)
    {
        // A connection id already in the lobby counts as a reconnect: the old connection is closed
        // internally before the new one replaces it.
        boolean isReconnectToLoby = false;

        if(contains(currentPlayerConnection))
        {
            get(currentPlayerConnection.connectionId).internalClose();
            isReconnectToLoby = true;
        }

        // Exact class comparison, so only connections whose class is AIAgent itself, not a
        // subclass, are passed to aiManager.freeAgent on entry.
        if(currentPlayerConnection.getClass() == AIAgent.class)
        {
            aiManager.freeAgent((AIAgent)currentPlayerConnection);
        }

        super.add(currentPlayerConnection);

        // The count given to the AI manager includes bots, since clients holds every connection in
        // the lobby.
        aiManager.clientsCount = clients.size();

        UserData userData = applicationData.getUserById(currentPlayerConnection.connectionId);

        // expToLevel is recomputed from the level table before the data is sent; a user missing
        // from application data would throw NullPointerException here.
        userData.expToLevel = applicationData.standartExpTable.getLevel(userData.level);

        Game playedGame = gameFactory.getGameByPlayer(currentPlayerConnection);

        sendUserDatas(currentPlayerConnection, userData);

        // A player with an existing, not ended game only gets the game info to rejoin; with no
        // game or an ended one, the full lobby welcome runs.
        boolean isReconnect = playedGame != null && !playedGame.isEnd;
        if(isReconnect)
        {
            SendGameInfoCommand sendGameInfoCommand = (SendGameInfoCommand)getCommandsManager().getCommand(SendGameInfoCommand.class);
            sendGameInfoCommand.execute(playedGame.gameId, currentPlayerConnection);
        }
        else
        {
            energyService.checkEnergyRegeneration(userData, currentPlayerConnection);

            dailyBonus.checkDailyBonus(currentPlayerConnection, userData);

            paydBonusesService.checkBonusesExpired(userData, true);

            gameMatchController.notifyAboutMatches(currentPlayerConnection);

            offlineMessagesController.checkMessages(currentPlayerConnection);

            sendChatBackLog(currentPlayerConnection, userData);

            SendShopPresentsCommand sendShopPresentsCommand = (SendShopPresentsCommand) getCommandsManager().getCommand(SendShopPresentsCommand.class);
            sendShopPresentsCommand.execute(currentPlayerConnection);
        }
    }

    private void sendUserDatas(PlayerConnection currentPlayerConnection, UserData userData)
    {
        // First the new player's data goes to every client, then each other client's data goes to
        // the new player alone, refilling the packet before each send.
        fillUserDataPacket(userData);
        broadcastForAll(userDataPacket);

        for(Map.Entry<Integer, PlayerConnection> entry : clients.entrySet())
        {
            PlayerConnection currentConnection = entry.getValue();
            if(currentConnection == currentPlayerConnection) continue;

            UserData currentUserData = applicationData.getUserById(currentConnection.connectionId);
            fillUserDataPacket(currentUserData);
            send(userDataPacket, currentPlayerConnection);
        }
    }

    private void sendChatBackLog(PlayerConnection currentPlayerConnection, UserData userData)
    {
        SendChatMessageCommand sendChatMessageCommand = (SendChatMessageCommand) getCommandsManager().getCommand(SendChatMessageCommand.class);

        // The greeting count is humans plus one per six bots; botsSize/6 is already integer
        // division, so floor changes nothing. E.g. 20 clients with 12 bots gives 8 + 2 = 10.
        int botsSize = aiManager.aiAgentsList.size();
        int clientsSize = clients.size() - botsSize;
        clientsSize += (int)(Math.floor(botsSize/6));
        ChatMessage chatMessage = new ChatMessage(-1, -2, "chatGreetMessage, " + clientsSize);

        sendChatMessageCommand.send(chatMessage, currentPlayerConnection);

        ArrayList<Integer> usersThatRecentlySended = new ArrayList<Integer>();

        // Replays at most the last five lobby messages oldest first: with 10 logged it sends
        // indices 5 to 9, with 3 it sends 0 to 2, with none it sends nothing.
        int logSize = applicationData.lobbyMessagesLog.size();
        int backlogSize = 5;
        if(logSize < backlogSize) backlogSize = logSize;
        for(int i=0; i<backlogSize; i++)
        {
            ChatMessage currentMessage = applicationData.lobbyMessagesLog.get(logSize - backlogSize + i);

            // Each author's user data is sent once, before their first replayed message; the
            // joining player's own data was already sent in sendUserDatas.
            if(!usersThatRecentlySended.contains(currentMessage.userId) && currentMessage.userId != currentPlayerConnection.connectionId)
            {
                UserData currentUserData = applicationData.getUserById(currentMessage.userId);
                fillUserDataPacket(currentUserData);
                send(userDataPacket, currentPlayerConnection);
                usersThatRecentlySended.add(currentMessage.userId);
            }

            sendChatMessageCommand.send(currentMessage, currentPlayerConnection);
        }

        // The join notice is broadcast to this lobby, with the joining connection passed to the
        // broadcast.
        chatMessage = new ChatMessage(-1, -2, "chatJoinMessage, " + userData.name);
        sendChatMessageCommand.broadcast(chatMessage, this, currentPlayerConnection);
    }

    @Override
    public void remove(PlayerConnection currentPlayerConnection)
    {
        super.remove(currentPlayerConnection);

        // Kept in step with clients after removal; an AI agent is also removed from its table
        // through the AI manager.
        aiManager.clientsCount = clients.size();

        if(currentPlayerConnection.getClass() == AIAgent.class)
        {
            aiManager.removeFromOnTable((AIAgent) currentPlayerConnection);
        }
    }

    /**
     * Field order is the layout clients read; booleans become 1 or 0, and the next energy
     * regeneration time is sent as the last regeneration time plus the regeneration rate.
     */
    private void fillUserDataPacket(UserData userData)
    {
        ArrayList<Object> input = new ArrayList<Object>();
        input.add(userData.uid);
        input.add(userData.name);
        input.add(userData.money_real);
        input.add(userData.getMoney_game());
        input.add(userData.level);
        input.add(userData.currentExp);
        input.add(userData.expToLevel);
        input.add(userData.energy);
        input.add(userData.energyMax);
        input.add(userData.gamesPlayed);
        input.add(userData.winCount);
        input.add(userData.loseCount);
        input.add(userData.drawCount);
        input.add(userData.money_earn);
        input.add(userData.rankWinRate);
        input.add(userData.rankMoneyGame);
        input.add(userData.rankWeeklyWinRate);
        input.add(userData.vipBonusActive ? 1 : 0);
        input.add(userData.mafiaBonusActive ? 1 : 0);
        input.add(userData.bonusBonusActive ? 1 : 0);
        input.add(userData.lastEnergyRegenTime + EnergyService.energyRegenerationRate);
        input.add(userData.photo_url);
        input.add(userData.rightsLevel);
        input.add(userData.avatarIndex);
        input.add(userData.isUseAvatar ? 1 : 0);
        input.add(userData.typingColor);

        userDataPacket.input = input;
    }

    @Override
    public void onClose(PlayerConnection currentPlayerConnection) {
        // User data is read after super.onClose, so it must still be in application data then; the
        // leave notice names the user and the match controller is told the player left.
        super.onClose(currentPlayerConnection);

        SendChatMessageCommand sendChatMessageCommand = (SendChatMessageCommand) getCommandsManager().getCommand(SendChatMessageCommand.class);
        ChatMessage chatMessage = new ChatMessage(-1, -2, "chatLeftMessage, " + applicationData.getUserById(currentPlayerConnection.connectionId).name);
        sendChatMessageCommand.broadcast(chatMessage, this, currentPlayerConnection);

        gameMatchController.onPlayerPart(applicationData.getUserById(currentPlayerConnection.connectionId));
    }

    @Override
    public void afterRun() {
        super.afterRun();

        // Runs on every cycle for every client, bots included, after the base session's own work;
        // the AI manager is checked once afterwards.
        for(Map.Entry<Integer, PlayerConnection> entry : clients.entrySet())
        {
            PlayerConnection currentConnection = entry.getValue();
            UserData currentUserData = applicationData.getUserById(currentConnection.connectionId);

            energyService.checkEnergyRegeneration(currentUserData, currentConnection);
        }

        aiManager.check();
    }

    /**
     * The setters inject collaborators without null checks; add, onClose and afterRun use them
     * directly.
     */
    public void setSessionManager(SessionManager sessionManager) {
        this.sessionManager = sessionManager;
    }

    public void setUserDataPacket(BytePacket userDataPacket) {
        this.userDataPacket = userDataPacket;
    }

    public void setGameMatchController(GameMatchController gameMatchController) {
        this.gameMatchController = gameMatchController;
    }

    public void setApplicationData(ApplicationData applicationData) {
        this.applicationData = applicationData;
    }

    public void setEnergyService(EnergyService energyService) {
        this.energyService = energyService;
    }

    public void setPaydBonusesService(PaydBonusesService paydBonusesService) {
        this.paydBonusesService = paydBonusesService;
    }

    public void setDailyBonus(DailyBonus dailyBonus) {
        this.dailyBonus = dailyBonus;
    }

    public void setOfflineMessagesController(OfflineMessagesController offlineMessagesController) {
        this.offlineMessagesController = offlineMessagesController;
    }

    public void setGameFactory(GameFactory gameFactory) {
        this.gameFactory = gameFactory;
    }

    public void setAiManager(AIManager aiManager) {
        this.aiManager = aiManager;
    }
}
