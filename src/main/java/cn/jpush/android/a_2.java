package cn.jpush.android;

public class a_2 {
    // the title a message takes when it names none
    public static String c = "Message";
}
