package share;

public interface ShareListener {
    void onShareDone();
}
