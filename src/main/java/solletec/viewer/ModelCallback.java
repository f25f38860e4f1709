package solletec.viewer;

/**
 * Receives one of two outcomes: onComplete or onCancel.
 */
public interface ModelCallback {
    void onComplete();
    void onCancel();
}
