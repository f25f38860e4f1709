package solletec.viewer;

/**
 * Receives one of two outcomes: onComplete or onRewarded.
 */
public interface ModelCallback {
    void onComplete();
    void onRewarded();
}
