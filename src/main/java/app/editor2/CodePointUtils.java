package app.editor2;

public class CodePointUtils {

    // Drops the first two characters and parses the rest as a hex code point
    public static String hexCodePointToString(String hexCodePoint) {
        String copyString = "";
        try {
            int parsedInt = Integer.parseInt(hexCodePoint.substring(2),16);
            copyString = new String(Character.toChars(parsedInt));
        }catch (NumberFormatException ignored) {}
        return copyString;
    }
}
