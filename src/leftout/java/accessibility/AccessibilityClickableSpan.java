/*
 * A ClickableSpan that, when clicked, performs its stored accessibility action on the node held by
 * its TransportConnector.
 */
package accessibility;

import android.os.Bundle;
import android.text.style.ClickableSpan;
import android.view.View;

public final class AccessibilityClickableSpan extends ClickableSpan {
    public final int spanId;
    public final TransportConnector nodeInfo;
    public final int action;

    public AccessibilityClickableSpan(int id, TransportConnector connector, int actionId) {
        this.spanId = id;
        this.nodeInfo = connector;
        this.action = actionId;
    }

    @Override
    public final void onClick(View view) {
        Bundle bundle = new Bundle();
        // The node receives the span id under this Bundle key together with the action.
        bundle.putInt("ACCESSIBILITY_CLICKABLE_SPAN_ID", this.spanId);
        this.nodeInfo.node.performAction(this.action, bundle);
    }
}
