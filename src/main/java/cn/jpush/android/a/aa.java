package cn.jpush.android.a;

// A kind of message (type 2).
public abstract class aa extends c {
    public String R;
    public String U;
    public String V;
}
