/*
 * Suspension state for NtfyService.runLoop: it stores the value it was resumed with and passes
 * itself back into the loop, so the loop can continue from its saved state.
 */
package com.telleno.dtloom;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ServiceContinuation extends ContinuationImpl {
    public NtfyService owner;
    public Object result;
    public int state;
    public final NtfyService service;

    public ServiceContinuation(NtfyService ntfyService, ContinuationImpl completion) {
        super(completion);
        this.service = ntfyService;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Mark the continuation as resumed before re-entering the loop
        this.state |= Integer.MIN_VALUE;
        return NtfyService.runLoop(this.service, this);
    }
}
