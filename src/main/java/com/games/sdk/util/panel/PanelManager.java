package com.games.sdk.util.panel;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the dismiss listeners of the open panels, so that one panel can close them all.
 */
public class PanelManager {

    public interface PanelDismissListener {
        void onDismiss();
    }

    private static PanelManager instance;

    private final List<PanelDismissListener> listeners = new ArrayList<PanelDismissListener>();

    public static synchronized PanelManager getInstance() {
        if (instance == null) {
            instance = new PanelManager();
        }
        return instance;
    }

    public synchronized void addDismissListener(PanelDismissListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public synchronized void removeDismissListener(PanelDismissListener listener) {
        listeners.remove(listener);
    }

    /**
     * 关闭全部面板. A listener may remove itself while it runs, so a copy is walked.
     */
    public void closeAll() {
        List<PanelDismissListener> open;
        synchronized (this) {
            open = new ArrayList<PanelDismissListener>(listeners);
            listeners.clear();
        }
        for (PanelDismissListener listener : open) {
            listener.onDismiss();
        }
    }
}
