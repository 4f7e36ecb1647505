/*
 * Runs process steps one after another in the set's iteration order, starting each only after the
 * previous one reports success. A failure stops the run and is passed to the listener. When the
 * iterator is exhausted the listener hears onAllStepsCompleted, which happens at once for an empty
 * set.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.errors.MposError;
import io.mpos.shared.communicationmodules.SuccessFailureListener;
import io.mpos.shared.helper.Profiler;
import io.mpos.transactionprovider.processparameters.steps.ProcessStepParameters;

import java.util.Iterator;
import java.util.Set;

public class ProcessStepsRunner  {

    private ProcessStepFactory stepFactory;
    private ProcessStepsListener listener;
    private TransactionStepContext context;
    private Profiler profiler;

    /**
     * The step most recently started; cancel is forwarded to it, and it stays set after the run
     * ends.
     */
    private ProcessStep currentStep;

    public ProcessStepsRunner(ProcessStepFactory stepFactory, ProcessStepsListener listener, TransactionStepContext context, Profiler profiler) {
        this.stepFactory = stepFactory;
        this.listener = listener;
        this.context = context;
        this.profiler = profiler;
    }

    public void run(Set<ProcessStepParameters> processSteps) {
        Iterator<ProcessStepParameters> iter = processSteps.iterator();
        runNextStep(iter);
    }

    private void runNextStep(Iterator<ProcessStepParameters> stepIterator) {
        if (stepIterator.hasNext()) {
            // The listener captures the shared iterator, so each success advances to the next
            // step. When steps complete synchronously, the calls nest one level deeper per step.
            SuccessFailureListener successFailureListener = new SuccessFailureListener() {
                @Override
                public void onSuccess(Object payload) {
                    runNextStep(stepIterator);
                }

                @Override
                public void onFailure(MposError mposError) {
                    listener.onStepFailed(mposError);
                }
            };

            ProcessStepParameters stepParameters = stepIterator.next();
            currentStep = stepFactory.createStep(stepParameters);
            currentStep.execute(context, successFailureListener, profiler);
        } else {
            listener.onAllStepsCompleted();
        }


    }

    public void cancel() {
        if (currentStep != null) {
            currentStep.cancel();
        }
    }
}
