/*
 * Executor that hands every task to one background thread, so tasks run one at a time in the order
 * they were submitted.
 */
package com.oblevex.justinmobile.obscured;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class SingleThreadExecutor implements Executor
{

    private Executor executor = Executors.newSingleThreadExecutor();
    @Override
    public void execute (Runnable r)
    {

        executor.execute (r);
    }
}
