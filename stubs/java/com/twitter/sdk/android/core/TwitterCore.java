package com.twitter.sdk.android.core;

/**
 * Stand-in for Twitter Kit's core: it holds the active session that a sign-in made.
 */
public class TwitterCore {
    private static final TwitterCore instance = new TwitterCore();
    private final SessionManager sessionManager = new SessionManager();

    public static TwitterCore getInstance() {
        return instance;
    }

    public SessionManager getSessionManager() {
        return sessionManager;
    }

    /**
     * Memory only, no getter; Twitter Kit's manager persists sessions and returns them.
     */
    public static class SessionManager {
        private TwitterSession activeSession;

        public void setActiveSession(TwitterSession session) {
            activeSession = session;
        }

        public void clearActiveSession() {
            activeSession = null;
        }
    }
}
