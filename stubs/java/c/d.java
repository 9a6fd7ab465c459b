// Stand-in, under the name the code uses, for the plist parser's error (the XML plist library's parse exception).
package c;

public class d extends Exception {

    public d(String message) {
        super(message);
    }

    public d(String message, Throwable cause) {
        super(message, cause);
    }
}
