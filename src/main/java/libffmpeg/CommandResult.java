/*
 * Parses the native transcode's reply into a status code and a message, which callers read from
 * the two public fields.
 */
package libffmpeg;

/**
 * The outcome of a native conversion or probe: commandResult above 0 on success, below 0 on
 * failure (never 0 once a run has finished), and message, the output file's path on success or
 * the error text. The native transcode returns "code|message".
 */
public class CommandResult {
    public int commandResult = -1;
    public String message;

    public void init(String nativeResult) {
        int separator = nativeResult.indexOf('|');
        // Without '|' the whole reply is the code, so "0" gives code 0 and a null message;
        // non-numeric text throws NumberFormatException.
        int code = Integer.parseInt((separator < 0 ? nativeResult : nativeResult.substring(0, separator)).trim());
        commandResult = code == 0 ? -1 : code;
        message = separator < 0 ? null : nativeResult.substring(separator + 1);
    }
}
