/*
 * Estimates overall progress and remaining time for a job made of ordered steps. A Calculator
 * keeps the step list, the current step index and its fractional progress, plus start, step-start
 * and end timestamps. Each setProgress or setDone call builds a snapshot Event and queues it to
 * every registered Listener. The expected total time combines time already spent, an extrapolation
 * of the current step and the estimates of the steps still ahead. A Calculator is itself a
 * ListenableStep, so one can be nested as a step of another and forward its progress upward.
 * AutoUpdater can drive a step that reports no progress of its own.
 */
package com.tallevo.util;

import androidx.annotation.NonNull;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class Progress {
  /**
   * Moves a step's progress forward on a timer, spreading updates evenly over the step's expected
   * duration.
   */
  public static class AutoUpdater implements Runnable {
    public final static long DEFAULT_UPDATE_RATE_MS = 500;
    final Calculator calculator;
    final Step curStep;
    long updateRateMs = DEFAULT_UPDATE_RATE_MS;
    private static final Logger LOG = LoggerFactory.getLogger(AutoUpdater.class);

    public AutoUpdater(Calculator calculator, Step curStep) {
      this.calculator = calculator;
      this.curStep = curStep;
    }

    public long getUpdateRateMs() {
      return updateRateMs;
    }

    @Override
    public void run() {
      try {
        // With a 3000 ms estimate and the 500 ms rate, this gives 6 updates: 0, 1/6, ... 5/6, each
        // followed by a 500 ms sleep, so the loop never reports 1.0 itself. An estimate shorter
        // than the rate gives 0 updates. A rate of 0 throws ArithmeticException, which the generic
        // catch logs.
        final int numUpdates = (int) (curStep.getExpectedDuration() / updateRateMs);
        for (int i = 0; i < numUpdates; i++) {
          final float progress = i / (float) numUpdates;
          LOG.debug("progress = {}, i= {}, numUpdates= {}", progress, i, numUpdates);
          calculator.setProgress(curStep, progress);
          // The update count is fixed before the loop, but the sleep reads updateRateMs on each
          // pass, so changing the rate mid-run alters timing without changing the number of
          // updates.
          Thread.sleep(updateRateMs);
        }
      } catch (InterruptedException threadInterrupted) {
        // interrupted: stop updating
      } catch (Exception ex) {
        // Exceptions from setProgress end the run here, such as the IllegalStateException thrown
        // once the calculator is done.
        LOG.error("Progress.AutoUpdater failed", ex);
      }
    }

    public void setUpdateRateMs(long updateRateMs) {
      this.updateRateMs = updateRateMs;
    }
  }

  /* Snapshot of a Calculator's progress, created by Calculator.getProgressEvent. */
  public static class Event {
    long elapsedDuration;
    long expectedDuration;
    int curStepIndex;
    float progress;
    Step step;
    int numSteps;
    boolean isDone;

    public int getCurStepIndex() {
      return curStepIndex;
    }

    public long getElapsedDuration() {
      return elapsedDuration;
    }

    public long getExpectedDuration() {
      return expectedDuration;
    }

    public int getNumSteps() {
      return numSteps;
    }

    public float getProgress() {
      return progress;
    }

    public long getRemainingDuration() {
      return expectedDuration - elapsedDuration;
    }

    public Step getStep() {
      return step;
    }

    public boolean isDone() {
      return isDone;
    }
  }

  public interface ListenableStep extends Step {
    void addListener(Listener listener);

    void removeListener(Listener listener);
  }

  public interface Listener {
    void onDone();

    void onProgressEvent(Event progressEvent);
  }

  public interface Step {
    /**
     * Get the expected time in millis that it should take for us to reach the next step.
     * Different invocations may return different values depending on the current state.
     */
    long getExpectedDuration();
  }

  public static class Calculator implements ListenableStep {
    /**
     * These -1 sentinels are what isStarted and isDone test startTime and endTime against.
     * curStepIndex stays -1, and getCurStep returns null, until the first setProgress.
     */
    protected final static long START_TIME_NOT_STARTED = -1;
    protected final static int STEP_INDEX_NOT_STARTED = -1;
    protected final static long END_TIME_NOT_FINISHED = -1;
    private static final Logger LOG = LoggerFactory.getLogger(Calculator.class);

    protected final List<Step> stepList = new ArrayList<>();
    protected final Set<Listener> listenerSet = new HashSet<>();
    protected int curStepIndex = STEP_INDEX_NOT_STARTED;
    protected float curStepProgress;
    protected long startTime = START_TIME_NOT_STARTED;
    protected long curStepStartTime = START_TIME_NOT_STARTED;
    protected long endTime = END_TIME_NOT_FINISHED;
    protected float maxProgressAchieved;
    protected final String name;

    /**
     * Steps should be added before the first setProgress. Adding later only warns, because a new
     * step raises the expected total and can hold computed progress back; adding after setDone
     * throws. Overloads are chosen by static type, so a ListenableStep passed as a plain Step
     * lands here and gets no forwarding listener.
     */
    public synchronized void addStep(Step step){
      if (isStarted()) {
        LOG.warn("Adding step {} after Calculator.setProgress has already been called (curStepIndex = {})."
            + "You might see backwards progress.", step, curStepIndex);
      }
      if (isDone()) {
        throw new IllegalStateException(String.format(
            "Can't add step %s after the Calculator is already done",
            step.toString()));
      }
      LOG.debug("Adding step {} to {} with expected duration {}ms", step, this, step.getExpectedDuration());
      stepList.add(step);
    }

    public synchronized void setProgress(Step step) {
      setProgress(step, 0.0f);
    }

    public synchronized void setProgress(Step step, float progress) {
      final int newStepIndex = stepList.indexOf(step);
      if (newStepIndex == -1) {
        throw new IllegalArgumentException(String.format(
            "Step %s is not known to this calculator.  Perhaps you forgot to call addStep?", step));
      }
      if (progress < 0f || progress > 1f) {
        throw new IllegalArgumentException(String.format(
            "Progress %f is not allowed.  The permissible range is 0.0 (just starting) to 1.0 (finished)", progress));
      }
      if (isDone()) {
        throw new IllegalStateException("Can't set progress when calculator is already done");
      }

      // The first setProgress call for any step starts the overall clock.
      if (!isStarted()) {
        startTime = System.currentTimeMillis();
      }

      // The step clock restarts only when the index changes, so repeated calls for the same step
      // keep measuring from when it began. Moving back to an earlier step is accepted and restarts
      // the clock.
      if (curStepIndex != newStepIndex) {
        curStepStartTime = System.currentTimeMillis();
      }

      this.curStepIndex = newStepIndex;
      this.curStepProgress = progress;
      LOG.debug("Inside step {} (index {} of {}), we are {}% done", step, newStepIndex,
          stepList.size(), curStepProgress * 100.0f);
      publishProgress();
    }

    public Calculator(String name){
      this.name = name;
    }

    public synchronized void addStep(final ListenableStep step) {
      if (isStarted()) {
        LOG.warn("Adding step {} after Calculator.setProgress has already been called (curStepIndex = {})."
            + "You might see backwards progress.", step, curStepIndex);
      }
      if (isDone()) {
        throw new IllegalStateException(String.format(
            "Can't add step %s after the Calculator is already done",
            step.toString()));
      }
      LOG.debug("Adding step {} to {}",step, this);
      stepList.add(step);
      // The forwarding listener feeds the child's overall fraction in as this step's progress, so
      // a nested Calculator at 0.5 sets this step to 0.5. The isDone check skips events that
      // arrive after this calculator has finished, which setProgress would otherwise reject with
      // an exception.
      step.addListener(new Listener() {
        @Override
        public void onDone() {
          // a step's done state is not tracked
        }

        @Override
        public void onProgressEvent(Event progressEvent) {
          if (!isDone()) {
            setProgress(step, progressEvent.getProgress());
          }
        }
      });
    }

    @Override
    public synchronized void addListener(Listener listener) {
      listenerSet.add(listener);
    }

    public synchronized Step getCurStep() {
      if (curStepIndex >= 0 && curStepIndex < stepList.size()) {
        return stepList.get(curStepIndex);
      }
      return null;
    }

    public synchronized long getCurStepElapsedDuration() {
      if (curStepStartTime == START_TIME_NOT_STARTED) {
        return 0; // no time should elapse before there is an actual step.
      }
      return System.currentTimeMillis() - curStepStartTime;
    }

    public synchronized int getCurStepIndex() {
      return curStepIndex;
    }

    public synchronized float getCurStepProgress() {
      return curStepProgress;
    }

    public synchronized long getElapsedDuration() {
      // This is checked before isDone, so a calculator marked done without ever being started
      // reports 0 here and in getProgress. Once done, elapsed time is frozen at endTime minus
      // startTime.
      if (!isStarted()) {
        return 0; // no time should elapse before the calculator is started
      } else if (isDone()) {
        return endTime - startTime;
      } else {
        return System.currentTimeMillis() - startTime;
      }
    }

    /**
     * Get an estimate as to how quick it expects to go through each step.  Please note that this
     * could get recursive - a step could calculate its expected duration using its own
     * calculator.
     */
    @Override
    public synchronized long getExpectedDuration() {
      if (!isStarted()) {
        // Before starting, the estimate is just the sum of the steps' own estimates, with negative
        // values counted as 0.
        long sum = 0;
        for (Step step : stepList) {
          long duration = step.getExpectedDuration();
          if (duration < 0) {
            LOG.warn(
                "Step {} is reporting a negative duration ({}).  This is disallowed and will be ignored",
                step, duration);
            duration = 0;
          }
          sum += duration;
        }
        return sum;
      } else if (isDone()) {
        return getElapsedDuration(); // we're done - time is what it is
      }

      // If we get here, we are inside a step.
      long elapsedDuration = getElapsedDuration();
      long stepDuration = getCurStepElapsedDuration();

      long stepExpectedDuration;
      // Once the step reports real progress, its total time is extrapolated from the pace so far:
      // 2000 ms spent at 0.25 gives 8000 ms, leaving 6000 ms. The Float.MIN_NORMAL threshold keeps
      // the division away from zero and falls back to the step's own estimate.
      if (curStepProgress > Float.MIN_NORMAL) {
        stepExpectedDuration = Math.round(stepDuration / curStepProgress);
      } else {
        // Otherwise we need to just get the expected time from the step.
        stepExpectedDuration = getCurStep().getExpectedDuration();
      }

      long remainingDurationInStep = stepExpectedDuration - stepDuration;
      // Earlier steps count only through the actual elapsed time; steps after the current one add
      // their own estimates in the loop below.
      long totalExpectedDuration = elapsedDuration + remainingDurationInStep;

      for (int ii = curStepIndex + 1; ii < stepList.size(); ii++) {
        Step step = stepList.get(ii);
        long duration = step.getExpectedDuration();
        if (duration < 0) {
          LOG.warn(
              "Step {} is reporting a negative duration ({}).  This is disallowed and will be ignored",
              stepList.get(ii), duration);
          duration = 0;
        }
        totalExpectedDuration += duration;
      }
      return totalExpectedDuration;
    }

    public synchronized int getIndexOfStep(Step step) {
      return stepList.indexOf(step);
    }

    public synchronized int getNumSteps() {
      return stepList.size();
    }

    /**
     * Overall progress from 0.0 to 1.0; never lower than the maximum already returned.
     */
    public synchronized float getProgress() {
      if (!isStarted()) {
        return 0;
      } else if (isDone()) {
        return 1.0f;
      }

      long expectedDuration = getExpectedDuration();
      long actualDuration = getElapsedDuration();

      // This happens when the current step outlasts its own estimate, making
      // remainingDurationInStep negative. Setting maxProgressAchieved to 1.0 keeps later calls at
      // 1.0 as well, apart from the non-positive-estimate branch below.
      if (actualDuration > expectedDuration) {
        LOG.warn("Elapsed duration {} is longer than expected duration {}."
                + " Returning progress=1.0 (finished)",
            actualDuration, expectedDuration);
        maxProgressAchieved = 1.0f;
        return 1.0f;
      }

      if (expectedDuration <= 0) {
        LOG.warn("Expected duration is {}.  Returning progress=0 to avoid division by"
                + " zero error or negative progress",
            expectedDuration);
        return 0f;
      }

      // For example, 3000 ms elapsed out of an expected 12000 ms gives 0.25. Returning the maximum
      // seen keeps the reported value from moving backwards when the estimate grows.
      float progress = actualDuration / ((float) expectedDuration);
      if (progress < 0f) {
        LOG.warn("Calculated progress {} is not allowed.  Rounding up to 0.0", progress);
        progress = 0f;
      } else if (progress > 1f) {
        LOG.warn("Calculated progress {} is not allowed.  Rounding down to 1.0", progress);
        progress = 1f;
      }

      if (progress > maxProgressAchieved) {
        maxProgressAchieved = progress;
      }
      return maxProgressAchieved;
    }

    public synchronized Event getProgressEvent() {
      // Each getter reads the clock on its own, so the elapsed and expected durations in one Event
      // can differ by the time between the calls.
      final Event event = new Event();
      event.step = getCurStep();
      event.curStepIndex = getCurStepIndex();
      event.numSteps = getNumSteps();
      event.expectedDuration = getExpectedDuration();
      event.elapsedDuration = getElapsedDuration();
      event.progress = getProgress();
      event.isDone = isDone();
      return event;
    }

    public synchronized Step getStep(int whichStep) {
      return stepList.get(whichStep);
    }

    /**
     * Use this to determine whether the engine is completed or not.
     */
    public synchronized boolean isDone() {
      return endTime != END_TIME_NOT_FINISHED;
    }

    /**
     * Use this to determine whether the engine has been started or not.
     */
    public synchronized boolean isStarted() {
      return startTime != START_TIME_NOT_STARTED;
    }

    /**
     * The method is not synchronized itself, but both callers here are synchronized, so the
     * snapshot is taken under the lock. Each listener call is handed to
     * ThreadUtil.runLaterOnMainThread with the same Event rather than being made directly.
     */
    protected void publishProgress() {
      final Event progressEvent = getProgressEvent();
      LOG.debug("{} Progress is {}%, elapsedDuration = {}ms,"
              + " expectedDuration = {}ms, remainingDuration = {}ms, isDone = {}", this,
          progressEvent.progress * 100, progressEvent.elapsedDuration,
          progressEvent.expectedDuration, progressEvent.getRemainingDuration(),
          progressEvent.isDone);
      for (Listener listener : listenerSet) {
        //noinspection Convert2MethodRef
        ThreadUtil.runLaterOnMainThread(() -> listener.onProgressEvent(progressEvent));
      }
    }

    @Override
    public synchronized void removeListener(Listener listener) {
      listenerSet.remove(listener);
    }

    public synchronized void setDone() {
      if (isDone()) {
        // repeated calls are ignored
        LOG.debug("Call to setDone when the calculator {} is already done. This call will be ignored", this);
        return;
      }
      LOG.debug("Setting {} to be 'Done'", this);
      // endTime is set before publishing so the final Event reports isDone and progress 1.0 and
      // elapsed time stops growing. onDone is queued to each listener after that event.
      endTime = System.currentTimeMillis();
      publishProgress();
      for (final Listener listener : listenerSet) {
        //noinspection Convert2MethodRef
        ThreadUtil.runLaterOnMainThread(() -> listener.onDone());
      }
    }

    @NonNull
    @Override
    public String toString() {
      return name;
    }
  }
}
