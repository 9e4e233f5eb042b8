package e.p.c;

public interface a_2<T> {
    T i();
}
