/*
 * Lazily creates one process-wide ThreadPoolManager whose fixed pool of five threads runs each
 * Runnable passed to addTask.
 */
package us.zenmelia.ketiteacher.net;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Single shared pool that runs the HTTP tasks off the UI thread.
 */
public class ThreadPoolManager {
    private static ThreadPoolManager instance;
    private ExecutorService service;

    private ThreadPoolManager() {
        service = Executors.newFixedThreadPool(5);
    }

    /**
     * Synchronized so that two first calls at the same moment cannot create two instances and two
     * pools.
     */
    public static synchronized ThreadPoolManager getInstance() {
        if (instance == null) {
            instance = new ThreadPoolManager();
        }
        return instance;
    }

    public void addTask(Runnable task) {
        service.execute(task);
    }
}
