package cn.obsavan.page.ivue.dlna

import org.fourthline.cling.controlpoint.ActionCallback
import org.fourthline.cling.model.meta.Service

/**
 * AVTransport "Pause" on the controller's device; the outcome goes to the controller's handler
 * (3 paused, -3 failed).
 */
class PauseCallback(private val controller: DlnaController, service: Service<*, *>) : ActionCallback(service, "Pause") {
    override fun success() {
        controller.handler.obtainMessage(3).sendToTarget()
    }

    override fun failure(defaultMsg: String?) {
        controller.handler.obtainMessage(-3, defaultMsg).sendToTarget()
    }
}
