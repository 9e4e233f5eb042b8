package c.a.g;

public class a0 {

    public static Integer c(int v) {
        return v;
    }
}
