/*
 * An AccessibilityNodeProvider that forwards each platform request about virtual views to a
 * TaggedDelegate. Node infos cross this boundary wrapped in TransportConnector. The delegate
 * returns connectors, which the provider unwraps into platform nodes, answering null when the
 * delegate has none. In the other direction, node infos going out to the delegate are wrapped
 * first so it can add extra data to them.
 */
package accessibility;

import android.os.Bundle;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.accessibility.AccessibilityNodeProvider;

import java.util.List;

import app.wrapper.TaggedDelegate;

public final class DelegatingNodeProvider extends AccessibilityNodeProvider {
    public final TaggedDelegate bridge;

    public DelegatingNodeProvider(TaggedDelegate bridge) {
        this.bridge = bridge;
    }

    @Override
    public final void addExtraDataToAccessibilityNodeInfo(int virtualViewId, AccessibilityNodeInfo nodeInfo, String extraDataKey, Bundle arguments) {
        TransportConnector connector = new TransportConnector(nodeInfo);
        this.bridge.onSessionEvent(virtualViewId, connector, extraDataKey, arguments);
    }

    @Override
    public final AccessibilityNodeInfo createAccessibilityNodeInfo(int virtualViewId) {
        TransportConnector connector = this.bridge.createNodeInfo(virtualViewId);
        return connector == null ? null : connector.node;
    }

    @Override
    public final List findAccessibilityNodeInfosByText(String text, int virtualViewId) {
        // The bridge is only null-checked here, and text searches get null rather than a list of
        // nodes.
        this.bridge.getClass();
        return null;
    }

    @Override
    public final AccessibilityNodeInfo findFocus(int focusType) {
        TransportConnector connector = this.bridge.findFocusedNode();
        return connector == null ? null : connector.node;
    }

    @Override
    public final boolean performAction(int virtualViewId, int action, Bundle arguments) {
        // The delegate's boolean is passed straight back to the platform as the result of the
        // action.
        return this.bridge.handleAction(virtualViewId, action, arguments);
    }
}
