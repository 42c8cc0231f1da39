package kotlinx.coroutines.flow.internal

import kotlinx.coroutines.flow.FlowCollector

/**
 * Returns a suspend lambda that hands its collector straight to this operator's flowCollect.
 */
internal fun ChannelFlowOperator<Any?, Any?>.collectWithContextUndispatched(): suspend (FlowCollector<Any?>) -> Unit =
    { collector ->
        // invoke flow
        flowCollect(collector)
    }
