package com.oblevex.justinmobile.obscured;

import java.util.ArrayList;
import java.util.concurrent.Executor;

/**
 * No locking is used: tasks and running are plain fields, so every call must come from one thread.
 */
public class SerialExecutor implements Executor {

    private ArrayList tasks;
    private boolean running;

    @Override
    public void execute (Runnable r)
    {

        tasks.add (r);

        // A task that calls execute only queues its task, and the outer loop runs it afterwards.
        if (!running)
        {
            while (!tasks.isEmpty())
            {
                // Tasks are taken from the end of the list, so the newest queued task runs first.
                Runnable makeOtherRunnable = (Runnable) tasks.remove (tasks.size() - 1);
                running = true;
                // If run throws, running is reset and the exception propagates; the remaining
                // tasks stay queued until the next call.
                try {
                    makeOtherRunnable.run();
                } finally {
                    running = false;
                }
            }
        }
    }
    public SerialExecutor(){

        tasks = new ArrayList();
        running  = false;
    }
}
