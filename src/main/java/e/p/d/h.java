package e.p.d;

public abstract class h<T> {

    protected h(int arity) {
    }
}
