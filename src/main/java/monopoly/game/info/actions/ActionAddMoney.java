/*
 * Credits a user with real and game money from an HTTP info request. It checks for the three URL
 * variables and parses them, then echoes the parsed values to the page. It looks the user up in
 * application data, or loads the user from the database and caches it there. It then applies both
 * amounts through the money controller as an admin operation.
 */
package monopoly.game.info.actions;

import core.db.DBManager;
import core.net.http.HttpRequestData;

import monopoly.MoneyController;
import monopoly.data.ApplicationData;
import monopoly.data.UserData;
import monopoly.game.info.HtmlInfoWriter;

public class ActionAddMoney extends HtmlInfoWriter  {

    private ApplicationData applicationData;
    private DBManager dbManager;

    public ActionAddMoney(ApplicationData applicationData, DBManager dbManager)
    {
        this.applicationData = applicationData;
        this.dbManager = dbManager;
    }

    @Override
    public void writeInfo(HttpRequestData httpRequestData) {

        // All three keys must be present; if any is absent the page lists the three raw values and
        // the method returns before any balance is touched.
        if(!httpRequestData.urlVariables.containsKey("money_real") || !httpRequestData.urlVariables.containsKey("money_game") || !httpRequestData.urlVariables.containsKey("id"))
        {
            htmlInfoPrinter.print("one of parameters is not defined");
            htmlInfoPrinter.br();

            htmlInfoPrinter.print("money_real=" + httpRequestData.urlVariables.get("money_real"));
            htmlInfoPrinter.br();

            htmlInfoPrinter.print("money_game=" + httpRequestData.urlVariables.get("money_game"));
            htmlInfoPrinter.br();

            htmlInfoPrinter.print("id=" + httpRequestData.urlVariables.get("id"));
            htmlInfoPrinter.br();

            return;
        }

        // An empty money value counts as zero, so only one kind can be credited; a non-numeric
        // value makes Integer.parseInt throw NumberFormatException. The id has no empty check, so
        // it must always be a number.
        int money_real = 0;
        int money_game = 0;

        if(httpRequestData.urlVariables.get("money_real").length() > 0)
            money_real = Integer.parseInt(httpRequestData.urlVariables.get("money_real"));

        if(httpRequestData.urlVariables.get("money_game").length() > 0)
            money_game = Integer.parseInt(httpRequestData.urlVariables.get("money_game"));

        int uiserId = Integer.parseInt(httpRequestData.urlVariables.get("id"));
        htmlInfoPrinter.print("" + money_real);
        htmlInfoPrinter.br();
        htmlInfoPrinter.print("" + money_game);
        htmlInfoPrinter.br();
        htmlInfoPrinter.print("" + uiserId);


        // Cache first, then database; a user loaded from the database is put into application data
        // so later lookups find it in memory.
        UserData userData = applicationData.getUserById(uiserId);
        if(userData == null)
        {
            userData = dbManager.getUserData(uiserId);
            if(userData != null)
            {
                applicationData.putUser(userData);
            }
        }

        if(userData == null) {
            htmlInfoPrinter.print("User data not found");
            htmlInfoPrinter.br();
            return;
        }

        // The printer is closed before the balances change; the not-found path above returns
        // without reaching this call.
        htmlInfoPrinter.close();

        applicationData.moneyController.realMoneyModify(userData, money_real, MoneyController.OPEARION_ADD_MONEY_BY_ADMIN);

        applicationData.moneyController.gameMoneyModify(userData, money_game, MoneyController.OPEARION_ADD_MONEY_BY_ADMIN, false);

        // If the real balance is left below zero after both modify calls, e.g. at -20, it is set
        // to 0; the game balance is not clamped here.
        if(userData.money_real < 0)
            userData.money_real = 0;
    }
}
