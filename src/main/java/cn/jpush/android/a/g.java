package cn.jpush.android.a;

// A kind of message (types 1 and 3).
public abstract class g extends c {
    public String X;
    public String Z;
    public String ac;
}
