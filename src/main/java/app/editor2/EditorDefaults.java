/*
 * Three public string constants that share one value.
 */
package app.editor2;

public class EditorDefaults {

    public static final String defaultTextA = "";
    public static final String defaultTextB = "";
    public static final String defaultTextC = "";
}
