package unnamed;

/** Receives a share choice: the target's key and its value. */
public interface ShareCallback {
    void onShareAction(String key, Object value);
}
