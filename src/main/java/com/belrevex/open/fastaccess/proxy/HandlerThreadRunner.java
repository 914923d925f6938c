package com.belrevex.open.fastaccess.proxy;

/**
 * Runs work on the game engine's thread (e.g. the GL thread); set with setGLRunner.
 */
public interface HandlerThreadRunner {
    /**
     * Implementations are expected to run the runnable on the engine thread, not the caller's.
     */
    void runOnThread(Runnable runnable);
}
