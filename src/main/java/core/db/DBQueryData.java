/*
 * Builds query text by appending words and name='value' pairs; consecutive pairs are joined by
 * commas, and any argument in between resets that.
 */
package core.db;

/**
 * Построитель текста запроса: UPDATE user SET a='1', b='2' WHERE uid='7'
 */
public class DBQueryData {

    private StringBuilder data = new StringBuilder();
    private boolean lastIsData = false;

    public DBQueryData clear() {
        data.setLength(0);
        lastIsData = false;
        return this;
    }

    public DBQueryData addArgument(String argument) {
        if (data.length() > 0) data.append(' ');
        data.append(argument);
        lastIsData = false;
        return this;
    }

    public DBQueryData addData(String name, long value) {
        // Example: addArgument("SET"), addData("a",1), addData("b",2) gives "SET a='1', b='2'";
        // the first pair after an argument gets only a space.
        data.append(lastIsData ? ", " : " ").append(name).append("='").append(value).append('\'');
        lastIsData = true;
        return this;
    }

    public String getData() {
        return data.toString();
    }
}
