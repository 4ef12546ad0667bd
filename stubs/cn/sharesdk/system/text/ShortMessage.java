/* Stand-in for ShareSDK's text-message platform (the library is not served by any registry here): its name. */
package cn.sharesdk.system.text;

public class ShortMessage {
    public static final String NAME = "ShortMessage";
}
