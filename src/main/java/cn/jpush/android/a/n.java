package cn.jpush.android.a;

// A kind of message that is not shown while it has a tag.
public abstract class n extends c {
}
